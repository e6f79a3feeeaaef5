/*
 * Joins ConnectionHandle and ConfigSink into one type and adds no members.
 */
package GarnoRio;

public interface Connection2 extends ConnectionHandle, ConfigSink 
{
}
