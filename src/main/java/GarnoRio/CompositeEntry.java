/*
 * Writes and reads a DER element, tag 48, whose content is a header, a body and a footer, always
 * in that order on both paths.
 */
package GarnoRio;

class CompositeEntry extends AbstractEncoder{
    
    HeaderPart			header = new HeaderPart();
    BodyPart			body = new BodyPart(); 
    FooterPart			footer = new FooterPart();

    public CompositeEntry() {
		super();
		tag = 48;
	}
     
	@Override
	public void write(DerBuffer buf) throws CryptoException2 {
		DerBuffer db = new DerBuffer();
		// The children go into a scratch buffer first, so the whole content is complete before
		// append receives it with the tag.
		header.write(db);
		body.write(db);
		footer.write(db);
		db.setTag(tag);
		buf.append(db.getTag(), db.getBuffer(), db.getOffset(), db.getLength());
	}
	
	@Override
	public void read(DerBuffer buf) throws CryptoException2 {
        DerBuffer db = buf.openChild();
        this.readTag(db);
		header.read(db);
        body.read(db);
		footer.read(db);
		db.closeChild();
	}

}
