/*
 * Encodes a container whose children must all be AttributeValue objects. Each child is encoded
 * into a temporary writer, and the tag is written to that buffer only after all children. The
 * buffer's bytes are then copied into the caller's writer, and decoding creates AttributeValue
 * children.
 */
package GarnoRio;

class AttributeSetOperation extends ChildContainer
{  
    public AttributeSetOperation()
    {
        tag = 49;
    }
    
    @Override
    public void encode(AttributeWriter t)
        throws CodedException
    {
        AttributeWriter tmp = new AttributeWriter();
        int i; 
        
        // Any child of another type stops encoding with error 222, and nothing reaches the
        // caller's writer because the copy at the end is never reached.
        for(i = 0; i < this.children.size(); i++)
        {
            if(!(this.children.get(i) instanceof AttributeValue))
                throw new CodedException(222, 
                    "Type validation error in SetOfAttributeValues.");
            
            AttributeValue child = (AttributeValue) this.children.get(i);
            child.encode(tmp);
        }
        
        tmp.writeTag(tag);
        t.write(tmp.toByteArray());
    }
    
    @Override
    protected AttributeFactoryBase createChild()
    {
        return new AttributeValue();
    }
    
}
