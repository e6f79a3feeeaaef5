package GarnoRio;

/** Element under the name that some tags implement. */
public interface ScriptExecutable extends Element {
}
