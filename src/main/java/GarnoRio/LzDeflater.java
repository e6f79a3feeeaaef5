/*
 * Compresses input with LZ77 string matching over a sliding window and passes literals and matches
 * to a BlockEncoder, whose full blocks are flushed into pendingOutput. readCompressed drives each
 * step: it drains pendingOutput first, copies input into the window, and deflates while at least
 * 257 bytes of lookahead remain. Matches are found through hash chains of three-byte prefixes,
 * searched up to a per-level chain budget. Each match is checked lazily against a match starting
 * one byte later. When the window slides it keeps 32768 bytes of history, and states 1 and 3 flush
 * the rest of the window.
 */
package GarnoRio;

class LzDeflater extends DeflateStreamBase {
    // Maximum hash-chain lengths searched for levels 1 to 6.
    private int[] chainLengths = new int[6];
    /**
     * Longest match allowed: 258 during lazy matching, reduced near the end of the window in
     * flushRemaining.
     */
    int maxMatch;
    /**
     * Window position and length of the best match from the last findLongestMatch call; the
     * distance emitted is strStart minus matchStart.
     */
    int matchStart;
    int matchLength;
    /**
     * The default equals the level 4 budget until setLevel is called.
     */
    int maxChainLength = 80;
    BlockEncoder blockEncoder;
    // Hash chain heads and links into the window; -1 marks an empty slot.
    short[] head;
    /**
     * Indexed by window position, each entry links to the previous position with the same hash.
     * Positions are stored as short and read back with & 65535, so -1 reads as the empty marker
     * 65535.
     */
    short[] prev;
    /**
     * Matches the 14-bit mask in hash, so every hash value indexes head.
     */
    public static int HASH_SIZE = 16384;

    @Override
    public void resetState() {
        super.resetState();
        this.blockEncoder.reset();
        for (int pos = 0; pos < HASH_SIZE; pos++) {
            this.head[pos] = -1;
        }
        for (int pos = 0; pos < 65535; pos++) {
            this.prev[pos] = -1;
        }
    }

    /**
     * Levels outside 1 to 6 are clamped: level 0 searches 6 chain entries and level 9 searches
     * 1000.
     */
    public void setLevel(int level) {
        if (level < 1) {
            level = 1;
        }
        if (level > 6) {
            level = 6;
        }
        this.maxChainLength = this.chainLengths[level - 1];
    }

    /**
     * Mixes three bytes into 14 bits; for 1, 2, 3 it gives (64 ^ 16) ^ 3 = 83. Bytes arrive
     * sign-extended, and the mask still keeps the result in 0 to 16383.
     */
    private int hash(int b1, int b2, int b3) {
        return (((b1 << 6) ^ (b2 << 3)) ^ b3) & 0x3fff;
    }

    /**
     * Pushes pos onto the front of its hash chain, linking it to the previous head.
     */
    private void insertString(int b1, int b2, int b3, int pos) {
        int hash = hash(b1, b2, b3);
        short nextMatch = this.head[hash];
        this.head[hash] = (short) pos;
        this.prev[pos] = nextMatch;
    }

    /**
     * Called after the window bytes have moved down by n: links at or above n drop by n, and older
     * ones become empty. For n = 7232, a head of 40000 becomes 32768 and a head of 5000 becomes
     * -1. prev is shifted the same way for positions up to strStart.
     */
    private void slideWindow(int n) {
        for (int i = 0; i < HASH_SIZE; i++) {
            int link = this.head[i] & 65535;
            if (link != 65535) {
                if (link < n) {
                    this.head[i] = -1;
                } else {
                    this.head[i] -= (short) n;
                }
            }
        }
        for (int pos = n; pos < strStart; pos++) {
            int link = this.prev[pos] & 65535;
            if (link == 65535 || link < n) {
                this.prev[pos - n] = -1;
            } else {
                this.prev[pos - n] = (short) (link - n);
            }
        }
    }

    /**
     * Searches the chain for the longest match against the data at strStart + scan, with scan 1
     * for the lazy lookahead. A candidate more than 32768 bytes back ends the search. matchLength
     * and matchStart change only on a strictly longer match, so an earlier result stands unless it
     * is beaten.
     */
    private void findLongestMatch(int hash, int scan) {
        int chainLength = this.maxChainLength;
        int curMatch = this.head[hash] & 65535;
        int scanStart = scan + strStart;
        int limit = scanStart - 32768;
        while (curMatch != 65535 && curMatch >= limit) {
            if (chainLength-- <= 0) {
                return;
            }
            // Comparing the byte just past the current best length first skips candidates that
            // cannot be longer.
            if (this.window[curMatch + this.matchLength] == this.window[scanStart + this.matchLength]) {
                int curLen = 0;
                while (curLen < this.maxMatch && this.window[curMatch + curLen] == this.window[scanStart + curLen]) {
                    curLen++;
                }
                if (curLen > this.matchLength) {
                    this.matchLength = curLen;
                    this.matchStart = curMatch;
                    if (curLen == this.maxMatch) {
                        return;
                    }
                }
            }
            chainLength--;
            // When the budget runs out at this point, the chain is cut after curMatch, so later
            // searches through it stop here.
            if (chainLength == 0) {
                this.prev[curMatch] = -1;
                return;
            }
            curMatch = this.prev[curMatch] & 65535;
        }
    }

    // Returns true when the block encoder has filled a block.
    private boolean deflateLazy(boolean keepLookahead) {
        // Stops 259 bytes before windowEnd, so a 258-byte match from the lookahead position
        // strStart + 1, plus the quick check one byte further, stays inside the filled window.
        int insertLimit = windowEnd - 257 - 2;
        this.maxMatch = 258;
        while (strStart < insertLimit) {
            int hash = hash(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2]);
            this.matchLength = 0;
            if (this.head[hash] != -1) {
                findLongestMatch(hash, 0);
            }
            boolean isFull;
            // Matches shorter than three bytes are emitted as literals instead.
            if (this.matchLength > 2) {
                int prevLength = this.matchLength;
                int nextHash = hash(this.window[strStart + 1], this.window[strStart + 2], this.window[strStart + 3]);
                if (this.head[nextHash] != -1) {
                    findLongestMatch(nextHash, 1);
                    // Lazy choice: a longer match one byte later wins. For a 4-byte match here and
                    // a 6-byte match at strStart + 1, the current byte becomes a literal and the
                    // 6-byte match is emitted from the next position.
                    if (prevLength < this.matchLength) {
                        insertString(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2], strStart);
                        if (this.blockEncoder.tallyLiteral(this.window[strStart++] & 255)) {
                            return true;
                        }
                    }
                }
                insertString(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2], strStart);
                // The distance is right for either match, because strStart was advanced when the
                // later one won.
                isFull = this.blockEncoder.tallyMatch(this.matchLength, strStart - this.matchStart);
                int matchEnd = strStart + this.matchLength;
                strStart++;
                // On a full block, the rest of the match is skipped without entering its positions
                // into the hash chains.
                if (isFull) {
                    strStart = matchEnd;
                    return true;
                }
                // Every position covered by the match is added to its hash chain, so later data
                // can match inside it.
                while (strStart < matchEnd) {
                    int hash2 = hash(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2]);
                    short head = this.head[hash2];
                    this.head[hash2] = (short) strStart;
                    this.prev[strStart] = head;
                    strStart++;
                }
            } else {
                int hash3 = hash(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2]);
                short head2 = this.head[hash3];
                this.head[hash3] = (short) strStart;
                this.prev[strStart] = head2;
                isFull = this.blockEncoder.tallyLiteral(this.window[strStart++] & 255);
            }
            if (isFull) {
                return true;
            }
        }
        // With lookahead kept, encoding pauses while at least 259 bytes remain so that more input
        // can arrive first. Otherwise the tail is encoded and true is returned even if the block
        // is not full.
        if (keepLookahead) {
            return false;
        }
        flushRemaining();
        return true;
    }

    /**
     * Encodes the last bytes of the window with maxMatch limited to what remains, for example 100
     * when 100 bytes are left. The final two bytes cannot be hashed and go out as literals.
     * Returns early when the block encoder reports a full block, leaving strStart at the next
     * unencoded byte.
     */
    private void flushRemaining() {
        while (true) {
            if (strStart < windowEnd - 2) {
                int hash = hash(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2]);
                this.matchLength = 0;
                if (this.head[hash] != -1) {
                    this.maxMatch = windowEnd - strStart < 258 ? windowEnd - strStart : 258;
                    findLongestMatch(hash, 0);
                }
                insertString(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2], strStart);
                boolean isFull;
                if (this.matchLength < 3) {
                    isFull = this.blockEncoder.tallyLiteral(this.window[strStart++] & 255);
                } else {
                    isFull = this.blockEncoder.tallyMatch(this.matchLength, strStart - this.matchStart);
                    int matchEnd = strStart + this.matchLength;
                    strStart++;
                    while (strStart < matchEnd) {
                        if (strStart < windowEnd - 2) {
                            insertString(this.window[strStart], this.window[strStart + 1], this.window[strStart + 2], strStart);
                        }
                        strStart++;
                    }
                }
                if (isFull) {
                    return;
                }
            } else {
                while (strStart < windowEnd) {
                    if (this.blockEncoder.tallyLiteral(this.window[strStart++] & 255)) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Slides only when the window plus unread input would reach the 65535-byte size and more than
     * 32768 bytes of history exist. For strStart 40000 the data moves down by 7232, leaving
     * strStart at 32768. Then as much input as fits is appended.
     */
    private void fillWindow() {
        if (windowEnd + inputEnd - inputPos >= 65535 && strStart > 32768) {
            int more = strStart - 32768;
            System.arraycopy(this.window, more, this.window, 0, windowEnd - more);
            slideWindow(more);
            strStart -= more;
            windowEnd -= more;
        }
        int more2 = Math.min(65535 - windowEnd, inputEnd - inputPos);
        System.arraycopy(this.input, inputPos, this.window, windowEnd, more2);
        windowEnd += more2;
        inputPos += more2;
    }

    public LzDeflater() {
        // Chain budgets for levels 1 to 6; higher levels search longer chains.
        this.chainLengths[0] = 6;
        this.chainLengths[1] = 20;
        this.chainLengths[2] = 45;
        this.chainLengths[3] = 80;
        this.chainLengths[4] = 200;
        this.chainLengths[5] = 1000;
        // blockEncoder must exist before resetState runs, because resetState resets it.
        this.blockEncoder = new BlockEncoder();
        pendingOutput = new BitBuffer();
        this.state = 0;
        totalIn = 0L;
        this.window = new byte[65535];
        strStart = 0;
        windowEnd = 0;
        this.head = new short[HASH_SIZE];
        for (int i = 0; i < HASH_SIZE; i++) {
            this.head[i] = -1;
        }
        this.prev = new short[65535];
        for (int i = 0; i < 65535; i++) {
            this.prev[i] = -1;
        }
        resetState();
    }

    @Override
    public int readCompressed(byte[] buffer, int off, int len) throws CodedException {
        // Output left from an earlier block is handed out before any more input is compressed.
        if (!pendingOutput.isEmpty()) {
            return readPending(buffer, off, len);
        }
        if (inputPos < inputEnd) {
            fillWindow();
        }
        // With at least 257 bytes of lookahead the window is deflated, and a full block is flushed
        // as non-final and returned.
        if (strStart + 257 <= windowEnd) {
            boolean notfinal = deflateLazy(true);
            if (notfinal) {
                this.blockEncoder.flushBlock(pendingOutput, false);
                this.blockEncoder.reset();
                return readPending(buffer, off, len);
            }
        }
        // States 1 and 3 encode everything left in the window. If the block fills first, it is
        // flushed and the next call continues. Otherwise the last block is flushed, marked final
        // only in state 1, and the state moves from 1 to 2 or from 3 to 0.
        if (this.state == 1 || this.state == 3) {
            deflateLazy(false);
            if (strStart != windowEnd) {
                this.blockEncoder.flushBlock(pendingOutput, false);
                this.blockEncoder.reset();
                return readPending(buffer, off, len);
            }
            this.blockEncoder.flushBlock(pendingOutput, this.state == 1);
            this.blockEncoder.reset();
            if (this.state == 1) {
                pendingOutput.flushBits();
            }
            this.state = this.state == 1 ? 2 : 0;
            return readPending(buffer, off, len);
        }
        // Any other state returns 0 with no output until more input or a state change arrives;
        // state 2 only drains what is pending.
        if (this.state != 2) {
            return 0;
        }
        return readPending(buffer, off, len);
    }
}
