/*
 * Declares a contract that adds no members of its own beyond those inherited from ConfigSink.
 */
package GarnoRio;

public interface FormatterContract extends ConfigSink {}
