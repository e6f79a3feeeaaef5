/*
 * Callback interface for response output: data chunks with a flag, failure, detail, warning and
 * info reports, and a flush.
 */
package GarnoRio;

public interface ResponseSink
{
    void reportFailure(final int p0, final String p1);
    
    void reportDetail(final String p0, final int p1, final String p2);
    
    void writeData(final byte[] p0, final boolean p1);
    
    void reportWarning(final int p0, final String p1);
    
    void reportInfo(final int p0, final String p1);
    
    void flush();
}
