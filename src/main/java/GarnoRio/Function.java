package GarnoRio;

/** Formatter under the name that these files use. */
public interface Function extends Formatter {
}
