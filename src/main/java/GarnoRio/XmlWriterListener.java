/*
 * Callback contract for state changes and coded event messages.
 */
package GarnoRio;

public interface XmlWriterListener {
	public void onState(int state);
	public void onEvent(int code, String msg);
}
