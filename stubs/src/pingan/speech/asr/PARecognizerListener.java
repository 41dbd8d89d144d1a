package pingan.speech.asr;

/**
 * Stand-in for the speech SDK's recognizer listener (not served).
 */
public interface PARecognizerListener {
    void onResult(String result, boolean isLast);

    void onError(int code, String message);
}
