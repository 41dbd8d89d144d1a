/*
 * Static file helpers over java.io.File. Failures come back as false results, ignored return
 * values or log entries rather than exceptions; createFile is the exception and throws
 * IOException.
 */
package com.pingan.pavideo.crash.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：SD卡路径，建、删文件和目录，文件大小，字节写文件
 */
public class FileUtils {

	/**
	 * The external storage root, ending with a separator.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	/**
	 * Makes the parent directories and the empty file.
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// An existing file is left as it is and returned.
		file.createNewFile();
		return file;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// False for a directory or a missing path.
		return file.isFile() && file.delete();
	}

	public static boolean deleteDir(String path) {
		return deleteDir(new File(path));
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static boolean deleteDir(File dir) {
		// listFiles returns null when dir is not a directory or cannot be listed; then only
		// dir.delete is tried.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// The children's results are ignored, so this fails if anything was left inside.
		return dir.delete();
	}

	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	public static void byte2File2(byte[] data, File file) {
		FileOutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Replaces any existing content. A write error is logged, not thrown.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			PaPhoneLog.e("FileUtils", "byte2File2", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// closed
				}
			}
		}
	}
}
