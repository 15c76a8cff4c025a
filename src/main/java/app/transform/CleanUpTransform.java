/*
 * Glide step that replaces a page bitmap with its extracted foreground, using ForegroundExtractor
 * with the same fixed parameters as BitmapOps.cleanUp. Its cache identity is the name bytes plus
 * the page id, and equals and hashCode depend only on the page id.
 */
package app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.opencv.core.Mat;

import imaging.MatConverter;

public final class CleanUpTransform extends BitmapTransformation {

    private final byte[] keyBytes;
    private final String transformName;
    /**
     * Used only for identity: the pixels do not depend on it, but it keeps cache entries separate
     * per page.
     */
    private final int pageId;

    public CleanUpTransform(int pageId) {
        this.pageId = pageId;
        this.transformName = "com.dratavo.norvezo.util.transform.CleanUpTransformation";
        Charset charset = Charset.forName("UTF-8");
        byte[] bytes = this.transformName.getBytes(charset);
        this.keyBytes = bytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // pageId is written as 4 big-endian bytes after the name, which matches what equals
        // compares.
        messageDigest.update(ByteBuffer.allocate(4).putInt(pageId).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                       Bitmap toTransform,
                       int outWidth,
                       int outHeight) {
        // The output comes from the extractor rather than from the pool, and the requested size is
        // ignored.
        Mat mat = MatConverter.toMat(toTransform);
        ForegroundExtractor extractor = new ForegroundExtractor(mat, 51, 50, 160);

        return MatConverter.toBitmap(extractor.extract(ForegroundExtractor.Mode.GCMODE));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CleanUpTransform &&
                this.pageId == ((CleanUpTransform)o).pageId;
    }

    @Override
    public int hashCode() {
        // Mixes the name hash with pageId, so instances that are equal by pageId share a
        // hash.
        return Util.hashCode(transformName.hashCode(), Util.hashCode(pageId));
    }

}
