/*
 * Finds a page's corner points in an image, optionally guided by page size and orientation.
 */
package app.vision;

import java.util.List;

import app.settings.PageSize;

import org.opencv.core.Mat;

import org.opencv.core.Point;

public interface Detector {

  List<Point> detect(Mat image);

  List<Point> detectWithMode(Mat image, PageSize size, boolean landscape);

}
