package geometry;

import android.graphics.PointF;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Corner-point helpers for page outlines. Corner lists run top-left, top-right, bottom-left,
 * bottom-right.
 */
public class GeometryUtils {

    /**
     * A page outline must cover at least this share of the searched image.
     */
    private static final double MIN_AREA_RATIO = 0.05;

    /**
     * Returns new points with both coordinates multiplied by factor.
     */
    public static List<Point> scalePoints(List<Point> points, float factor) {
        List<Point> scaled = new ArrayList<>(points.size());
        for (Point point : points) {
            scaled.add(new Point(point.x * factor, point.y * factor));
        }
        return scaled;
    }

    /**
     * Orders four corners as top-left, top-right, bottom-left, bottom-right: the two with the
     * smaller y are the top ones, and each pair is ordered by x.
     */
    public static List<Point> sortCorners(List<Point> corners) {
        List<Point> sorted = new ArrayList<>(corners);
        Collections.sort(sorted, (p, q) -> Double.compare(p.y, q.y));
        List<Point> top = new ArrayList<>(sorted.subList(0, 2));
        List<Point> bottom = new ArrayList<>(sorted.subList(2, sorted.size()));
        Collections.sort(top, (p, q) -> Double.compare(p.x, q.x));
        Collections.sort(bottom, (p, q) -> Double.compare(p.x, q.x));

        List<Point> result = new ArrayList<>(top);
        result.addAll(bottom);
        return result;
    }

    /**
     * A candidate outline is kept when it is convex and its area lies between MIN_AREA_RATIO of
     * the image (pixelCount pixels) and the whole image.
     */
    public static boolean isValid(MatOfPoint quad, int pixelCount) {
        if (!Imgproc.isContourConvex(quad)) {
            return false;
        }
        double area = Imgproc.contourArea(quad);
        return area >= pixelCount * MIN_AREA_RATIO && area <= pixelCount;
    }

    /**
     * Maps corners found on a frame of the given size into the same frame rotated by -90 degrees
     * (as BitmapOps.rotate does): (x, y) becomes (y, width - x). The result is sorted again into
     * top-left, top-right, bottom-left, bottom-right.
     */
    public static List<Point> rotatePoints(List<Point> points, Size frameSize) {
        List<Point> rotated = new ArrayList<>(points.size());
        for (Point point : points) {
            rotated.add(new Point(point.y, frameSize.width - point.x));
        }
        return rotated.size() == 4 ? sortCorners(rotated) : rotated;
    }

    public static PointF midpoint(PointF p, PointF q) {
        return new PointF((p.x + q.x) / 2f, (p.y + q.y) / 2f);
    }
}
