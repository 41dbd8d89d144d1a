/*
 * Caches raw quote JSON per symbol as text files named symbol plus ".txt" in a quote_cache folder
 * under the app's cache directory. Before each write, saveQuote measures the folder and empties it
 * completely when it is over its limits. The cache is therefore bounded by wiping everything
 * rather than by evicting single entries. Every method gets its Context from ThemeManager.
 */
package com.sollenex.android.stock.chart;

import android.content.Context;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.stock.model.StockQuote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StockQuoteCache {
    public static void saveQuote(String symbol, StockQuote detailData) {
        final File cacheDir = getQuoteCacheDir(ThemeManager.getInstance().getContext());
        // Size is summed over files at every depth, but the count covers only direct entries. For
        // example, 100 tiny files totalling 50 KB still trigger the wipe, after which the folder
        // holds just the one new file.
        long cacheSize = computeSize(cacheDir);
        int cacheFiles = countFiles(cacheDir);
        // Wipe the cache once it exceeds 1 MB or holds 100 files
        if (cacheSize > 1024 * 1024 || cacheFiles >= 100) {
            deleteRecursively(cacheDir);
        }
        // The quote's _originalJson text is stored, and the symbol is used verbatim as the file
        // name.
        writeQuoteFile(symbol, detailData._originalJson, cacheDir);
    }

    public static void clearQuoteCache() {
        final File cacheDir = getQuoteCacheDir(ThemeManager.getInstance().getContext());
        deleteRecursively(cacheDir);
        Logger2.info("StockCacheManager", "clearStockQuoteCache sucess");
    }

    /**
     * The old file is deleted and recreated, so its content is replaced rather than appended.
     * getBytes uses the platform default charset, which matches the decoding in readQuote. Errors
     * are printed and swallowed, so callers cannot tell that a write failed.
     */
    private static void writeQuoteFile(String symbol, String stockData, File cacheDir) {
        try {
            File file = new File(cacheDir, symbol + ".txt");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                outStream.write(stockData.getBytes());
            } finally {
                outStream.close();
            }
            Logger2.info("StockCacheManager", "saveStockQuoteCache sucess");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deletes the files below f; directories themselves are kept
    private static void deleteRecursively(File f) {
        // Recursion descends into nested folders, so files at any depth are removed.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0, len = files.length; i < len; i++) {
                deleteRecursively(files[i]);
            }
        } else if (f.exists()) {
            f.delete();
        }
    }

    private static File getQuoteCacheDir(Context ctx) {
        // Created on every lookup when absent, so callers can build file paths without checking;
        // the mkdirs result is not inspected.
        File dir = new File(ctx.getCacheDir().getPath() + "/quote_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A plain file contributes its length, and a folder contributes the sum over its contents,
     * recursively.
     */
    private static long computeSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                size += computeSize(f);
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * Not recursive: subfolders count as one entry each, and their contents are not counted.
     */
    private static int countFiles(File file) {
        int count = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            count += files.length;
        }
        return count;
    }

    /**
     * Returns "" when no file exists for the symbol and null when reading throws; otherwise it
     * returns the file's content. The file is read in 1024-byte chunks into memory.
     */
    public static String readQuote(String symbol) {
        try {
            File file = new File(getQuoteCacheDir(ThemeManager.getInstance().getContext()), symbol + ".txt");
            if (!file.exists()) {
                return "";
            }
            FileInputStream inStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } finally {
                inStream.close();
            }
            byte[] data = outStream.toByteArray();
            outStream.close();
            if (data != null && data.length > 0) {
                Logger2.info("StockCacheManager", "getStockQuoteCache sucess");
            }
            // Decodes with the platform default charset, the same one writeQuoteFile used to
            // encode.
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
