package imaging;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.List;

/**
 * Moves pixels between Bitmaps and OpenCV Mats in plain Java (Bitmap.getPixels / Mat.put and back),
 * so it needs no Android bitmap JNI. Mats made here are 8-bit RGBA (CV_8UC4), the layout the
 * detectors expect (COLOR_RGBA2GRAY).
 */
public class MatConverter {

    /**
     * Copies the bitmap into a new CV_8UC4 Mat in R, G, B, A byte order.
     */
    public static Mat toMat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0, b = 0; i < pixels.length; i++, b += 4) {
            int color = pixels[i];
            bytes[b] = (byte) (color >> 16);
            bytes[b + 1] = (byte) (color >> 8);
            bytes[b + 2] = (byte) color;
            bytes[b + 3] = (byte) (color >>> 24);
        }

        Mat mat = new Mat(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
        return mat;
    }

    /**
     * Copies an 8-bit Mat with 1 (gray), 3 (RGB) or 4 (RGBA) channels into a new ARGB_8888 bitmap.
     */
    public static Bitmap toBitmap(Mat mat) {
        Mat rgba = new Mat();
        switch (mat.channels()) {
            case 1:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
                break;
            case 3:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
                break;
            default:
                mat.copyTo(rgba);
                break;
        }
        if (rgba.depth() != CvType.CV_8U) {
            rgba.convertTo(rgba, CvType.CV_8U);
        }

        int width = rgba.cols();
        int height = rgba.rows();
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        rgba.release();

        int[] pixels = new int[width * height];
        for (int i = 0, b = 0; i < pixels.length; i++, b += 4) {
            pixels[i] = ((bytes[b + 3] & 0xFF) << 24)
                    | ((bytes[b] & 0xFF) << 16)
                    | ((bytes[b + 1] & 0xFF) << 8)
                    | (bytes[b + 2] & 0xFF);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Maps the quadrilateral given by its corners (top-left, top-right, bottom-left, bottom-right,
     * in bitmap pixels) onto an upright rectangle. The output takes the longer of each pair of
     * opposite edges as its width and height.
     */
    public static Bitmap warpPerspective(Bitmap bitmap, List<Point> corners) {
        Point tl = corners.get(0);
        Point tr = corners.get(1);
        Point bl = corners.get(2);
        Point br = corners.get(3);

        double width = Math.max(distance(tl, tr), distance(bl, br));
        double height = Math.max(distance(tl, bl), distance(tr, br));
        int outWidth = Math.max(1, (int) Math.round(width));
        int outHeight = Math.max(1, (int) Math.round(height));

        MatOfPoint2f src = new MatOfPoint2f(tl, tr, bl, br);
        MatOfPoint2f dst = new MatOfPoint2f(
                new Point(0, 0),
                new Point(outWidth, 0),
                new Point(0, outHeight),
                new Point(outWidth, outHeight));
        Mat transform = Imgproc.getPerspectiveTransform(src, dst);

        Mat input = toMat(bitmap);
        Mat output = new Mat();
        Imgproc.warpPerspective(input, output, transform, new Size(outWidth, outHeight), Imgproc.INTER_LINEAR);
        Bitmap result = toBitmap(output);

        src.release();
        dst.release();
        transform.release();
        input.release();
        output.release();
        return result;
    }

    private static double distance(Point p, Point q) {
        return Math.hypot(p.x - q.x, p.y - q.y);
    }
}
