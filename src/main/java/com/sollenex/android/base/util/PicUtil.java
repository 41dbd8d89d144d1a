/*
 * Decodes, downsamples, rotates, saves and captures bitmaps, and loads face drawables from a
 * resource array. Both decode paths first read only the bounds (inJustDecodeBounds), pick an
 * inSampleSize through calcSampleSize and computeSampleRatio, then decode for real. loadBitmap
 * goes through decodeArgbBitmap, decodeWeakBitmap and decodeBitmapRef, then fixes orientation with
 * rotateByExif. decodeScaled instead caps the target size by comparing estimateBitmapSize with
 * system free memory. saveBitmap writes a JPEG, shrinking quality toward a size limit, and asks
 * the media scanner to index the file.
 */
package com.sollenex.android.base.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PicUtil {
    public static final String draftDir = Environment.getExternalStorageDirectory() + "/snowball/draft/";

    /**
     * File drops draftDir's trailing slash, so getParent gives the external-storage "snowball"
     * folder, and this resolves to that folder plus "/image/".
     */
    public static final String IMAGE_CACHE_PATH = new File(draftDir).getParent() + "/image/";

    public static void saveBitmap(String path, Bitmap bitmap, int maxKB, boolean fixSize) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fOut = null;
        try {
            // Splits the path at its last slash into directory and file name so the directory can
            // be created first.
            int last = path.lastIndexOf("/");
            String pathT = path.substring(0, last + 1);
            String filename = path.substring(last + 1);
            File dir = new File(pathT);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(pathT, filename);
            // An existing file is deleted so the new JPEG replaces it.
            if (file.exists()) {
                file.delete();
            }
            fOut = new FileOutputStream(file);
            int quality = 100;
            // Probes the size with an in-memory JPEG at quality 100 and scales quality linearly
            // toward the limit. Example: maxKB 200 and a probe of 800 KB gives quality 200 / 800 *
            // 100 = 25. The size is truncated to whole KB.
            if (fixSize && maxKB > 0) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                byte[] bs = os.toByteArray();
                int length = bs.length / 1024;
                if (length > maxKB) {
                    quality = (int) ((double) maxKB / length * 100.0);
                }
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();
            // Uses ThemeManager's stored context so the saved file shows up in media queries.
            MediaScannerConnection.scanFile(ThemeManager.getInstance().getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * decodeBitmapRef maps these to configs: DEFAULT to ARGB_8888, ALPHA8 to ALPHA_8,
     * NOALPHABITMAP to RGB_565, ALPHABITMAP to ARGB_4444.
     */
    public enum BitmapQuality {
        DEFAULT,
        ALPHA8,
        ALPHABITMAP,
        NOALPHABITMAP,
    }

    /**
     * Passes width -1, so only targetHeight bounds the size, and sets both flags, so a
     * non-positive targetHeight or a null quality returns null.
     */
    public static WeakReference<Bitmap> decodeWeakBitmap(String path,
                                                         BitmapQuality quality, int targetHeight) {
        return decodeBitmapRef(path, quality, targetHeight, -1, true, true);
    }

    /**
     * inPurgeable turns on sample-size calculation and requires targetHeight > 0. inInputShareable
     * turns on the quality-to-config switch and requires a non-null quality. Returns null if
     * either check fails, the file is missing, or decoding throws.
     */
    private static WeakReference<Bitmap> decodeBitmapRef(String path,
                                                         BitmapQuality quality, int targetHeight, int width,
                                                         boolean inPurgeable, boolean inInputShareable) {
        WeakReference<Bitmap> ref = null;
        if (inPurgeable && targetHeight <= 0) {
            return ref;
        }
        if (inInputShareable && null == quality) {
            return ref;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                Options options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int picWidth = options.outWidth;
                int picHeight = options.outHeight;
                int mWidth = picWidth;
                int mHeight = picHeight;
                int maxH = -1;
                // Scales the pair so one side becomes targetHeight. Example: a 4000x3000 image
                // with target 2048 gives iTmpW = 3000*2048/4000 = 1536. Width is not smaller than
                // height, so the result is 1536x2048 and maxH is 2048.
                if (targetHeight > 0 && width == -1) {
                    int iTmpW = picHeight * targetHeight / picWidth;
                    maxH = targetHeight;
                    if (picWidth < picHeight) {
                        mWidth = targetHeight;
                        mHeight = iTmpW;
                    } else {
                        mHeight = targetHeight;
                        mWidth = iTmpW;
                    }
                } else if (targetHeight > 0 && width > 0) {
                    // With an explicit width, the larger of the two values acts as the target, and
                    // the same scaling follows.
                    maxH = Math.max(targetHeight, width);
                    targetHeight = Math.max(targetHeight, width);
                    int iTmpW = picHeight * targetHeight / picWidth;
                    if (picWidth < picHeight) {
                        mWidth = targetHeight;
                        mHeight = iTmpW;
                    } else {
                        mHeight = targetHeight;
                        mWidth = iTmpW;
                    }
                }
                if (inPurgeable) {
                    // Continuing the 4000x3000 example: calcSampleSize(options, 2048, 3145728)
                    // returns 2, so the image decodes at about 2000x1500.
                    options.inSampleSize = calcSampleSize(options, maxH, mHeight * mWidth);
                }
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPurgeable = true;
                if (inInputShareable) {
                    switch (quality) {
                        case DEFAULT:
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            break;
                        case ALPHA8:
                            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                            break;
                        case NOALPHABITMAP:
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            break;
                        case ALPHABITMAP:
                            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                            break;
                    }
                }
                // The weak reference can be cleared at any later GC, so callers must check get()
                // for null.
                ref = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, options));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ref;
    }

    /**
     * Rounds the raw ratio up to a power of two when it is 8 or less, and to a multiple of 8 above
     * that. Example: 3 becomes 4 and 11 becomes 16. A ratio of 1 or less gives 1.
     */
    private static int calcSampleSize(Options options, int maxH,
                                      int targetPixels) {
        int initialSize = computeSampleRatio(options, maxH, targetPixels);
        int roundedSize = 1;
        if (initialSize <= 8) {
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeSampleRatio(Options options, int maxH,
                                          int targetPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest ratio whose downsampled area fits targetPixels. upperBound is
        // the image width divided by maxH. A value of -1 means no limit for either one.
        int lowerBound = (targetPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
                * h / targetPixels));
        int upperBound = (maxH == -1) ? 128 : (int) Math.floor(w / maxH);
        // When the width bound is looser than the area bound, the area bound wins. Example:
        // 4000x3000, maxH 2048, 3145728 pixels gives lower ceil(sqrt(3.81)) = 2 and upper
        // floor(1.95) = 1, so the result is 2.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((targetPixels == -1) && (maxH == -1)) {
            return 1;
        } else if (maxH == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static Bitmap loadBitmap(Context ctx, String path) {
        Bitmap bitmap = null;
        if (path != null) {
            bitmap = decodeArgbBitmap(ctx, path);
            if (bitmap != null) {
                bitmap = rotateByExif(path, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeArgbBitmap(Context ctx, String path) {
        WeakReference<Bitmap> bitmapReference = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                Options options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int mWidth = options.outWidth;
                int mHeight = options.outHeight;
                // Integer division, so an image counts as long only when its height is at least
                // three times its width. Example: 1000x3200 gives 3, so it is long and its target
                // is 6144 instead of 2048.
                boolean isLong = (mHeight / mWidth >= 3);
                if (isLong)
                    bitmapReference = decodeWeakBitmap(path,
                            BitmapQuality.DEFAULT, 6144);
                else
                    bitmapReference = decodeWeakBitmap(path,
                            BitmapQuality.DEFAULT, 2048);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap decoded = bitmapReference != null ? bitmapReference.get() : null;
        if (null != decoded) {
            // Returns a mutable ARGB_8888 copy held by a strong reference, so the result no longer
            // depends on the weak reference surviving.
            return decoded.copy(Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }

    public static long estimateBitmapSize(int w, int h) {
        // Assumes 4 bytes per pixel. Example: 1000x1000 gives about 4,004,001 bytes.
        return (long) ((w + 0.5) * (h + 0.5) * (32.0 / 8));
    }

    public static long getAvailableMemory() {
        MemoryInfo memoryInfo = new MemoryInfo();
        ((ActivityManager)ThemeManager.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(memoryInfo);
        // Reports system-wide available RAM from ActivityManager, not this process's heap
        // headroom.
        return memoryInfo.availMem;
    }

    public static Bitmap decodeScaled(String path, int maxLength, float maxMemoryRatio) {
        Bitmap bitmap;
        try {
            if (!(new File(path)).exists())
                return null;

            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int[] targetSize = calcTargetSize(options, maxLength);
            long targetBitmapSize = estimateBitmapSize(targetSize[0], targetSize[1]);
            long availableMemory = getAvailableMemory();
            // When the estimate exceeds the allowed share of free memory, shrinks maxLength by the
            // square root of the ratio, because area scales with the square of length. Example: a
            // 2048x1536 target of about 12.59 MB against 6.3 MB allowed gives 2048 * sqrt(0.5) ≈
            // 1448.
            if (targetBitmapSize > availableMemory * maxMemoryRatio) {
                // no enough memory, scale it.
                int newMaxLength = (int) (maxLength * Math.sqrt(availableMemory * maxMemoryRatio / targetBitmapSize));
                targetSize = calcTargetSize(options, newMaxLength);
            }
            // Passes the target width as the maxH bound. For 4000x3000 at 1448x1086 this gives
            // lower bound 3 and upper bound 2, so 3 rounds up to a sample size of 4.
            options.inSampleSize = calcSampleSize(options, targetSize[0], targetSize[0] * targetSize[1]);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Keeps the original size when maxLength exceeds the longer side. Otherwise scales the longer
     * side to maxLength and the other side proportionally, with integer division. Example:
     * 4000x3000 at 2048 gives 2048x1536.
     */
    private static int[] calcTargetSize(Options options, int maxLength) {
        int result[] = new int[2];
        int mWidth = options.outWidth;
        int mHeight = options.outHeight;
        if (maxLength > Math.max(mWidth, mHeight)) {
            result[0] = mWidth;
            result[1] = mHeight;
        } else {
            if (mWidth >= mHeight) {
                result[0] = maxLength;
                result[1] = maxLength * mHeight / mWidth;
            } else {
                result[0] = maxLength * mWidth / mHeight;
                result[1] = maxLength;
            }
        }
        return result;
    }

    public static Bitmap rotateByExif(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int iOrientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            // Only the 90, 180 and 270 rotations are applied. Mirrored or transposed orientations,
            // and a failure to read EXIF, leave the bitmap unchanged.
            switch (iOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Returns a new rotated bitmap and does not recycle the input.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    public static int getDefaultSize(Context ctx) {
        int imgSize = 50;
        return imgSize;
    }

    public static List<Drawable> getFaceIcons(Context ctx) {
        List<Drawable> faces = new ArrayList<Drawable>();
        int[] faceIds = new int[]{R.array.face_icons};
        for (int j : faceIds) {
            TypedArray faceArr = ctx.getResources().obtainTypedArray(j);
            // Reads exactly 60 entries. An index past the array's end makes getResourceId return
            // its default of 0.
            for (int i = 0; i < 60; i++) {
                Drawable face = ResourceUtils.getDrawable(faceArr.getResourceId(i, 0));
                faces.add(face);
            }
            faceArr.recycle();
        }
        return faces;
    }

    public static Drawable getFaceIcon(Context ctx, int index) {
        if (index < 0) {
            // A negative index falls back to entry 19.
            index = 19;
        }
        TypedArray faceArr = ctx.getResources().obtainTypedArray(R.array.face_icons);
        int resId = faceArr.getResourceId(index, 0);
        Drawable faceDrawable = ResourceUtils.getDrawable(resId);
        faceArr.recycle();
        return faceDrawable;
    }

    public static Bitmap captureView(View v, int scrollX, int scrollY, int width, int height) {
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // Shifts the canvas by the negative scroll so the view region starting at (scrollX,
            // scrollY) is drawn at the bitmap's origin. A non-positive size returns null.
            c.translate(-scrollX, -scrollY);
            v.draw(c);
        }
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean flip) {
        // use the matrix to apply the rotate/flip
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (flip) {
            // Mirrors horizontally after the rotation, so a flip is applied in rotated
            // coordinates.
            matrix.postScale(-1, 1);
        }

        // invoke the method to produce a new bitmap
        Bitmap matrixBitmap = null;
        try {
            matrixBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable any) {
        }
        // On any failure, including running out of memory, the input is returned as is.
        if (matrixBitmap == null) matrixBitmap = bitmap;
        // createBitmap may return the source itself, so the input is recycled only when a new
        // bitmap was made. Callers must then use only the returned bitmap.
        if (bitmap != matrixBitmap) bitmap.recycle();
        return matrixBitmap;
    }

    public static void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy from a builder with no detections enabled, replacing the process's
        // previous VM policy.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }
}
