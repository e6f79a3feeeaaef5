package GarnoRio;

/** The AlgorithmIdentifier element under the name some classes use. */
class IssuerDecoder extends AlgorithmIdentifier {
}
