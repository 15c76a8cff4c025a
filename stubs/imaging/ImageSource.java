// Stand-in for ML Kit's internal image type (not served under this name): what vision.image.BitmapImage, the
// app's copy of ML Kit's InputImage, offers of an image.
package imaging;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageSource {
    int getFormat();

    int getHeight();

    int getWidth();

    int getRotation();

    Image getMediaImage();

    Image.Plane[] getImagePlanes();

    Bitmap getBitmap();

    ByteBuffer getByteBuffer();
}
