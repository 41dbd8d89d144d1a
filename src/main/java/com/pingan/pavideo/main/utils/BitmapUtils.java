/*
 * Converts camera image data to bitmaps and bitmaps to JPEG bytes; an NV21 frame goes through a
 * JPEG round trip at quality 90 before it is decoded.
 */
package com.pingan.pavideo.main.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Photos of the call: camera JPEG bytes and NV21 frames to bitmaps, bitmaps to JPEG bytes.
 */
public class BitmapUtils {

	public static Bitmap decodeToBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap yuvDecodeToBitMap(byte[] nv21, int width, int height) {
		YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole frame, from (0,0) to (width,height), is compressed. decodeToBitmap then
		// returns null if those bytes cannot be decoded.
		image.compressToJpeg(new Rect(0, 0, width, height), 90, out);
		return decodeToBitmap(out.toByteArray());
	}

	/**
	 * A null bitmap yields null rather than throwing.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
