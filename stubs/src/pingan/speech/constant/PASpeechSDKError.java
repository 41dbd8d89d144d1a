package pingan.speech.constant;

/**
 * Stand-in for the speech SDK's error (not served).
 */
public class PASpeechSDKError {
    private final int errorCode;

    public PASpeechSDKError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
