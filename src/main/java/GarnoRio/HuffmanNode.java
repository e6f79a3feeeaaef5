package GarnoRio;

/** The Huffman tree node of HuffmanHeap: CodeTreeNode under the name the heap uses. */
class HuffmanNode extends CodeTreeNode {
	public HuffmanNode(int weight, int symbol) {
		super(weight, symbol);
	}

	public HuffmanNode(CodeTreeNode left, CodeTreeNode right) {
		super(left, right);
	}
}
