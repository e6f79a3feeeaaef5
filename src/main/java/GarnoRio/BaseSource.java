package GarnoRio;

/** The marker of a data source (ReadableSource extends it). */
public interface BaseSource {
}
