/*
 * Declares a package-private AlgorithmIdentifier subtype that adds no members.
 */
package GarnoRio;

class DefaultCallback extends AlgorithmIdentifier {
}
