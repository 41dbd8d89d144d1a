// Stand-in for the speech SDK's streaming recognizer (not served; it needs its server).
package pingan.speech.asr;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech SDK's streaming recognizer (not served; it needs its server). It takes
 * parameters and audio, recognizes nothing, and on stop reports error -1 to the listener.
 */
public class PARecognizer {
    public final Map<String, String> params = new HashMap<String, String>();
    private PARecognizerListener listener;
    private long bytes;

    public static PARecognizer createRecognizer(Context context) {
        return new PARecognizer();
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void prepareWriteAudio(PARecognizerListener listener) {
        this.listener = listener;
        bytes = 0;
    }

    public void writeAudio(byte[] buffer, int offset, int length) {
        bytes += length;
    }

    public void stopWriteAudio() {
        if (listener != null) {
            listener.onError(-1, "no recognizer in the stand-in (" + bytes + " bytes taken)");
        }
    }

    public void destroy() {
        listener = null;
    }
}
