/*
 * Converts a lock pattern, an ordered list of grid cells, to and from one byte per cell, where the
 * byte is row * 3 + column. Base64 text and SHA-1 digests are built on top of those bytes.
 * cellsToBytes alone fixes the byte order, so the deprecated string round trip and the digest path
 * see the same bytes for the same pattern. cellsToSha1 hashes the cellsToBytes output, and
 * cellsToSha1String Base64-encodes that 20-byte digest.
 */
package com.sollenex.android.trade.patternlock;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec {

    /**
     * 将手势密码编码为base64格式的字符串
     *
     * @param bytes 经过encode处理过的手势密码原始byte数组
     */
    private static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no trailing newline, so a 20-byte SHA-1 digest
        // becomes exactly 28 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 将base64字符串解码成原始手势密码数据
     *
     * @param string base64格式的字符串
     */
    private static byte[] decodeBase64(String string) {
        // Flag 0 is Base64.DEFAULT, which also accepts input containing line breaks.
        return Base64.decode(string, 0);
    }

    /**
     * 将手势密码点序list转化为存储序列byte[]
     * 例如: List[p(0, 1), p(1, 0)], 对应的键值
     * 为: array[3 * 0 + 1, 3 * 1 + 0] = array[1, 3]
     */
    public static byte[] cellsToBytes(List<PatternView.Cell> cells) {
        int len = cells.size();
        byte[] b = new byte[len];
        for (int i = 0; i < len; ++i) {
            PatternView.Cell p = cells.get(i);
            // Example: cell (2, 1) becomes 2 * 3 + 1 = 7; on the three-column grid indexes run 0
            // to 8, and list order is kept.
            b[i] = (byte) (p.row() * 3 + p.column());
        }
        return b;
    }

    /**
     * 将存储序列byte[]转化为点序list
     * 例如: array[1, 3], 对应的cell坐标为
     * List[p(0, 1), p(1, 0)] => 1 = 3 * 0 + 1, 3 = 3 * 1 + 0
     */
    public static List<PatternView.Cell> bytesToCells(byte[] keys) {
        List<PatternView.Cell> cells = new ArrayList<>();
        for (byte b : keys) {
            // Integer division and remainder undo cellsToBytes: 7 gives row 7 / 3 = 2 and column 7
            // % 3 = 1. An empty array yields an empty list.
            cells.add(PatternView.Cell.of(b / 3, b % 3));
        }
        return cells;
    }

    /**
     * 将手势密码点序list转化为键值序列base64 String
     *
     * @param cells list<Cell>
     */
    @Deprecated
    public static String cellsToString(List<PatternView.Cell> cells) {
        return encodeBase64(cellsToBytes(cells));
    }

    /**
     * 将键值序列base64字符串转化为手势密码点序list
     *
     * @param encodedStoredPattern base64格式的String
     */
    @Deprecated
    public static List<PatternView.Cell> stringToCells(String encodedStoredPattern) {
        return bytesToCells(decodeBase64(encodedStoredPattern));
    }

    // 手势密码点序list -> 键值序列 -> SHA-1摘要
    private static byte[] digestSha1(byte[] bytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] sha1Bytes = sha1.digest(bytes);
            return sha1Bytes;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this checked exception is rethrown
            // unchecked and callers need not handle it.
            throw new RuntimeException(e);
        }
    }

    /**
     * 计算gesture cells键值序列的SHA-1摘要
     *
     * @param cells 手势密码原始序列list
     */
    public static byte[] cellsToSha1(List<PatternView.Cell> cells) {
        byte[] storeBytes = cellsToBytes(cells);
        byte[] hashCode = digestSha1(storeBytes);
        return hashCode;
    }

    /**
     * 将gesture cells的SHA-1摘要编码为base64字符串
     *
     * @param cells 手势密码原始序列list
     */
    public static String cellsToSha1String(List<PatternView.Cell> cells) {
        return encodeBase64(cellsToSha1(cells));
    }
}
