/*
 * Locates a rectangular page in an OpenCV image and returns its four corners in the input's pixel
 * coordinates. Both entry points first shrink the image so its longer side is at most 320 px, then
 * convert it to gray and blur it. detect then pairs Hough lines and keeps the largest valid
 * quadrilateral, or returns null. detectWithMode, for sizes other than Standart, instead centres a
 * rectangle of the page's aspect ratio on the contour extent. scaleImage sets scale, workSize and
 * pixelCount, and preprocess sets the Canny thresholds, so both must run before either candidate
 * search; one instance therefore holds per-call state.
 */
package app.vision;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.settings.PageSize;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import Jama.Matrix;

import geometry.GeometryUtils;

import vision.Config;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class QuadDetector implements Detector {

  /**
   * Index pairs into the Hough line rows, filled and cleared within each findCandidates call.
   */
  private List<Integer[]> horizontalPairs = new ArrayList<Integer[]>();
  private List<Integer[]> verticalPairs = new ArrayList<Integer[]>();

  /**
   * Size of the scaled working image, set by scaleImage; it sizes the working Mats and bounds
   * corner points.
   */
  public Size workSize = new Size();
  /**
   * Input-to-working factor; results are mapped back with its inverse.
   */
  public double scale;
  /**
   * Working image area, passed to GeometryUtils.isValid.
   */
  public int pixelCount;
  /**
   * Defaults only; preprocess overwrites both thresholds on every call.
   */
  private int lowThreshold = 75;
  private int highThreshold = 200;
  private int thresholdMargin = 20;
  /**
   * Hough angle resolution; the default π/720 rad is a quarter degree.
   */
  private double thetaStep;

  public QuadDetector() {
    this(Math.PI / 720.0);
  }

  public QuadDetector(double thetaStep) {
    this.thetaStep = thetaStep;
  }

  /**
   * Uses only the largest x and y over all outer contour points as the frame extent, then fits a
   * centred rectangle of the page's aspect ratio within 90% of each side. With no contours, maxX
   * and maxY stay 0 and all four points are the origin.
   */
  private List<Point> buildCandidates(Mat image, PageSize size, boolean land) {
    List<MatOfPoint> contours = new ArrayList<>();
    Mat heir = new Mat();
    Imgproc.findContours(image, contours, heir, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
    heir.release();
    Log.e("contours", "start");
    double maxX = 0;
    double maxY = 0;
    for (int i = 0; i < contours.size(); i++) {
      List<Point> contPoints = contours.get(i).toList();
      for (Point point : contPoints) {
        if (point.x > maxX) maxX = point.x;
        if (point.y > maxY) maxY = point.y;
      }
    }
    List<Point> result = new ArrayList<>();
    double dh = size.getHeight();
    double dw = size.getWidth();
    // In landscape, only non-document sizes swap width and height.
    if (land) {
      if (size.isNonDocument()) {
        dh = size.getWidth();
        dw = size.getHeight();
      }
    }

    // dh cancels, so cardH is about 0.9·maxY; e.g. maxY 300 with dw 2 and dh 3 gives cardH 270 and
    // cardW 180.
    double cardH = (maxY / dh) * 0.9f * dh;
    double cardW = (dw / dh) * cardH;

    if (cardH > maxY * 0.9) {
      cardH = maxY * 0.9;
      cardW = (dw / dh) * cardH;
    }

    // If the ratio makes the width too large, the width is capped and the height rescaled; e.g.
    // maxX 150 above gives cardW 135 and cardH 202.5.
    if (cardW > maxX * 0.9) {
      cardW = maxX * 0.9;
      cardH = (dh / dw) * cardW;
    }

    // Corners are added as top-left, top-right, bottom-left, bottom-right and mapped back by
    // 1/scale.
    double px1 = (maxX - cardW) / 2;
    double px2 = px1 + cardW;
    double py1 = (maxY - cardH) / 2;
    double py2 = py1 + cardH;
    result.add(new Point(px1, py1));
    result.add(new Point(px2, py1));
    result.add(new Point(px1, py2));
    result.add(new Point(px2, py2));
    return GeometryUtils.scalePoints(result, (float) (1.0 / scale));
  }

  /**
   * Folds theta above 3.14 back by 3.14, then accepts 0.4π to 0.6π (72° to 108°). In Hough normal
   * form, a normal near π/2 means a nearly horizontal line.
   */
  private boolean isNearHorizontal(double theta) {
    double alpha = Math.abs(theta);
    if (alpha > 3.14) alpha = alpha - 3.14d;
    return alpha > Math.PI * 0.4 && alpha < Math.PI * 0.6;
  }

  @Override
  public List<Point> detect(Mat image) {
    Mat scaledImage = scaleImage(image);
    Mat preprocessed = preprocess(scaledImage);
    List<Point> result = findCandidates(preprocessed);

    // an image at most 320 px long is not scaled: it is the caller's, and stays
    if (scaledImage != image) scaledImage.release();
    preprocessed.release();
    return result;
  }

  @Override
  public List<Point> detectWithMode(Mat image, PageSize size, boolean land) {
    Mat scaledImage = scaleImage(image);
    Mat preprocessed = preprocess(scaledImage);
    // Standart delegates to detect on the original image, which scales and preprocesses again;
    // other sizes use the contour-extent rectangle.
    List<Point> result = size.equals(PageSize.Standart) ? detect(image) : buildCandidates(preprocessed, size, land);
    if (scaledImage != image) scaledImage.release();
    preprocessed.release();

    return result;
  }

  /**
   * E.g. 1280×720 gives scale 0.25, a 320×180 work size and pixelCount 57600; images whose longer
   * side is at most 320 px keep scale 1 and are returned as is.
   */
  protected Mat scaleImage(Mat image) {
    int oW = image.width();
    int oH = image.height();
    int maxSize = oW > oH ? oW : oH;
    double targetMaxSize = 320;
    scale = maxSize <= targetMaxSize ? 1.0 : (double) targetMaxSize / (double) maxSize;
    workSize.width = oW * scale;
    workSize.height = oH * scale;
    pixelCount = (int) (workSize.width * workSize.height);
    if (scale == 1.0) return image;
    Mat scaledImage = new Mat(workSize, image.type());
    Imgproc.resize(image, scaledImage, workSize);
    return scaledImage;
  }

  /**
   * Builds quadrilaterals from Hough lines of the Canny edge map and returns the largest valid one
   * in input coordinates, or null when none survives.
   */
  protected List<Point> findCandidates(Mat image) {
    Mat canny = new Mat(workSize, Config.matType);
    Imgproc.Canny(image, canny, lowThreshold, highThreshold);
    Mat lines = new Mat();
    // Each row of lines holds (rho, theta); 70 votes are needed, and theta is searched from 0 to
    // 2π.
    Imgproc.HoughLines(canny, lines, 1, thetaStep, 70, 0, 0, 0, Math.PI * 2);
    // Two degrees in radians: horizontal pairs must agree in theta within this, vertical pairs
    // within nine times it (18°).
    double borderOffset = Math.PI / 180 * 2;
    int linesSize = lines.rows();
    // Each pair search stops after 101 pairs, the first count above 100.
    int limit = 100;
    int hCount = 0;
    horizontalPairs.clear();
    horizontalSearch:
    for (int i = 0; i < linesSize; i++) {
      double[] r1 = lines.get(i, 0);
      double rho = r1[0];
      double theta = r1[1];

      if (isNearHorizontal(theta)) {
        for (int j = i + 1; j < linesSize; j++) {
          double[] r2 = lines.get(j, 0);
          double rho2 = r2[0];
          double theta2 = r2[1];
          if (theta2 > theta - borderOffset && theta2 < theta + borderOffset) {
            // Only lines whose rho differs by more than 50 working pixels form a pair.
            if (rho2 < rho - 50 || rho2 > rho + 50) {
              if (isNearHorizontal(theta2)) {
                horizontalPairs.add(new Integer[]{i, j});
                hCount++;
                if (hCount > limit) {
                  break horizontalSearch;
                }
              }
            }
          }
        }
      }
    }

    int vCount = 0;
    verticalPairs.clear();
    verticalSearch:
    for (int i = 0; i < linesSize; i++) {
      double[] r1 = lines.get(i, 0);
      double rho = r1[0];
      double theta = r1[1];

      // Any theta that is not near horizontal counts as vertical, so diagonal lines land here too.
      if (!isNearHorizontal(theta)) {
        for (int j = i + 1; j < linesSize; j++) {
          double[] r2 = lines.get(j, 0);
          double rho2 = r2[0];
          double theta2 = r2[1];
          if (!isNearHorizontal(theta2)) {
            if (theta2 > theta - borderOffset * 9 && theta2 < theta + borderOffset * 9) {
              if (rho2 < rho - 50 || rho2 > rho + 50) {
                verticalPairs.add(new Integer[]{i, j});
                vCount++;
                if (vCount > limit) {
                  break verticalSearch;
                }
              }
            }
          }
        }
      }
    }

    // A horizontal and a vertical pair combine when some vertical theta, turned by ±π/2, lies
    // within 0.1π of some horizontal theta. Each entry lists two horizontal then two vertical line
    // indices.
    List<Integer[]> highlights = new ArrayList<>();
    for (int i = 0; i < hCount; i++) {
      for (int j = 0; j < vCount; j++) {
        int hIndex1 = horizontalPairs.get(i)[0];
        int hIndex2 = horizontalPairs.get(i)[1];
        double[] h1 = lines.get(hIndex1, 0);
        double[] h2 = lines.get(hIndex2, 0);
        double hTheta1 = h1[1];
        double hTheta2 = h2[1];

        int vIndex1 = verticalPairs.get(j)[0];
        int vIndex2 = verticalPairs.get(j)[1];
        double[] v1 = lines.get(vIndex1, 0);
        double[] v2 = lines.get(vIndex2, 0);
        double vTheta1 = v1[1];
        double vTheta2 = v2[1];

        double vTheta1plus = vTheta1 + Math.PI / 2.0;
        double vTheta1minus = vTheta1 - Math.PI / 2.0;
        double vTheta2plus = vTheta2 + Math.PI / 2.0;
        double vTheta2minus = vTheta2 - Math.PI / 2.0;

        double hTheta1from = hTheta1 - Math.PI * 0.1;
        double hTheta1to = hTheta1 + Math.PI * 0.1;
        double hTheta2from = hTheta2 - Math.PI * 0.1;
        double hTheta2to = hTheta2 + Math.PI * 0.1;

        boolean valid = (vTheta1plus > hTheta1from && vTheta1plus < hTheta1to)
            || (vTheta2plus > hTheta1from && vTheta2plus < hTheta1to)
            || (vTheta1plus > hTheta2from && vTheta1plus < hTheta2to)
            || (vTheta2plus > hTheta2from && vTheta2plus < hTheta2to)
            || (vTheta1minus > hTheta1from && vTheta1minus < hTheta1to)
            || (vTheta2minus > hTheta1from && vTheta2minus < hTheta1to)
            || (vTheta1minus > hTheta2from && vTheta1minus < hTheta2to)
            || (vTheta2minus > hTheta2from && vTheta2minus < hTheta2to);
        if (valid) {
          Integer[] valid4 = new Integer[]{hIndex1, hIndex2, vIndex1, vIndex2};
          highlights.add(valid4);
        }
      }
    }

    horizontalPairs.clear();
    verticalPairs.clear();

    List<List<Point>> candidates = new ArrayList<>();
    for (int hv = 0, hvSize = highlights.size(); hv < hvSize; hv++) {
      Integer[] highlight = highlights.get(hv);
      List<Point> contPoints = new ArrayList<>(4);
      boolean validate = true;
      for (int i = 0; i < 4; i++) {
        // each corner joins one horizontal line (index 0 or 1) with one vertical line (index 2 or 3)
        int fh = (i == 0 || i == 1) ? i : (i == 2 ? 0 : 1);
        int sh = (i == 0 || i == 1) ? 2 : (i == 2 ? 3 : 1);
        // fh and fh+sh give index pairs (0,2), (1,3), (0,3) and (1,2), so all four
        // horizontal-vertical crossings are computed.
        double h1t = lines.get(highlight[fh], 0)[1];
        double h2t = lines.get(highlight[fh + sh], 0)[1];
        double a = Math.cos(h1t);
        double b = Math.sin(h1t);
        double a1 = Math.cos(h2t);
        double b1 = Math.sin(h2t);
        double[][] matrix1 = new double[][]{{a, b}, {a1, b1}};

        double c = lines.get(highlight[fh], 0)[0];
        double c1 = lines.get(highlight[fh + sh], 0)[0];
        double[] matrixD0 = new double[]{c, c1};
        // intersection of the two lines given in (rho, theta) form
        Matrix m1 = new Matrix(matrix1);
        // Solves x·cosθ + y·sinθ = rho for both lines at once to get the crossing point.
        Matrix m2 = new Matrix(matrixD0, 2);
        Matrix res = m1.solve(m2);
        double px = res.get(0, 0);
        double py = res.get(1, 0);
        // One crossing outside the working image drops the whole candidate.
        if (px < 0 || py < 0 || px > workSize.width || py > workSize.height) {
          validate = false;
          break;
        }
        contPoints.add(new Point(px, py));
      }

      if (validate) {
        List<Point> rectPoints = GeometryUtils.sortCorners(contPoints);
        candidates.add(rectPoints);
      }
    }
    highlights.clear();

    int maxContour = -1;
    double maxSquare = 0;
    for (int i = 0; i < candidates.size(); i++) {
      List<Point> points = candidates.get(i);
      MatOfPoint matOfPoint;
      try {
        // Corners are read in order 0, 1, 3, 2 to trace the outline; a failure building the
        // polygon skips the candidate.
        matOfPoint = new MatOfPoint(
            points.get(0), points.get(1), points.get(3), points.get(2)
        );
      } catch (Exception ex) {
        continue;
      }

      // Only candidates passing isValid for this image area compete; the largest positive area
      // wins, and a tie keeps the earlier candidate.
      boolean valid = GeometryUtils.isValid(matOfPoint, pixelCount);
      if (valid) {
        double square = Imgproc.contourArea(matOfPoint);
        if (square > maxSquare) {
          maxSquare = square;
          maxContour = i;
        }
      }
      matOfPoint.release();
    }

    canny.release();
    lines.release();
    // Null when no candidate qualifies; otherwise the corners are scaled back by 1/scale.
    List<Point> result = maxContour >= 0 ? GeometryUtils.scalePoints(candidates.get(maxContour), (float) (1.0 / scale)) : null;
    return result;
  }

  /**
   * Converts RGBA to gray, derives the Canny thresholds from its mean and returns a 5×5 Gaussian
   * blur of the gray image.
   */
  protected Mat preprocess(Mat image) {
    Mat gray = new Mat(workSize, Config.matType);
    Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGBA2GRAY, 1);
    // edge thresholds follow the average brightness
    int averageValue = 255 - (int) Core.mean(gray).val[0] - 50;
    // Clamping to 20..235 keeps the low threshold at least 0 and the high one at most 255; e.g.
    // mean 100 gives 105 and thresholds 85 and 125, while mean 10 gives 195 and thresholds 175 and
    // 215.
    if (averageValue < thresholdMargin) averageValue = thresholdMargin;
    else if (averageValue > 255 - thresholdMargin) averageValue = 255 - thresholdMargin;

    lowThreshold = Math.max(0, averageValue - thresholdMargin);
    highThreshold = Math.min(255, averageValue + thresholdMargin);

    Mat preBlur = new Mat(workSize, Config.matType);
    Imgproc.GaussianBlur(gray, preBlur, new Size(5, 5), 0);
    gray.release();
    return preBlur;
  }
}
