package com.galvivan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A blurred copy of a picture for page backgrounds.
 */
public class BitmapBlurUtil {

    private static final int SCALE = 4;

    /**
     * A copy of the bitmap at a quarter of its size, box-blurred across and down with the given
     * radius in pixels of the small copy. The source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        // A colour resource decodes to no bitmap (DeviceAudioPlayerActivity passes R.color.black's):
        // the copy is black.
        if (source == null) {
            source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.BLACK);
        }
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap result = small.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        boxBlur(pixels, temp, width, height, radius, 1, width);
        boxBlur(temp, pixels, height, width, radius, width, 1);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction. A line has
     * length pixels spaced step apart, and lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
