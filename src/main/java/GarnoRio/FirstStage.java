package GarnoRio;

/** The OBJECT IDENTIFIER element (ObjectIdentifier) under the name some classes use. */
class FirstStage extends ObjectIdentifier {
}
