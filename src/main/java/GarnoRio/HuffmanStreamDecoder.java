/*
 * Reads the code-length header of a Huffman-coded block, laid out as a DEFLATE dynamic block
 * header, and splits the result into literal/length and distance code lengths. readHeader is a
 * resumable state machine. The state, phase, index and symbol fields record where reading stopped,
 * so when input runs short it returns false and a later call continues at the same step. Once it
 * has returned true, getLiteralTree and getDistanceTree build tables from the lengths it split
 * out. Before that, both arrays are still null.
 */
package GarnoRio;

public class HuffmanStreamDecoder {

    /**
     * Shared by all instances and rebuilt with the same contents by each constructor. Entry i
     * names the code-length symbol whose 3-bit length is the i-th one read in state 3.
     */
    private static int[] CODE_LENGTH_ORDER = new int[19];
    private int literalLengthCount;
    private int distanceCodeCount;
    private byte[] literalLengths;
    private byte[] distanceLengths;
    private byte[] codeLengths;
    private byte[] codeLengthCodes;
    private HuffmanTable codeLengthTree;
    /**
     * Next position to fill: in codeLengthCodes during state 3 and in codeLengths during state 4.
     */
    int index;
    /**
     * The code-length symbol decoded in phase 6 and kept while phase is 7, until its extra bits
     * have been read.
     */
    int symbol;
    byte repeatValue = 0;
    /**
     * state is the readHeader step to resume (0 to 4), and phase is 6 or 7 inside
     * decodeCodeLengths.
     */
    int state;
    int phase;
    int codeLengthCount;

    /**
     * Position i holds the symbol whose length arrives i-th. A header with only 4 entries sets the
     * lengths of symbols 16, 17, 18 and 0, and every other symbol keeps length 0.
     */
    public int[] buildCodeLengthOrder() {
        int[] codeOrder = new int[19];
        codeOrder[0] = 16;
        codeOrder[1] = 17;
        codeOrder[2] = 18;
        codeOrder[3] = 0;
        codeOrder[4] = 8;
        codeOrder[5] = 7;
        codeOrder[6] = 9;
        codeOrder[7] = 6;
        codeOrder[8] = 10;
        codeOrder[9] = 5;
        codeOrder[10] = 11;
        codeOrder[11] = 4;
        codeOrder[12] = 12;
        codeOrder[13] = 3;
        codeOrder[14] = 13;
        codeOrder[15] = 2;
        codeOrder[16] = 14;
        codeOrder[17] = 1;
        codeOrder[18] = 15;
        return codeOrder;
    }

    public HuffmanStreamDecoder() {
        CODE_LENGTH_ORDER = buildCodeLengthOrder();
        state = 0;
    }

    /**
     * Kodalend ágak kiolvsása.
     */
    boolean decodeCodeLengths(BitInput bits, byte[] codeLengths, HuffmanTable codeLengthTree)
            throws ArrayIndexOutOfBoundsException {
        // Symbols 16 to 18 write several entries in one step. A run that goes past the end of
        // codeLengths throws ArrayIndexOutOfBoundsException, which readHeader turns into
        // CryptoException2 code 101.
        while (index < codeLengths.length) {
            // phase 6: a new symbol must be read from the tree, phase 7: symbol pending
            if (phase == 6) {
                // A -1 leaves phase at 6, so the next call tries the tree again.
                symbol = codeLengthTree.decodeSymbol(bits);
                if (symbol == -1) {
                    return false;
                }
                phase = 7;
            }
            switch (symbol) {
                case 16:
                    // Copies the previous length. At index 0 this reads index -1 and throws, which
                    // readHeader reports as a header error.
                    byte value = codeLengths[(index - 1)];
                    // Two extra bits give 3 to 6 repeats, e.g. bits 3 give 6. A -1 from
                    // readBitsRequired shows up here as 2, and phase stays 7, so the next call
                    // reads the same symbol's extra bits again.
                    int largeRepeat = 3 + bits.readBitsRequired(2);
                    if (largeRepeat == 2) {
                        return false;
                    }

                    phase = 6;
                    int l = 0;
                    while (l < largeRepeat) {
                        codeLengths[(index++)] = value;
                        l++;
                    }
                    break;
                case 17:
                    // Three extra bits give 3 to 10 zero lengths. A result of 2 means the read
                    // returned -1.
                    int smallRepeat = 3 + bits.readBitsRequired(3);
                    if (smallRepeat == 2) {
                        return false;
                    }

                    phase = 6;
                    int m = 0;
                    while (m < smallRepeat) {
                        codeLengths[(index++)] = 0;
                        m++;
                    }
                    break;
                case 18:
                    // Seven extra bits give 11 to 138 zeros, e.g. 127 gives 138. A result of 10
                    // means the read returned -1.
                    int bigRepeat = 11 + bits.readBitsRequired(7);
                    if (bigRepeat == 10) {
                        return false;
                    }

                    phase = 6;
                    int k = 0;
                    while (k < bigRepeat) {
                        codeLengths[(index++)] = 0;
                        k++;
                    }
                    break;
                default:
                    // Symbols 0 to 15 are stored as the code length itself.
                    codeLengths[(index++)] = ((byte) symbol);
                    phase = 6;
            }
        }
        return true;
    }

    /**
     * Huffman tábla fejléc beolvasás.
     */
    public boolean readHeader(BitInput bits) throws CryptoException2 {
        try {
            // The cases fall through on purpose. Each sets state before the next one reads, so a
            // false return from any point resumes there on the next call.
            switch (state) {
                case 0:
                    int literalLengthCode = bits.readBits(5);
                    if (literalLengthCode == -1) {
                        return false;
                    }
                    // Five bits give 257 to 288 literal/length codes, e.g. 29 gives 286.
                    literalLengthCount = (literalLengthCode + 257);
                    state = 1;
                case 1:
                    int distCode = bits.readBits(5);
                    if (distCode == -1) {
                        return false;
                    }
                    // Gives 1 to 32 distance codes. codeLengths holds both sets back to back, e.g.
                    // 286 + 30 = 316 entries.
                    distanceCodeCount = (distCode + 1);
                    state = 2;
                    codeLengths = new byte[literalLengthCount + distanceCodeCount];
                case 2:
                    int codeLengthCode = bits.readBits(4);
                    if (codeLengthCode == -1) {
                        return false;
                    }
                    // Between 4 and 19 lengths follow, 3 bits each.
                    codeLengthCount = (codeLengthCode + 4);
                    codeLengthCodes = new byte[19];
                    index = 0;
                    state = 3;
                case 3:
                    while (index < codeLengthCount) {
                        int codeLengthValue = bits.readBitsRequired(3);
                        if (codeLengthValue == -1) {
                            return false;
                        }
                        codeLengthCodes[CODE_LENGTH_ORDER[index]] = ((byte) codeLengthValue);
                        index += 1;
                    }
                    // The tree is built only once all lengths are read. index then restarts at 0
                    // to fill codeLengths.
                    codeLengthTree = new HuffmanTable(codeLengthCodes);
                    index = 0;
                    state = 4;
                    phase = 6;
                case 4:
                    if (decodeCodeLengths(bits, codeLengths, codeLengthTree)) {
                        literalLengths = new byte[literalLengthCount];
                        distanceLengths = new byte[distanceCodeCount];
                        // The first literalLengthCount entries are literal/length lengths and the
                        // rest are distance lengths.
                        System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
                        System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
                        return true;
                    }
                    return false;
            }
            return true;
        } catch (Exception e) {
            // A CryptoException2 is rethrown unchanged. Any other exception, including an index
            // outside an array from a bad repeat, becomes CryptoException2 code 101.
            if (e instanceof CryptoException2) {
                throw (CryptoException2) e;
            }
            throw new CryptoException2(101, "Error in file header");
        }
    }

    /**
     * Huffman kódolás. Rövidebb Huffman kódot rendelünk a gyakrabban elõforduló
     * alakokhoz. Érvénytelenség esetén dobhat kizárást.
     */
    public HuffmanTable getLiteralTree() throws CryptoException2 {
        // Only meaningful after readHeader has returned true. Each call builds a new table.
        return new HuffmanTable(literalLengths);
    }

    /**
     * Like getLiteralTree, this builds a new table from the distance lengths on each call.
     */
    public HuffmanTable getDistanceTree() throws CryptoException2 {
        return new HuffmanTable(distanceLengths);
    }
}
