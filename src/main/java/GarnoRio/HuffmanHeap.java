package GarnoRio;

class HuffmanHeap {
   public static int INFINITY = 50000000;
   HuffmanNode[] nodes;
   public int size = 0;

   // Restores the min-heap order below the given index.
   private void siftDown(int index) {
      int leftWeight = 2 * index + 1 < this.size?this.nodes[2 * index + 1].weight:INFINITY;
      int rightWeight = 2 * index + 2 < this.size?this.nodes[2 * index + 2].weight:INFINITY;
      int smallest = index;
      if(leftWeight < this.nodes[index].weight) {
         smallest = 2 * index + 1;
      }

      if(rightWeight < this.nodes[smallest].weight) {
         smallest = 2 * index + 2;
      }

      if(smallest != index) {
         HuffmanNode swap = this.nodes[index];
         this.nodes[index] = this.nodes[smallest];
         this.nodes[smallest] = swap;
         this.siftDown(smallest);
      }

   }

   public HuffmanHeap(short[] weights, int capacity) throws CodedException {
      this.nodes = new HuffmanNode[capacity];
      this.size = 0;

      for(int i = 0; i < weights.length; ++i) {
         if(weights[i] != 0) {
            this.nodes[this.size++] = new HuffmanNode(weights[i], i);
         }
      }

      if(this.size < 2) {
         throw new CodedException(132, "Trivial heap exception.");
      } else {
         for(int i = this.size / 2 - 1; i >= 0; --i) {
            this.siftDown(i);
         }

      }
   }

   public HuffmanNode extractMin() throws CodedException {
      if(this.size < 1) {
         throw new CodedException(199, "extract attempted of empty heap");
      } else {
         HuffmanNode min = this.nodes[0];
         this.nodes[0] = this.nodes[this.size - 1];
         --this.size;
         this.siftDown(0);
         return min;
      }
   }

   public void insert(HuffmanNode node) throws CodedException {
      if(this.size == this.nodes.length) {
         throw new CodedException(199, "heap too large");
      } else {
         ++this.size;

         int pos;
         for(pos = this.size - 1; pos > 0 && this.nodes[(pos - 1) / 2].weight > node.weight; pos = (pos - 1) / 2) {
            this.nodes[pos] = this.nodes[(pos - 1) / 2];
         }

         this.nodes[pos] = node;
      }
   }
}
