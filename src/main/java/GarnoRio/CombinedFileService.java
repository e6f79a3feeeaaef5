/*
 * Combines ResponseSink and ConfigSink into one type, adding no members.
 */
package GarnoRio;

public interface CombinedFileService extends ResponseSink, ConfigSink {
}
