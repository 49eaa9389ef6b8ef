package com.galvivan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture for upload: its longer side to at most maxPixel pixels, and its JPEG to at
 * most maxSize KB where the quality steps allow.
 */
public class ImageCompressor {

    /**
     * The picture decoded with its longer side at most maxPixel, or null when the file is not a
     * picture.
     */
    public Bitmap getSampledBitmap(String path, int maxSize, int maxPixel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxPixel) {
            return bitmap;
        }
        float scale = (float) maxPixel / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes the shrunk picture as a new JPEG file and returns its path, or null when the file is
     * not a picture or cannot be written. The quality goes down from 90 in steps of 10 until the
     * file is at most maxSize KB; at quality 10 it is kept whatever its size.
     */
    public String compressToPath(String path, int maxSize, int maxPixel) {
        Bitmap bitmap = getSampledBitmap(path, maxSize, maxPixel);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File dir = new File(BasicUtil.imageCacheDir);
        dir.mkdirs();
        File file = new File(dir, "compress_" + System.nanoTime() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String compress(String path, int maxSize, int maxPixel) {
        return compressToPath(path, maxSize, maxPixel);
    }
}
