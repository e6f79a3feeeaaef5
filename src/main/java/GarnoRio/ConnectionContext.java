package GarnoRio;

public interface ConnectionContext extends Validatable, ConfigSink {
}
