package com.dratavo.norvezo.activity.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the camera device (android.hardware.Camera) on the Robolectric host, whose camera gives no preview
 * frames and no picture: the JPEG file named by the system property "camera.jpeg" is the picture it takes and, scaled
 * to the preview size, every preview frame (20 a second while previewing). Autofocus succeeds at once. Callbacks come
 * on the main looper, as a camera opened there delivers them.
 *
 * <p>src/test/resources/robolectric.properties registers it for every test ({@code shadows=}) together with
 * {@code instrumentedPackages=org.opencv.android}: OpenCV's JavaCameraView then runs as on a device, except that its
 * Android-only native bitmap copy (onto the preview surface) does nothing. A per-class @Config would start a second
 * sandbox, where OpenCV's native library, already bound to the first one, cannot load. Android gives the preview view
 * its surface once the window is laid out; {@link #showPreview} does that here.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

    public static final String PICTURE_PROPERTY = "camera.jpeg";
    private static final long FRAME_MILLIS = 50;

    @RealObject
    private Camera camera;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback frameCallback;
    private boolean delivering;
    private byte[] frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!delivering) {
                return;
            }
            if (frameCallback != null) {
                frameCallback.onPreviewFrame(previewFrame(), camera);
            }
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** Gives the camera preview view its surface, as Android does once the window is laid out. */
    public static void showPreview(SurfaceView preview) {
        shadowOf(preview).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        frameCallback = callback;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        frameCallback = callback;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!delivering) {
            delivering = true;
            handler.postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        delivering = false;
        handler.removeCallbacks(nextFrame);
    }

    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        handler.post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    protected void cancelAutoFocus() {
    }

    /** Like a device, the camera stops previewing for the shot; the app starts the preview again. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        handler.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
        });
    }

    private static byte[] picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) throw new IllegalStateException("no picture: set the system property " + PICTURE_PROPERTY);
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture scaled to the preview size, in the preview format (NV21, or YV12 read as I420 by OpenCV). */
    private byte[] previewFrame() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int format = parameters.getPreviewFormat();
        int width = size.width;
        int height = size.height;
        if (frame != null && frame.length == width * height * 3 / 2) {
            return frame;
        }
        byte[] jpeg = picture();
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] yuv = new byte[width * height * 3 / 2];
        int chromaStart = width * height;
        int quarter = width * height / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    if (format == ImageFormat.NV21) {
                        int at = chromaStart + (y / 2) * width + x;
                        yuv[at] = (byte) v;
                        yuv[at + 1] = (byte) u;
                    } else {
                        int at = (y / 2) * (width / 2) + x / 2;
                        yuv[chromaStart + at] = (byte) u;
                        yuv[chromaStart + quarter + at] = (byte) v;
                    }
                }
            }
        }
        frame = yuv;
        return frame;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
