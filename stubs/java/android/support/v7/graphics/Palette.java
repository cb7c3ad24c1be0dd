// Stands in for android.support.v7.graphics.Palette (support palette-v7, not served here):
// picks a vibrant and a muted colour out of a bitmap's pixels.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class Palette {

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        // the palette is worked out at once and handed to the listener on the main thread
        public void generate(final PaletteAsyncListener listener) {
            // Unlike the library, whose generate returns an AsyncTask and computes the palette on
            // a background thread, this one computes it on the calling thread and returns nothing.
            final Palette palette = new Palette(bitmap);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGenerated(palette);
                }
            });
        }
    }

    private static final int MAX_SIDE = 100;

    private final Integer vibrant;
    private final Integer muted;

    private Palette(Bitmap bitmap) {
        // pixels sampled on a grid of at most MAX_SIDE x MAX_SIDE, grouped into 4-bit-per-channel boxes
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / MAX_SIDE);
        Map<Integer, int[]> boxes = new HashMap<>();
        int total = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                int[] sum = boxes.get(key);
                if (sum == null) {
                    sum = new int[4];
                    boxes.put(key, sum);
                }
                sum[0] += r;
                sum[1] += g;
                sum[2] += b;
                sum[3]++;
                total++;
            }
        }
        Integer bestVibrant = null;
        Integer bestMuted = null;
        float vibrantScore = -1;
        float mutedScore = -1;
        float[] sl = new float[2];
        for (int[] sum : boxes.values()) {
            int color = Color.rgb(sum[0] / sum[3], sum[1] / sum[3], sum[2] / sum[3]);
            saturationAndLightness(color, sl);
            // The library weighs population against the count of the most common swatch; here it
            // is the box's share of all sampled opaque pixels, so 50 of 400 gives 0.125.
            float share = (float) sum[3] / total;
            if (sl[1] < 0.3f || sl[1] > 0.7f) {
                continue;
            }
            if (sl[0] >= 0.35f) {
                float score = score(sl, 1f, share);
                if (score > vibrantScore) {
                    vibrantScore = score;
                    bestVibrant = color;
                }
            }
            // The library keeps one swatch from filling two targets, but here a box with a
            // saturation from 0.35 to 0.4 can be chosen as both vibrant and muted.
            if (sl[0] <= 0.4f) {
                float score = score(sl, 0.3f, share);
                if (score > mutedScore) {
                    mutedScore = score;
                    bestMuted = color;
                }
            }
        }
        vibrant = bestVibrant;
        muted = bestMuted;
    }

    // closeness to the target saturation and to a mid lightness, and the colour's share of the picture
    private static float score(float[] sl, float targetSaturation, float share) {
        return 0.24f * (1f - Math.abs(sl[0] - targetSaturation))
                + 0.52f * (1f - Math.abs(sl[1] - 0.5f))
                + 0.24f * share;
    }

    private static void saturationAndLightness(int color, float[] sl) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f;
        float s = 0f;
        if (max != min) {
            s = (max - min) / (1f - Math.abs(2f * l - 1f));
        }
        sl[0] = s;
        sl[1] = l;
    }

    public int getVibrantColor(int defaultColor) {
        return vibrant != null ? vibrant : defaultColor;
    }

    public int getMutedColor(int defaultColor) {
        return muted != null ? muted : defaultColor;
    }
}
