/*
 * Glide step that tints a page bitmap with the color filter stored at a registry index. The cache
 * key is the name bytes plus the index, and equals and hashCode also depend only on the index, so
 * the same index reuses cached output.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import com.dratavo.norvezo.App;

import app.pages.FilterRegistry;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import app.model.ImageFilter;

public final class FilterTransform extends BitmapTransformation {

    private final byte[] keyBytes;
    private final int filterIndex;
    private final String transformName;

    public FilterTransform(int filterIndex) {
        this.filterIndex = filterIndex;
        this.transformName = "com.dratavo.norvezo.util.transform.FilterTransformation";
        Charset charset = Charset.forName("UTF-8");
        byte[] bytes = this.transformName.getBytes(charset);
        this.keyBytes = bytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // The index is written as four big-endian bytes, the same layout as the other index-based
        // transforms here.
        messageDigest.update(ByteBuffer.allocate(4).putInt(filterIndex).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The copy is made first so that an unknown index can still return a new bitmap.
        final Bitmap result = toTransform.copy(toTransform.getConfig(), true);

        // The registry is fetched on each call rather than stored, so the app component must be
        // ready when Glide runs the transform.
        final FilterRegistry source = App.getAppComponent().getFilterRegistry();

        ImageFilter filterEntry;
        try {
            filterEntry = source.getFilter(filterIndex);
        } catch (IllegalArgumentException e) {
            // An index the registry rejects yields the unfiltered copy instead of failing the
            // load.
            return result;
        }

        final Paint paint = new Paint();
        paint.setColorFilter(filterEntry.getColorFilter());
        final Canvas canvas = new Canvas(result);
        // Paints the original through the filtered paint onto its copy, so the result carries the
        // filtered colors.
        canvas.drawBitmap(toTransform, 0.0F, 0.0F, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterTransform &&
                this.filterIndex == ((FilterTransform)o).filterIndex;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(transformName.hashCode(), Util.hashCode(filterIndex));
    }
}
