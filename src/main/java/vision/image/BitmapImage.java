/*
 * Wraps an Android Bitmap as an ImageSource, caching its width and height and the caller's
 * rotation when it is built. Instances come only from fromBitmap, which times construction on the
 * elapsed-realtime clock and reports format, dimensions, allocation byte count and rotation
 * through ImageEventLogger. The media image and planes accessors return null, and the format is
 * fixed at -1.
 */
package vision.image;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.SystemClock;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import java.nio.ByteBuffer;

import telemetry.ComponentLogger;
import telemetry.ImageEventLogger;

import imaging.ImageSource;

import com.google.android.gms.common.internal.Preconditions;

public class BitmapImage implements ImageSource {

    private volatile Bitmap bitmap;
    private volatile ByteBuffer buffer;
    private final int format;
    private final int height;
    private final int rotation;
    private final int width;

    public static BitmapImage fromBitmap(@RecentlyNonNull Bitmap bitmap, int orientation) {
        // Taken before construction so that the logged interval covers building the wrapper.
        long start = SystemClock.elapsedRealtime();
        BitmapImage image = new BitmapImage(bitmap, orientation);
        // Logs the same -1 format that the constructor stores, and reads the dimensions and byte
        // count from the bitmap itself.
        logEvent(-1, 1, start, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), orientation);
        return image;
        }

    // Reports the image creation to the "vision-common" logger.
    private static void logEvent(int imageFormat, int sourceInfo, long start, int height, int width, int byteCount, int rotation) {
        ComponentLogger context = ComponentLogger.forName("vision-common");
        ImageEventLogger.log(context, imageFormat, sourceInfo, start, height, width, byteCount, rotation);
    }

    private BitmapImage(Bitmap bitmap, int rotation) {
        this.bitmap = Preconditions.checkNotNull(bitmap);
        // The dimensions are read once here, so a later resize of the bitmap is not seen by
        // getWidth or getHeight.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotation = rotation;
        this.format = -1;
    }
    @Override
    public int getFormat() {
        return this.format;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    @RecentlyNullable
    public Image getMediaImage() {
        return null;
    }

    @Override
    @RecentlyNullable
    public Image.Plane[] getImagePlanes() {
        return null;
    }

    @Override
    public int getRotation() {
        return this.rotation;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    @RecentlyNullable
    public Bitmap getBitmap() {
        return bitmap;
    }


    @Override
    @RecentlyNullable
    public ByteBuffer getByteBuffer() {
        return this.buffer;
    }
}
