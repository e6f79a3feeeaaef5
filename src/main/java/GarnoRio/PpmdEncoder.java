package GarnoRio;

class PpmdEncoder extends CompressorBase
{
    private boolean propsWritten = false;
    private PpmdModel model;
    private int order = 16;
    private int memorySize = 64;
    
    /**
     * Initializes a new instance of the <b>PpmdEncoder</b> class.
     * 
     * @param order the order of the PPM model
     * @param memorySize the amount of memory to allocate to the PPM model
     */
    public PpmdEncoder(int order, int memorySize)
    {
        this.order = order;
        this.memorySize = memorySize;
        
        rangeEncoder = new RangeEncoder();
        state = 0;
        length = 0L;
        base = new byte[65535];
        readPos = 0;
        writePos = 0;
        
        reset();
    }

    /**
     * Compresses a buffer of bytes.
     * 
     * @param inputBuffer an input buffer.
     * @param inputOffset the offset in <b>inputBuffer</b> at which to begin compressing data.
     * @param inputCount the number of bytes to compress within <b>inputBuffer</b>.
     */
    @Override
    public int encode(byte inputBuffer[], int inputOffset, int inputCount)
        throws CompressionException
    {
        try
        {
    	switch (state)
        {
            case 0:
                {
                    int props = (order - 1) | (memorySize - 1) << 4;
            	
                    rangeEncoder.writeBits(props & 0xFF, 8);
                    rangeEncoder.writeBits((props >>> 8) & 0xFF, 8);

                    model = new PpmdModel(order, memorySize);
                    if (!model.allocate(0L)) 
                        throw new CompressionException(153, "Memory allocation for PPMd failed!");
                    
                    state = 3;
                    
                    break;
                }
        
            case 1:
                {
                    if (!propsWritten)
                    {
                        int props = (order - 1) | (memorySize - 1) << 4;
            	
                        rangeEncoder.writeBits(props & 0xFF, 8);
                        rangeEncoder.writeBits((props >>> 8) & 0xFF, 8);
                    }
                    
                    if (model == null)
                    {
                        model = new PpmdModel(order, memorySize);
                        if (!model.allocate(0L)) 
                            throw new CompressionException(153, "Memory allocation for PPMd failed!");
                    }
            
                    PpmdModel.PpmdRangeSource source = (new PpmdModel()).new PpmdRangeSource();
                    
                    model.encodeBlock(source, rangeEncoder);
                    
                    int numRead = consumeInput(inputBuffer, inputOffset, inputCount);
                    
                    state = 2;
                    propsWritten = false;
                    
                    return numRead;
                }
        
            case 3:
                break;
                
            default:
                return 0;
        }

        // States 0 and 3 continue encoding with the current model.
        propsWritten = true;
        
        PpmdModel.PpmdRangeSource source = (new PpmdModel()).new PpmdRangeSource(this);
        
        int result = model.encodeBlock(source, rangeEncoder);
        int numRead = consumeInput(inputBuffer, inputOffset, inputCount);

        if (result == 1)
            state = 2;
        
        return numRead;
    }
    catch (Exception ex)
    {
        throw new CompressionException(101, "Error encoding data.");
    }
    }
}
