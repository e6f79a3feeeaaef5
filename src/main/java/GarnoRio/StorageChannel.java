/*
 * Joins the DataChannel and ConfigSink contracts into one type without adding any members.
 */
package GarnoRio;

public interface StorageChannel extends DataChannel, ConfigSink {
}
