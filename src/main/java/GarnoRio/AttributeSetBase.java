/*
 * Parses a set of child attributes from byte input, possibly across several calls, and encodes the
 * children back inside the set's own tag. parseContent works through the children one by one:
 * subclasses supply each new child through createChild, and advance decides when the set is done,
 * either by the declared length or by a two-zero-byte end marker. The children list and the
 * consumed counter hold the parsing state, so a partial parse can resume on the next call.
 */
package GarnoRio;

import java.util.Vector;

abstract class AttributeSetBase extends AttributeFactoryBase
{
    /**
     * Running total of header plus content bytes of finished children, compared with length for
     * definite-length sets.
     */
    private int consumed;
    Vector children;
    
    public AttributeSetBase() {
        this.consumed = 0;
        this.children = new Vector();
        this.tag = 49;
    }
    
    public void addChild(final AttributeFactoryBase o) {
        this.children.add(o);
    }
    
    public int childCount() {
        return this.children.size();
    }
    
    public AttributeFactoryBase childAt(final int n) {
        return (AttributeFactoryBase) this.children.get(n);
    }
    
    @Override
    protected int parseContent(final byte[] array, int advance) {
        // Returns early when a child runs out of input; the unfinished child stays last in the
        // list and is picked up again on the next call.
        while (!this.complete) {
            AttributeFactoryBase child = null;
            final int size = this.children.size();
            // Continue an unfinished last child, otherwise start a new one
            if (size > 0 && !this.childAt(size - 1).complete) {
                child = this.childAt(size - 1);
            }
            else {
                child = this.createChild();
                this.children.add(child);
            }
            child.prepare(false);
            final int next = child.parse(array, advance);
            if (!child.complete) {
                return next;
            }
            child.finish();
            advance = this.advance(child.headerLength + child.length, array, next);
        }
        return advance;
    }
    
    protected abstract AttributeFactoryBase createChild();
    
    protected int advance(final int childSize, final byte[] array, final int offset) {
        this.consumed += childSize;
        int next = offset;
        if (this.indefiniteLength) {
            // Two zero bytes end an indefinite-length set
            if (array.length > offset + 1 && this.byteAt(array, offset) == 0 && this.byteAt(array, offset + 1) == 0) {
                this.complete = true;
                next += 2;
            }
        }
        else if (this.consumed >= this.length) {
            // Example: a length of 10 with children of 4 and 6 bytes gives consumed 4, then 10, so
            // the set completes after the second child.
            this.complete = true;
        }
        return next;
    }

    /* Encodes the children inside this set's tag. */
    @Override
    public void encode(final AttributeWriter w) {
        this.encodeChildren(w);
    }

    void encodeChildren(final BerStream w) {
        final BerStream inner = new BerStream();
        for (int i = 0; i < this.children.size(); i++) {
            ((BerTlvReader) this.children.get(i)).emit(inner);
        }
        inner.setTagNumber(this.tagNo());
        w.writeSegment(inner.buildEncoding());
    }
}
