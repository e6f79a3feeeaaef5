package GarnoRio;

/**
 * Deflate-style compressor.  It finds back-references in a sliding
 * window with hash chains and passes literals and matches to a block
 * encoder.
 *
 * This class is <i>not</i> thread safe.
 */
class LzCompressor extends DeflaterBase {
    private int[] chainLimits = new int[6];

    BlockEncoder encoder;

    /**
     * Maximum number of hash chain entries searched for a match.
     */
    int maxChain = 80;

    /**
     * Nice length.
     */
    int niceLength;

    /**
     * Size of the hash table (14 bit hash values).
     */
    public static int hashSize = 1 << 14;

    /**
     * The hash chain heads.
     */
    short[] hashHead;

    /**
     * The prev chain: the previous <code>window</code> position with the same hash.
     */
    short[] prevChain;

    /**
     * The length of the best backward match found.
     */
    int matchLength;

    /**
     * The start position of the best backward match.
     */
    int matchStart;

    public void setLevel(int level) {
        if (level<1) {level = 1;}
        if (level>6) {level = 6;}
        maxChain = chainLimits[level-1];
    }

    private int hash(int b0,int b1,int b2) {
        return ((b0 << 6 ^ b1 << 3) ^ b2) & (hashSize-1);
    }

    /**
     * Inserts the string at <code>window[pos]</code> into the hash table
     * and replaces the previous head of the hash chain by the current position.
     */
    private void insertString(int b0,int b1, int b2, int pos) {
        int hash = ((b0 << 6 ^ b1 << 3) ^ b2) & (hashSize-1);
        short set_return = hashHead[hash];
        hashHead[hash] = (short)pos;
        prevChain[pos] = set_return;
    }

    /**
     * Slide <code>hashHead</code> and <code>prevChain</code> windows after
     * the window contents were moved.
     * @param n The number of places the window needs to be slid.
     */
    private void slideWindow(int n) {
        int i;

        for (i=0; i<hashSize; i++) {
            int m = hashHead[i] & 0xffff;
            if (m == 0xffff) continue;
            if (m<n) {
                hashHead[i]=-1;
            } else {
                hashHead[i] -= n;
            }
        }

        for (i=n; i<strStart; i++) {
            int m = prevChain[i] & 0xffff;
            if (m != 0xffff && m >= n) {
                prevChain[i-n] = (short)(m-n);
            } else {
                prevChain[i-n] = -1;
            }
        }
    }

    /**
     * Constructs a new compressor with default level.
     */
    public LzCompressor() {
        chainLimits[0] = 6;
        chainLimits[1] = 20;
        chainLimits[2] = 45;
        chainLimits[3] = 80;
        chainLimits[4] = 200;
        chainLimits[5] = 1000;
        encoder = new BlockEncoder();
        engine=new BitBuffer();
        state=0;
        totalIn=0;

        window = new byte[65535];
        strStart = 0;
        windowEnd = 0;
        hashHead=new short[hashSize];

        for (int k=0;k<hashSize;k++) hashHead[k]=-1;

        prevChain=new short[65535];

        for (int k=0;k<65535;k++) prevChain[k]=-1;

        reset();
    }

    /**
     * Resets the compressor state and clears the hash tables.
     */
    @Override
    public void reset() {
        super.reset();
        encoder.reset();

        for (int i=0;i<hashSize;i++) hashHead[i]=-1;
        for (int i=0;i<65535;i++) prevChain[i]=-1;
    }

    /**
     * Tries to find the longest matches starting at the string
     * at the current position.
     */
    private void longestMatch(int hash, int add) {
        int chainLength = this.maxChain;

        int match = hashHead[hash] & 0xffff;
        int scan = strStart + add;

        for (; match != 0xffff && match >= scan - 32768; match = prevChain[match] & 0xffff) {
            if (chainLength-- <= 0) break;

            if (window[match+matchLength] == window[scan+matchLength]) {
                int len;
                for (len = 0; len < niceLength && window[match+len] == window[scan+len]; len++) {}

                if (len>matchLength) {
                    matchLength = len;
                    matchStart = match;
                    if (len == niceLength) return;
                }
            }

            if (--chainLength == 0) {
                prevChain[match]=-1;
                return;
            }
        }
    }

    /**
     * Compress the window contents.  This uses lazy matching.
     */
    private boolean deflateLazy(boolean flush) {

        boolean finished = false;
        int hash, nextHash;
        int prevMatch;

        int max_insert = windowEnd - 257 - 2;
        int lookahead2;

        niceLength = 258;

        while (strStart<max_insert) {
            hash = hash(window[strStart],window[strStart+1],window[strStart+2]);
            matchLength = 0;

            if (hashHead[hash] != -1) {
                longestMatch(hash,0);
            }

            if (matchLength > 2) {
                prevMatch = matchLength;
                nextHash = hash(window[strStart+1],window[strStart+2],window[strStart+3]);

                if (hashHead[nextHash] != -1) {
                    longestMatch(nextHash,1);
                    if (prevMatch < matchLength) {
                        insertString(window[strStart],window[strStart+1],window[strStart+2],strStart);
                        if (encoder.tallyLiteral(window[strStart++] & 0xff))
                            return true;
                    }
                }

                insertString(window[strStart],window[strStart+1],window[strStart+2],strStart);

                finished = encoder.tallyMatch(matchLength, strStart-matchStart);
                lookahead2 = strStart+matchLength;
                strStart++;

                if (finished) {
                    strStart = lookahead2;
                    return true;
                }

                while (strStart < lookahead2) {
                    hash = ((window[strStart] << 6 ^ window[strStart+1] << 3) ^ window[strStart+2]) & (hashSize-1);

                    short set_return = hashHead[hash];
                    hashHead[hash] = (short)strStart;
                    prevChain[strStart] = set_return;

                    strStart++;
                }
            } else {
                hash = ((window[strStart] << 6 ^ window[strStart+1] << 3) ^ window[strStart+2]) & (hashSize-1);

                short set_return = hashHead[hash];
                hashHead[hash] = (short)strStart;
                prevChain[strStart] = set_return;
                finished = encoder.tallyLiteral(window[strStart++] & 0xff);
            }

            if (finished) return true;

        } //main loop

        if (flush) return false;
        deflateRest();
        return true;
    }

    private void deflateRest() {
        int hash;
        boolean finished;

        while (strStart < windowEnd-2) {
            hash = ((window[strStart] << 6 ^ window[strStart+1] << 3) ^ window[strStart+2]) & (hashSize-1);
            matchLength = 0;
            if (hashHead[hash] != -1) {
               niceLength=(windowEnd-strStart)<258?windowEnd-strStart:258;
               longestMatch(hash,0);
            }

            insertString(window[strStart],window[strStart+1],window[strStart+2],strStart);
            if (matchLength >= 3) {
                finished = encoder.tallyMatch(matchLength, strStart-matchStart);
                int lookahead2 = strStart+matchLength;
                strStart++;

                while (strStart < lookahead2) {
                    if (strStart < windowEnd-2) {
                        insertString(window[strStart],window[strStart+1],window[strStart+2],strStart);
                    }
                    strStart++;
                }
            } else {
                finished = encoder.tallyLiteral(window[strStart++] & 0xff);
            }

            if (finished) return;
        } //main loop

        while (strStart < windowEnd) {
            if (encoder.tallyLiteral(window[strStart++] & 0xff)) return;
        }
    }

    private void fillWindow() {
        if (windowEnd+inEnd-inPos >= 65535 && strStart > 32768) {
            // keep the 32K before the current position at the start of the buffer.
            int offset = strStart-32768;

            System.arraycopy(window,offset,window,0,windowEnd-offset);
            slideWindow(offset);
            strStart-=offset;windowEnd-=offset;
        }

        int toRead=Math.min(65535-windowEnd,inEnd-inPos);
        System.arraycopy(inBuf,inPos,window,windowEnd,toRead);
        windowEnd+=toRead;
        inPos+=toRead;
    }

    @Override
    public int read(byte[] outputBuffer, int offset, int length) throws CodedException2 {
        //pull a number of bytes from deflate
        if (!engine.isEmpty()) {
           return readPending(outputBuffer,offset, length);
        }


        if (inPos<inEnd) fillWindow();

        if ((strStart+257 <= windowEnd) && deflateLazy(true)) {
                encoder.flushBlock(engine,false);
                encoder.reset();
                return readPending(outputBuffer,offset,length);
        }

        // states 3 and 1 compress the rest of the window; state 1 also ends the stream.
        if (state == 3 || state==1) {
            deflateLazy(false);
            if (strStart==windowEnd) {
               encoder.flushBlock(engine, (state == 1));
               encoder.reset();

               if (state==1) engine.flushBits();
               state=(state==1)?2:0;

               return readPending(outputBuffer,offset,length);
            }

            encoder.flushBlock(engine,false);
            encoder.reset();
            return readPending(outputBuffer,offset,length);
        }

        if (state==2) return readPending(outputBuffer,offset,length);
        return 0;
    }
}
