/*
 * Decodes image files into bitmaps that are downsampled, turned upright from their EXIF
 * orientation, and optionally cropped to an exact size, and writes bitmaps back out as JPEG. The
 * scaleBitmap path samples by one dimension, center-crops and redraws; if its decode fails it
 * falls back to scaleBitmapToMemory, which picks a sample size from a memory limit. That method in
 * turn falls back to decodeScaledFile when the rotation step throws. Every decode path ends in
 * applyExifRotation, which may recycle the bitmap it is given.
 */
package com.beltalio.mymeasures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    /**
     * Maps EXIF ROTATE_90/180/270 to degrees; flips, undefined and other values count as 0. When
     * rotating, it returns a filtered rotated copy and recycles the input, so callers must use
     * only the returned bitmap. If the copy runs out of memory, the input comes back unrotated.
     * With no EXIF rotation and rotateToPortrait set, a landscape bitmap is turned 90 degrees. For
     * example, 2000x1500 becomes 1500x2000.
     */
    private static Bitmap applyExifRotation(Bitmap original, ExifInterface oldExif, boolean rotateToPortrait) {
        int rotation;
        switch (oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        int origWidth = original.getWidth();
        int origHeight = original.getHeight();
        Matrix matrix;
        Bitmap newOne;
        if (rotation > 0) {
            matrix = new Matrix();
            matrix.postRotate(rotation);
            try {
                newOne = Bitmap.createBitmap(original, 0, 0, origWidth, origHeight, matrix, true);
                original.recycle();
                return newOne;
            } catch (OutOfMemoryError err) {
                return original;
            }
        } else if (!rotateToPortrait || original.getWidth() <= original.getHeight()) {
            return original;
        } else {
            matrix = new Matrix();
            matrix.postRotate(90.0f);
            try {
                newOne = Bitmap.createBitmap(original, 0, 0, origWidth, origHeight, matrix, true);
                original.recycle();
                return newOne;
            } catch (OutOfMemoryError err2) {
                return original;
            }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels at a power-of-two sample size chosen
     * from the width alone. A failed decode returns null, and an EXIF read failure is logged and
     * leaves the bitmap unrotated.
     */
    public static Bitmap decodeScaledFile(File baseFile, int requested_size) throws IOException {
        if (requested_size == 0) {
            requested_size = 800;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream fs = new FileInputStream(baseFile);
        BitmapFactory.decodeStream(fs, null, options);
        fs.close();
        int scale = 1;
        if (options.outWidth > requested_size) {
            double scale_x = ((double) requested_size) / ((double) options.outWidth);
            // The sample is 2 to the rounded log base 0.5 of the ratio. For a width of 3000 and
            // size 800, the ratio 0.267 gives 1.91, which rounds to 2, so the scale is 4 and the
            // decoded width is 750. For a width of 1000, the result 0.32 rounds to 0, so the scale
            // is 1.
            scale = (int) Math.pow(2.0d, (int) Math.round(Math.log(scale_x) / Math.log(0.5d)));
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        FileInputStream fs2 = new FileInputStream(baseFile);
        Bitmap bitmap = BitmapFactory.decodeStream(fs2, null, options2);
        fs2.close();
        if (bitmap != null) {
            try {
                ExifInterface oldExif = new ExifInterface(baseFile.getAbsolutePath());
                bitmap = applyExifRotation(bitmap, oldExif, false);
            } catch (Exception e) {
                Log.e("Measure_Sketch", "Error getBitmap ", e);
            }
        }
        return bitmap;
    }

    /**
     * Returns a bitmap exactly requested_width by requested_height, center-cropped from the file
     * to that aspect ratio. maxSizeKb is used only when the first decode returns null and the work
     * is passed to scaleBitmapToMemory.
     */
    public static Bitmap scaleBitmap(int requested_height, int requested_width, String path_file, long maxSizeKb) throws IOException {
        int resize_mode = ScaleSettings.ResizeMode.CROP;
        int what_scale = ScaleSettings.ResizeMode.CROP;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path_file, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;

        if (what_scale == ScaleSettings.ResizeMode.FIT) {
            if (((float) width) / ((float) height) > ((float) requested_width) / ((float) requested_height)) {
                options.inSampleSize = width / requested_width;
            } else {
                options.inSampleSize = height / requested_height;
            }
        } else if (((float) width) / ((float) height) > ((float) requested_width) / ((float) requested_height)) {
            // In crop mode a source wider than the target is sampled by height, so the width still
            // covers the crop. A 4000x3000 file for 800x800 asks for an inSampleSize of 3000/800 =
            // 3.
            options.inSampleSize = height / requested_height;
        } else {
            options.inSampleSize = width / requested_width;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path_file, options);

        if (bitmap == null) {
            return scaleBitmapToMemory(requested_height, requested_width, path_file, maxSizeKb);
        }

        try {
            ExifInterface oldExif = new ExifInterface(new File(path_file).getAbsolutePath());
            // With portrait rotation on, a landscape bitmap without EXIF rotation is still turned
            // 90 degrees before cropping.
            bitmap = applyExifRotation(bitmap, oldExif, true);
        } catch (Exception e) {
            Log.e("Measure_Sketch", "Error scaleBitmap (rotate) ", e);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Rect src;
        Rect dst;
        int new_width;
        int new_height;

        // FIX RATIO
        if (resize_mode == ScaleSettings.ResizeMode.CROP) {
            // Keeps the full short side and trims the long side equally on both ends. For a
            // 1500x2000 bitmap and an 800x800 target, the aspect 0.75 is not above 1, so the new
            // height is 1500 and the crop starts at y = 250, giving src (0,250,1500,1750).
            if (((float) w) / ((float) h) > ((float) requested_width) / ((float) requested_height)) {
                // Crop width
                new_width = (int) (((float) h) * (((float) requested_width) / ((float) requested_height)));
                int new_start_x = (w - new_width) / 2;
                src = new Rect(new_start_x, 0, new_start_x + new_width, h);
            } else {
                // Crop height
                new_height = (int) (((float) w) / (((float) requested_width) / ((float) requested_height)));
                int new_start_y = (h - new_height) / 2;
                src = new Rect(0, new_start_y, w, new_start_y + new_height);
            }
        } else {
            src = new Rect(0, 0, w, h);
        }

        // FIX DST RECTANGLE
        int dst_w = bitmap.getWidth();
        int dst_h = bitmap.getHeight();
        if (resize_mode == ScaleSettings.ResizeMode.FIT) {
            // FIX HEIGHT RATIO
            if (((float) dst_w) / ((float) dst_h) > ((float) requested_width) / ((float) requested_height)) {
                new_width = requested_width;
                new_height = (int) (((float) requested_width) / (((float) dst_w) / ((float) dst_h)));
            } else {
                new_height = requested_height;
                new_width = (int) (((float) requested_height) * (((float) dst_w) / ((float) dst_h)));
            }
            dst = new Rect(0, 0, new_width, new_height);
        } else {
            // In crop mode the destination is always the full requested size, and the filtered
            // draw does the final scaling.
            dst = new Rect(0, 0, requested_width, requested_height);
        }

        Bitmap dstBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded bitmap is recycled once it has been drawn; only dstBitmap is handed out.
        bitmap.recycle();

        return dstBitmap;
    }

    /**
     * Chooses the smaller of the integer height and width ratios as the starting sample, with a
     * minimum of 1. It then raises the sample until the ARGB bitmap fits within maxSizeKb.
     */
    public static Bitmap scaleBitmapToMemory(int requested_height, int requested_width, String path_file, long maxSizeKb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path_file, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int scale = 1;
        if (originalHeight > requested_height || originalWidth > requested_width) {
            int heightRatio = Math.round(originalHeight / requested_height);
            int widthRatio = Math.round(originalWidth / requested_width);
            if (heightRatio < widthRatio) {
                scale = heightRatio;
            } else {
                scale = widthRatio;
            }
            new StringBuilder("HRation=").append(heightRatio).append(" WRation=").append(widthRatio).append(" sample=").append(scale);
        }
        if (scale == 0) {
            scale = 1;
        }
        // Increase the sample size until the decoded ARGB bitmap fits in maxSizeKb
        int size = -1;
        // The size estimate is 4 bytes per pixel in KB. For 4000x3000 with a 1000x1000 request,
        // the start is 3, giving 5207 KB; 4 gives 2929 KB; 5 gives 800x600, which is 1875 KB. With
        // a limit of 2048 the loop stops at 5.
        while (size == -1) {
            size = options.outWidth / scale;
            size *= options.outHeight / scale;
            size = (size * 4) / 1024;
            if (((long) size) > maxSizeKb) {
                scale++;
                size = -1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = scale;
        // inScaled is false, so the result is not rescaled for screen density after sampling.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(path_file, options);
        try {
            ExifInterface oldExif = new ExifInterface(new File(path_file).getAbsolutePath());
            return applyExifRotation(sampledSrcBitmap, oldExif, false);
        } catch (Exception e) {
            Log.e("Measure_Sketch", "Error scaleBitmap (rotate) ", e);
            return decodeScaledFile(new File(path_file), requested_width);
        }
    }

    /**
     * The destination is opened before compressing, so an unopenable file fails early. The bitmap
     * is encoded as JPEG at quality 100 in memory and written in one call. Any exception is logged
     * and returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, File dest) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            fos.write(b);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            Log.e("Measure_Sketch", "Error saving preview", e);
            // a failed write still closes the file
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }
}
