package GarnoRio;

public interface ByteTransform extends BaseTransform
{
}
