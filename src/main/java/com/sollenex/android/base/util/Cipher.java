package com.sollenex.android.base.util;

import android.content.Context;

// Wrap the native snbcipher module.
public class Cipher {

    static {
        try{
            // A load failure is only logged; later calls to the native methods then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("snbcipher");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // encrypt the data.
    public native int encrypt(Context ctx, byte[] key, byte[] data, int len, int capacity);
    // decrypt the data.
    public native int decrypt(Context ctx, byte[] key, byte[] data, int len, int capacity);
}
