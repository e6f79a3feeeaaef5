/*
 * Declares an encoder type that adds no behaviour to ChainedEncoder.
 */
package GarnoRio;

class ProviderStub extends ChainedEncoder {}
