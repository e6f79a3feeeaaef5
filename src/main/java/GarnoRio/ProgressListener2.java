package GarnoRio;

/**
 * Callback interface for reporting progress.
 */
public interface ProgressListener2 {
    /**
     * Reports the current progress.
     * @param percent The progress value.
     */
    void onProgress(int percent);
}
