// Stand-in for a Glide 3 blur transformation library: blurs the loaded bitmap with a box blur.
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class b extends BitmapTransformation {
    private static final int RADIUS = 12;

    public b(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, 1, w);
        blur(pixels, h, w, w, 1);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with its RADIUS neighbours on either side, along lines of length len, one line every stride, pixels step apart. */
    private static void blur(int[] pixels, int len, int lines, int step, int stride) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pixels[l * stride + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, bl = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xFF;
                    g += (line[k] >> 8) & 0xFF;
                    bl += line[k] & 0xFF;
                }
                pixels[l * stride + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | bl / n;
            }
        }
    }

    @Override
    public String getId() {
        return "a.a.a.a.b" + RADIUS;
    }
}
