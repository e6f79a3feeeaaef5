/*
 * Encodes its items by having each one write into a scratch AttributeWriter, wraps the result with
 * the tag set in the constructor, and writes that to the destination; createChild supplies
 * ExtendedCertificate instances.
 */
package GarnoRio;

class ExtendedCertificatesSequence extends BackupMessage
{
	public ExtendedCertificatesSequence()
	{
		this.tag = 49;
	}

	
	  @Override
	  public void encodeTo(AttributeWriter dst)
	    throws CodedException
	  {
	    AttributeWriter sqDst = new AttributeWriter();
	    for (int i = 0; i < items.size(); i++) {
	      if (!(items.get(i) instanceof AttributeFactoryBase)) {
	        throw new CodedException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
	      }
	      ((ExtendedCertificate)items.get(i)).encodeTo(sqDst);
	    }
	    sqDst.wrap(tag);
	    dst.write(sqDst.toByteArray());
	  }
	  
	  @Override
	  protected AttributeFactoryBase createChild()
	  {
	    return new ExtendedCertificate();
	  }
}
