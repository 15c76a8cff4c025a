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

/**
 * Runs foreground extraction on the whole bitmap through an OpenCV Mat and returns the converted
 * result.
 */
public final class CleanUpTransform extends BitmapTransformation {

    private final byte[] keyBytes;
    private final String transformName;
    private final int cleanLevel;

    public CleanUpTransform(int pageNumber) {
        this.cleanLevel = pageNumber;
        this.transformName = "com.dratavo.norvezo.util.transform.CleanUpTransformation";
        Charset charset = Charset.forName("UTF-8");
        byte[] bytes = this.transformName.getBytes(charset);
        this.keyBytes = bytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // cleanLevel is written as 4 big-endian bytes after the name, which matches what equals
        // compares.
        messageDigest.update(ByteBuffer.allocate(4).putInt(cleanLevel).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                       Bitmap toTransform,
                       int outWidth,
                       int outHeight) {
        Mat mat = MatConverter.toMat(toTransform);
        ForegroundExtractor extractor = new ForegroundExtractor(mat, 51, 50, 160);

        Bitmap bitmap = MatConverter.toBitmap(extractor.extract(ForegroundExtractor.Mode.GCMODE));
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CleanUpTransform &&
                this.cleanLevel == ((CleanUpTransform)o).cleanLevel;
    }

    @Override
    public int hashCode() {
        // Mixes the name hash with cleanLevel, so instances that are equal by cleanLevel share a
        // hash.
        return Util.hashCode(transformName.hashCode(), Util.hashCode(cleanLevel));
    }

}
