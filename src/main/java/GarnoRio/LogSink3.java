/*
 * Callback interface through which log events reach an implementer, as strings, int codes and long
 * values grouped by event kind. Every method returns void and declares no exception, so an
 * implementer reports only by side effects and cannot signal failure through a checked exception.
 */
package GarnoRio;

public interface LogSink3
{
    void onMessage(final String p0, final int p1, final String p2);
    
    void onStatus(final int p0);
    
    void onCodeMessage(final int p0, final String p1);
    
    void onProperty(final String p0, final String p1);
    
    void onRecord(final String p0, final String p1, final String p2);
    
    void onWarning(final String p0, final String p1, final String p2);
    
    void onTrace(final String p0, final String p1, final String p2, final String p3, final String p4, final long p5);
    
    void onDetail(final String p0, final long p1, final String p2, final String p3, final String p4, final String p5, final String p6, final String p7, final String p8);
    
    void onResult(final int p0, final String p1);
    
    void onCount(final int p0);
    
    void onTiming(final int p0, final long p1, final int p2, final String p3);
}
