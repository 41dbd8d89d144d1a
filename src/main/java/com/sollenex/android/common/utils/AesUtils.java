/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * hex text. encrypt and decrypt build a key from the ASCII bytes of the key string and delegate to
 * the WithKey methods, which accept any transformation and use the IV string's bytes as the IV.
 * Encryption hex-encodes the cipher output in upper case, and decryption parses that hex back
 * before deciphering, so the two round-trip with the same key and IV.
 */
package com.sollenex.android.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESUtils
 */
public class AesUtils {
    public static String decrypt(String data, String key, String IV) throws UnsupportedEncodingException {
        Key aesKey = createAesKey(key);
        return decryptWithKey(data, aesKey, IV, "AES/CBC/PKCS5Padding");
    }

    public static String encrypt(String data, String key, String IV) throws UnsupportedEncodingException {
        Key aesKey = createAesKey(key);
        return encryptWithKey(data, aesKey, IV, "AES/CBC/PKCS5Padding");
    }

    /**
     * Returns null for a null key and whenever creating or initializing the cipher, parsing the
     * hex or finishing fails; the plaintext bytes become a String in the default charset.
     */
    public static String decryptWithKey(String data, Key key, String iv, String transformation) {
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // AES in CBC mode needs a 16-byte IV, so an iv string of any other byte length makes
            // init throw and the method return null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));
            byte[] original = hexToBytes(data);
            try {
                byte[] originalBytes = cipher.doFinal(original);
                String originalString = new String(originalBytes);
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }


    public static String encryptWithKey(String data, Key key, String iv, String transformation) {
        if (key == null) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));

            byte[] original = data.getBytes();

            try {
                byte[] ciphr = cipher.doFinal(original);
                return bytesToHex(ciphr);
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }

    }

    /**
     * AES takes 16, 24 or 32 key bytes, so the key string needs that many characters or cipher
     * init fails.
     */
    private static Key createAesKey(String key) throws UnsupportedEncodingException {
        byte[] bytes = key.getBytes("ASCII");
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Reads two hex digits per byte, e.g. "0A1F" gives {10, 31}; an odd last digit is dropped and
     * an empty string gives null.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex.length() < 1) return null;
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Masks each byte to 0..255 and pads to two upper-case digits, e.g. byte 10 gives "a", padded
     * to "0A".
     */
    private static String bytesToHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) hex = '0' + hex;
            strbuf.append(hex.toUpperCase());
        }
        return strbuf.toString();
    }
}
