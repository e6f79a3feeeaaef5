/*
 * Encrypts blocks with TeaAlgorithm.transform, using a four-int schedule expanded from the key
 * once; the constructor marks key and data ready.
 */
package GarnoRio;

class TeaCipherEngine extends BlockCipherBase {
   private int[] keySchedule = new int[4];

   TeaCipherEngine(byte[] key, byte[] data, int pos, int len){
      super(data, data.length, data.length, pos, len);
      TeaAlgorithm.expandKey(key, keySchedule);
      keyReady = true;
      dataReady = true;
   }

   @Override
   protected void processBlock() throws Exception {
      TeaAlgorithm.transform(block, keySchedule);
   }
}
