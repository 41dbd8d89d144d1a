// Stand-in for the speech SDK's sign-in (not served; it needs its server and a licence).
package pingan.speech.login;

import android.content.Context;

import pingan.speech.constant.PASpeechSDKError;

/**
 * Stand-in for the speech SDK's sign-in (not served; it needs its server and a licence). Init
 * always fails with error -1, as without a licence.
 */
public class LoginSDK {
    private static InitSDKListener listener;

    public static void setOnCallInitSDKStateListener(InitSDKListener l) {
        listener = l;
    }

    public static void initialSDK(Context context) {
        if (listener != null) {
            listener.onInitSDKState(false, new PASpeechSDKError(-1));
        }
    }
}
