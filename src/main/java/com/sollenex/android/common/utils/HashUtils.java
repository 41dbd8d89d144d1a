/*
 * Computes SHA-1 digests of UTF-8 text as lowercase hex.
 */
package com.sollenex.android.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Returns the 40-character hex digest, or an empty string if SHA1 or UTF-8 is unavailable; a
     * null input throws NullPointerException.
     */
    public static String sha1Hex(String originalData) {

        String hash = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(originalData.getBytes("UTF-8"));
            hash = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.logError("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }

        return hash;
    }

    /*
     * 单字节转换成2个16进制的字符串
     */
    public static String bytesToHex(byte[] bytes) {

        // Each byte becomes two digits, high nibble first, with a-f for 10-15: byte -81 (0xAF)
        // gives "af", since the mask after the shift drops the sign extension.
        StringBuilder result = new StringBuilder("");
        int temp;

        for (int i = 0; i < bytes.length; i++) {
            temp = bytes[i] >> 4 & 0x0F;
            if (temp > 9)
                temp = temp - 10 + 'a';
            else
                temp = temp + '0';
            result.append((char) temp);
            temp = bytes[i] & 0x0F;
            if (temp > 9)
                temp = temp - 10 + 'a';
            else
                temp = temp + '0';
            result.append((char) temp);
        }
        return result.toString();
    }
}
