/*
 * Glide step that rotates a page bitmap by a fixed number of degrees through BitmapOps.rotate. The
 * raw angle alone drives the cache key, equals and hashCode, so 90 and 450 count as different
 * transforms.
 */
package app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RotateTransform extends BitmapTransformation {

    private static final byte[] idBytes =
            "com.dratavo.norvezo.util.transform.GlideRotateTransformation".getBytes(Charset.forName("UTF-8"));
    private int angle;

    public RotateTransform(int angle) {
        this.angle = angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        ByteBuffer bytes = ByteBuffer.allocate(4).putInt(angle);
        messageDigest.update(bytes.array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {

        // The requested size is ignored; the output size follows from the rotation, with width and
        // height swapped at 90 degrees.
        return BitmapOps.rotate(bitmap, angle);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RotateTransform) {
            return angle == ((RotateTransform)o).angle;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(136753941, Util.hashCode(angle));
    }
}
