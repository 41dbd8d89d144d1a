package pingan.speech.util;

/**
 * Stand-in for the speech SDK's log switch (not served).
 */
public class PALogUtil {
    public static boolean printLog;

    public static void setPrintLog(boolean print) {
        printLog = print;
    }
}
