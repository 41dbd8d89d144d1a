// Stand-in for the speech SDK's init listener (not served).
package pingan.speech.login;

import pingan.speech.constant.PASpeechSDKError;

/**
 * Stand-in for the speech SDK's init listener (not served).
 */
public interface InitSDKListener {
    void onInitSDKState(boolean success, PASpeechSDKError error);
}
