package GarnoRio;

/**
 * Listener for transfer events.
 */

public interface TransferListener {
    public void onStateChange(int action);

    public void onFileData(int action, String message, byte[] data);
}
