package app.vision;

import java.util.List;

import app.settings.PageSize;

import org.opencv.core.Mat;

import vision.Point2;

public interface Detector {

  List<Point2> detect(Mat image);

  /**
   * Takes a page size and orientation and, like detect, returns corner points.
   */
  List<Point2> detectWithMode(Mat image, PageSize size, boolean landscape);

}
