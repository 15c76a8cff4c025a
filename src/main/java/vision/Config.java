package vision;

import org.opencv.core.CvType;

/**
 * Settings shared by the page detectors.
 */
public class Config {

    /**
     * Type of the single-channel 8-bit work Mats (gray, blurred and edge images).
     */
    public static int matType = CvType.CV_8UC1;
}
