package GarnoRio;

import java.io.IOException;
import java.util.Vector;

class ChunkBuffer {
    private Vector<MessageBlock> pending = new Vector<MessageBlock>();

    /**
     * Adds a block to the list.
     *
     * @param blk The block to add.
     */
    public void addBlock(MessageBlock blk) {
        pending.add(blk);
    }

    /**
     * Returns true if the last added block is a final block.
     *
     * @return True if the buffer contains a final block.
     */
    public boolean isFinished() {
        MessageBlock blk = lastBlock();
        if (blk != null && (blk.header.flags & (byte) 1) == 0)
            return true;

        return false;
    }

    /**
     * Merges the added blocks in sequence order and returns the merged block.
     *
     * @return A single block representing all added blocks in order.
     * @throws ProtocolException If a block's data cannot be written.
     */
    public MessageBlock mergeBlocks() throws ProtocolException {
        MessageBlock result = null;
        MessageBlock last = null;
        OutputBuffer dataBuf = new OutputBuffer();

        pending = sortBlocks(pending);
        for (MessageBlock blk : pending) {
            if (result == null) {
                result = new MessageBlock();
                result.header.type = blk.header.type;
                result.header.id = blk.header.id;
                result.header.sequence = 1;
                result.header.version = blk.header.version;
            }

            result.header.length += blk.header.length;
            try {
                dataBuf.write(blk.data);
            } catch (IOException ie) {
                throw new ProtocolException(16, CompressionException.describe(ie));
            }
            result.data = dataBuf.toByteArray();
            last = blk;
        }
        if (last != null)
            result.header.flags = last.header.flags;

        pending.clear();

        return result;
    }

    private static Vector<MessageBlock> sortBlocks(Vector<MessageBlock> blocks) {
        Vector<MessageBlock> sorted = new Vector<MessageBlock>();
        sorted.addAll(blocks);
        for (int i = 0; i < sorted.size(); i++) {
            MessageBlock current = (MessageBlock) sorted.get(i);
            for (int j = i + 1; j < sorted.size(); j++) {
                MessageBlock candidate = (MessageBlock) sorted.get(j);
                if (candidate.header.sequence < current.header.sequence) {
                    sorted.setElementAt(candidate, i);
                    sorted.setElementAt(current, j);
                    current = candidate;
                }
            }
        }

        return sorted;
    }

    private MessageBlock lastBlock() {
        if (pending.size() > 0)
            return pending.get(pending.size() - 1);
        return null;
    }
}
