package GarnoRio;

public interface Connection2 extends BaseConnection, ConfigSink 
{
}
