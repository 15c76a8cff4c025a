/*
 * Glide step that rescales a page bitmap toward the aspect ratio of a paper format, looked up by
 * index, through BitmapOps.cropToAspect. The format index alone drives the cache key, equals and
 * hashCode.
 */
package app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import com.dratavo.norvezo.App;

import app.pages.PaperSizeRegistry;
import app.settings.PageSize;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class PrepareFormatTransform extends BitmapTransformation {

    public static final byte[] idBytes =
            "com.dratavo.norvezo.util.transform.GlidePrepareFormat".getBytes(Charset.forName("UTF-8"));

    private final static PaperSizeRegistry prepareRepo =
            App.getAppComponent().getPaperSizeRegistry();
    private int formatIndex;

    public PrepareFormatTransform(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        // The index follows the name bytes as four big-endian bytes.
        ByteBuffer bytes = ByteBuffer.allocate(4).putInt(formatIndex);
        messageDigest.update(bytes.array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Glide's requested outWidth becomes the width that cropToAspect grows the image to reach;
        // outHeight is passed along but not read there.
        return BitmapOps.cropToAspect(bitmap, PageSize.helper.findById(formatIndex), outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PrepareFormatTransform) {
            return formatIndex == ((PrepareFormatTransform)o).formatIndex;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(1963448109, Util.hashCode(formatIndex));
    }
}
