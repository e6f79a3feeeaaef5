package GarnoRio;

public interface CipherSpec extends ParamSpec, ConfigSink {
}
