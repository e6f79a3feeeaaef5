/*
 * Decodes PPMd data as a small state machine driven by repeated decode calls. The first call reads
 * a 16-bit descriptor, builds and allocates a PpmdModel, and then falls straight into decoding. A
 * model result of 1 moves to state 7, after which decode returns false. finish switches to state
 * 14, so the next decode restarts the model and decodes once more.
 */
package GarnoRio;

class PpmdDecoder extends CompressionDecoder 
{
	protected static final int STATE_START = 0;
	protected static final int STATE_DECODE = 1;
	protected static final int STATE_END = 2;
	protected static final int MAX_ORDER = 16;
	protected static final int MIN_ALLOC = 1;
	protected static final int MAX_ALLOC = 256;
	protected static final int STATE_RESET = 14;

	private long memorySize;
	private PpmdModel model;
	
	public PpmdDecoder(long memorySize) 
	{
		super();
		this.memorySize = 0;
		this.memorySize = memorySize;
	}
	
	@Override
	protected boolean decode() 
	{
	    try 
	    {
	      switch (this.state) 
	      {
	        case 14:
	          this.model.restart(0);
	          this.model.decode(this.input, this.output);
	          this.state = 7;
		      return true;
	        case 0:
	          int modelDescriptor = this.input.readBits(16);
	          // Example: descriptor 0x0123 gives order 3+1 = 4 and allocation size 0x12+1 = 19.
	          int modelOrder = (modelDescriptor & 0xF) + 1;
	          int allocSize = (modelDescriptor >> 4 & 0xFF) + 1;
	          if ((modelOrder < 2) || (modelOrder > 16))
	            throw new CompressionException(101, "Bad model order.");
	          if ((allocSize < 1) || (allocSize > 256))
	            throw new CompressionException(101, "Bad allocation size.");
	          this.model = new PpmdModel(modelOrder, allocSize);
	          if (!this.model.allocate(this.memorySize - 2L))
	            throw new CompressionException(153, "Memory allocation for PPMd failed!");
	          // There is no break here: control falls into case 1, so decoding begins in this same
	          // call.
	          this.state = 1;
	        case 1:
	          switch (this.model.decode(this.input, this.output)) {
	            case 0:
	              return false;
	            case 1:
	              this.state = 7;
	              return true;
	            case 2:
	              return false;
	          }
	          return false;
	        case 7:
	          return false;
	      }
	      throw new CompressionException(199, "End of case statement!");
	    }
	    catch (CompressionException ex) 
	    {
	      // Code 130 ends decoding quietly with false; other coded errors pass through, and any
	      // other exception becomes code 101.
	      if (ex.getCode() != 130)
	        throw ex;
	      return false;
	    } 
	    catch (Exception ex) 
	    {
	    	throw new CompressionException(101, "Error decoding compressed data.");
	    }
	}
	  
	@Override
	public void finish()
	{
	    // Case 14 uses the model, so decode must have got past its start state before finish is
	    // called.
	    this.state = 14;
	}
}
