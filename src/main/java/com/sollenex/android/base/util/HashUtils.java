/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and renders the digest as lowercase hex through
 * toHexString. If the algorithm or encoding is unavailable, the error is logged and the result is
 * an empty string.
 */
package com.sollenex.android.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * A null input throws NullPointerException from getBytes, which neither catch handles.
     */
    public static String md5(String string) {
        String hashcode = "";
        try {
            MessageDigest md5algorithm = MessageDigest.getInstance("MD5");
            md5algorithm.update(string.getBytes("UTF-8"));
            hashcode = toHexString(md5algorithm.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorAlways("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger2.errorAlways("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }
        return hashcode;
    }

    public static String sha1(String string) {
        String hashcode = "";
        try {
            MessageDigest sha1algorithm = MessageDigest.getInstance("SHA1");
            sha1algorithm.update(string.getBytes("UTF-8"));
            hashcode = toHexString(sha1algorithm.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorAlways("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger2.errorAlways("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }
        return hashcode;
    }

    /**
     * Each byte yields two characters, high nibble first, so the output is twice the array length
     * and an empty array gives "".
     */
    public static String toHexString(byte[] b) {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < b.length; i++) {
            // The & 0xf after the shift discards the sign extension of negative bytes.
            int high = (b[i] >> 4) & 0xf;
            int low = b[i] & 0xf;
            if (high > 9) {
                // 97 is 'a' and 48 is '0', so byte 0xB3 (-77) has high nibble 11, which becomes
                // 'b', and low nibble 3, which becomes '3', giving "b3".
                high = high - 10 + 97;
            } else {
                high += 48;
            }
            builder.append((char) high);
            if (low > 9) {
                low = low - 10 + 97;
            } else {
                low += 48;
            }
            builder.append((char) low);
        }
        return builder.toString();
    }
}
