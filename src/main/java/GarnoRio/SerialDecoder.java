package GarnoRio;

/** The INTEGER element (SerialNumberElement) under the name ContextTaggedDecoder uses. */
class SerialDecoder extends SerialNumberElement {
}
