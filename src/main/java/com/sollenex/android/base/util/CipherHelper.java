package com.sollenex.android.base.util;

/**
 * Stands in for the native cipher module, which is not here: it decodes nothing.
 */
public class CipherHelper {

    private static final CipherHelper instance = new CipherHelper();

    public static CipherHelper getInstance() {
        return instance;
    }

    /**
     * @return an empty key, whatever the data
     */
    public String decode(byte[] data) {
        return "";
    }
}
