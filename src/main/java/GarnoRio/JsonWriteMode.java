package GarnoRio;

/** How JsonWriter.writeEnd closes a captured value: as the end of an array or of an object. */
public enum JsonWriteMode {
	ARRAY_END,
	OBJECT_END
}
