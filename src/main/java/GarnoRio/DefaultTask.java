/*
 * Subclass of AlgorithmIdentifier with no members of its own.
 */
package GarnoRio;

class DefaultTask extends AlgorithmIdentifier {
}
