package GarnoRio;

class CodeTreeNode {
   public int weight;
   public int symbol;
   public CodeTreeNode left;
   public CodeTreeNode right;

   // constructor for a leaf node
   public CodeTreeNode(int weight, int symbol) {
      this.weight = weight;
      this.symbol = symbol;
      this.left = null;
      this.right = null;
   }

   // constructor for an internal node
   public CodeTreeNode(CodeTreeNode left, CodeTreeNode right) {
      this.left = left;
      this.right = right;
      this.weight = left.weight + right.weight;
      this.symbol = -1; // indicates not a leaf node
   }

   public void writeCodes(byte[] table, int depth) {
      if (left == null) {
         // leaf node
         table[symbol] = (byte)depth;
      } else {
         // internal node
         left.writeCodes(table, depth+1);
         right.writeCodes(table, depth+1);
      }

   }
}
