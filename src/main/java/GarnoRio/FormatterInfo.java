package GarnoRio;

/** Marker of the formatter contract (FormatterContract). */
public interface FormatterInfo {
}
