package GarnoRio;

class IntStack {
   private int[] items = new int[16];
   private int capacity = 16;
   private int count = 0;

   public void clear() {
      this.count = 0;
   }

   public void push(int value) {
      this.items[this.count++] = value;
      if(this.count == this.capacity) {
         this.capacity *= 2;
         int[] grown = new int[this.capacity];
         System.arraycopy(this.items, 0, grown, 0, this.count);
         this.items = grown;
      }

   }

   public int pop() {
      return this.items[--this.count];
   }

   public int peek() {
      return this.items[this.count - 1];
   }

   public int size() {
      return this.count;
   }
}
