/*
 * Reads text assets through the context ThemeManager holds, and copies or deletes local files.
 * Every reader and copier runs through one chunked copy loop. The readers return null and copyFile
 * returns false on an IOException, while deleteDirectory throws instead.
 */
package com.sollenex.android.base.util;

import com.sollenex.android.base.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the app's asset files and copies or removes local files.
 */
public class AssetUtil {

    /**
     * Moves everything from in to out in 8 KiB chunks until read returns -1 at the end of the
     * stream. Neither stream is closed here, so the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * @return the asset's text (UTF-8), or null when it cannot be read
     */
    public static String readAsset(String name) {
        try (InputStream in = ThemeManager.getInstance().getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only after the whole asset is read, so a multi-byte UTF-8
            // character split across two chunks still comes out whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger2.warnThrowable("AssetUtil", e);
            return null;
        }
    }

    public static String readText(String name) {
        return readAsset(name);
    }

    public static String readAssetAsString(String name) {
        return readAsset(name);
    }

    public static String readAssetFile(String name) {
        return readAsset(name);
    }

    /**
     * @return the bytes of a local file, or null when it cannot be read
     */
    public static ByteArrayOutputStream readToStream(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Returns the buffer itself rather than a byte array. The try closes the file stream
            // as the method returns.
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. listFiles gives null for a plain file or an unreadable directory, and
     * then only dir itself is deleted. The first failure throws and leaves everything not yet
     * reached in place.
     */
    public static void deleteDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
        if (!dir.delete()) {
            throw new IOException("cannot delete " + dir);
        }
    }
}
