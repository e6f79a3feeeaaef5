package GarnoRio;

class DigestAlgorithmIdentifierSet extends BerCollection
{

  	/**
   	* Constructs an empty object.
   	*/
  	public DigestAlgorithmIdentifierSet()
  	{
    	super();
    	// 0x31, the SET tag
    	tag = 49; 
  	}

  	/**
  	* Encodes the set into the passed buffer.
  	*
  	* @param buffer1
  	*	The buffer.
  	* @throws CodedException2
  	*	An error occured.
  	*/
  	@Override
  	public void encode(Buffer buffer1)
    throws CodedException2
  	{
    	Buffer buffer2 = new Buffer();
    	for (int i = 0; i < elements.size(); i++ )
		{
      		if(!(elements.get(i) instanceof IssuerDecoder) )
    		{
      			throw new CodedException2(222, "Type validation error in DigestAlgorithmIdentifiers.");
   		 	}
      		((IssuerDecoder)elements.get(i)).encode(buffer2);
    	}
    	buffer2.wrapWithTag(tag);
    	buffer1.write(buffer2.toByteArray());
  	}

  	@Override
  	protected BerTlvReader createElement() {
    	return new IssuerDecoder();
  	}    

}
