/*
 * Glide step wrapping BitmapOps.applyPerspectiveCrop with the corner points and output size given
 * at construction. Those same three values make up the cache key, equals and hashCode.
 */
package app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import org.opencv.core.Point;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Objects;

/**
 * Perspective-crops the image to the given corner points.
 */
public class PerspectiveCropTransform extends BitmapTransformation {

    private static final byte[] idBytes =
            "com.dratavo.norvezo.util.transform.GlidePerspectiveCrop".getBytes(Charset.forName("UTF-8"));

    /**
     * Must hold at least four points when not empty, since the cache key reads indices 0 to 3.
     */
    List<Point> points;
    int outWidth;
    int outHeight;

    public PerspectiveCropTransform(List<Point> points, int outWidth, int outHeight) {
        this.points = points;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // 72 bytes hold eight doubles (64) plus the two ints (8); with no points only the 8 bytes
        // for the two ints are allocated. Only the first four points enter the key.
        ByteBuffer bytes = points != null && !points.isEmpty() ?
                ByteBuffer.allocate(72)
                        .putDouble(points.get(0).x).putDouble(points.get(0).y)
                        .putDouble(points.get(1).x).putDouble(points.get(1).y)
                        .putDouble(points.get(2).x).putDouble(points.get(2).y)
                        .putDouble(points.get(3).x).putDouble(points.get(3).y)
                : ByteBuffer.allocate(8);

        // The sizes follow the coordinates and fill the buffer exactly in both branches.
        messageDigest.update(bytes.putInt(outWidth).putInt(outHeight).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Uses the stored sizes rather than Glide's requested outWidth and outHeight, so the crop
        // does not depend on the target view.
        return BitmapOps.applyPerspectiveCrop(bitmap, points, this.outWidth, this.outHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PerspectiveCropTransform) {
            PerspectiveCropTransform other = (PerspectiveCropTransform) o;
            // Objects.equals allows points to be null on either side.
            return Objects.equals(points, other.points) && outWidth == other.outWidth && outHeight == other.outHeight;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Util.hashCode(-1435477381, Objects.hash(points, outWidth, outHeight));
    }
}
