package GarnoRio;

public interface FormatterContract extends FormatterInfo, ConfigSink {}
