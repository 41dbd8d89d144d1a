package com.pingan.pavideo.main;

import android.content.Context;

/**
 * The SDK's shared call state.
 */
public class GlobalVarHolder {

    public static Context mContext;

    /** Own app id and signalling user id. */
    public static String appId;
    public static String wsUserId;

    /** The callee (from the config or a ready message), and the caller of an incoming call. */
    public static String callTo;
    public static String wsAppidTo;
    public static String wscallto;

    /**
     * Signalling step: 3 open, 5 calling, 7 answered, 18 closed; send works only in 3..17.
     */
    public static int STEP_STATE = 0;

    /** 1 outgoing, 2 incoming call. */
    public static int SCENE_MODE = 1;

    public static boolean isHangup = false;
    public static boolean isRegister = false;

    /** Capture orientation: 1 forward. */
    public static int regMode = 1;

    /** Capture size: below 5 (and 8) small sizes, else large. */
    public static int videoSizeType = 2;

    /** Below this share of the maximum volume the call warns once. */
    public static double volumeRange = 0.2;
}
