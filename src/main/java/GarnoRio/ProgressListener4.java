package GarnoRio;

class ProgressListener4 implements ProgressCallback
{
   ByteCounter sink;

   public ProgressListener4(ByteCounter sink) {
      this.sink = sink;
   }

   public void onProgress(byte[] b, String name, long offset, int len) {

      if(sink!=null)
         sink.add(offset, len);
   }

   public void onNames(String[] names, boolean[] b) {
   }
   public void onRecord(String name, int flag1, int flag2, String owner, boolean[] b) {
   }

   public void onFlags(int i, boolean[] b) {
   }

   public void onCount(int val) {
   }
   
}
