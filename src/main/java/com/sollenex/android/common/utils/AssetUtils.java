/*
 * Reads a whole file from the app's assets into one string, decoding it with the default charset.
 */
package com.sollenex.android.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {
    /**
     * 在assets目录中读取文件
     *
     * @param fileName 文件名
     */
    public static String readAssetFile(Context context, String fileName) {
        // readLine strips line breaks and none are added back, so "ab\ncd" comes out as "abcd"; on
        // an IOException, whatever was read so far, possibly nothing, is returned.
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text.toString();
    }
}
