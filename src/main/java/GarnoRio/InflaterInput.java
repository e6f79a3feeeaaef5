/*
 * Inflates compressed bytes from the inherited input buffer into the output buffer through a small
 * state machine kept in the inherited state field. On the first call that finds buffered data,
 * inflate wraps that buffer and the DecoderInput given to setInput in a BitReader and builds an
 * InflateReader over it. Later calls pull decoded bytes until the output fills or the stream ends.
 * finish moves the state so that the next inflate call reports completion. The input is captured
 * when the reader is built, so setInput has to be called before then.
 */
package GarnoRio;

class InflaterInput extends StreamDecoder
{
	//========================================================================
	//=== Private Members
	//========================================================================
	
	private InflateReader decompressor = null;
	private DecoderInput input = null;
	private BitReader bitsInput = null;

	//========================================================================
	//=== Constants
	//========================================================================
	protected static final int STATE_READY = 1;
	protected static final int STATE_FINISHING = 0xe;
	
	//========================================================================
	//=== Constructor 
	//========================================================================
	
	public InflaterInput()
	{
		super();	
	}
	
	//========================================================================
	//=== Overrides 
	//========================================================================

	@Override
	protected boolean inflate()
	{
		try
		{
			int b;
			
			switch ( state )
			{
			
				case 0:
				
					// With no buffered bytes the reader is not built yet, and state stays 0 so a
					// later call retries.
					if ( inBuffer.length() < 1 ) 
					{
						return false;
					}			
					
					this.bitsInput = new BitReader( inBuffer, this.input );
			
					this.decompressor = new InflateReader( this.bitsInput );
					this.decompressor.init();
					
					state = InflaterInput.STATE_READY;
					
					// fall through
			
				case InflaterInput.STATE_READY:
					
					// Copies one decoded byte at a time until the output has no room, then returns
					// false because decoding is not complete.
					while ( outBuffer.remaining() > 0 ) 
					{
						b = this.decompressor.read();
						
						// A -1 from the reader ends the stream: true is reported once, and state 7
						// makes every later call return false.
						if ( b == -1 ) 
						{
							state = 7;
							return true;
						}
						else
						{
							outBuffer.write( b );
						}
					}
					return false;
					
				case 7: return false;
				
				// Reached after finish; it moves to the terminal state and reports completion.
				case InflaterInput.STATE_FINISHING:
			
					state = 7;
					return true;
			}
			
			// Reached only when state holds a value that no case handles.
			throw new CodecException( 199, "End of case statement!");
		}
		catch ( CodecException e )
		{
			// A codec error with code 130 becomes a false result so the call can be repeated; any
			// other codec error propagates unchanged.
			if ( e.getCode() == 130 ) 
			{
				return false;
			}
			else 
			{ 
				throw e;
			}
		}

		catch ( Exception e ) 
		{
			// Any other failure, such as a runtime error from the reader, is reported as code 104
			// without its cause.
			throw new CodecException( 104, "Error decoding compressed data." ); 
		}
	}

	@Override
	public void finish() { state = InflaterInput.STATE_FINISHING; }

	public void setInput( final DecoderInput input )
	{
		this.input = input;
	}
}
