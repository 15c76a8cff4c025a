package app.transform;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the "cleaned" version of a page: the paper background (shadows, uneven light, tint) is
 * estimated and removed, so the background turns white and the writing stays.
 *
 * <p>The background is what remains of each channel after the dark strokes are closed over
 * (a small dilation) and the result is median-smoothed over blockSize pixels. Dividing by it evens
 * out the light; a level stretch then maps blackLevel and below to black and whiteLevel and above
 * to white.
 */
public class ForegroundExtractor {

    public enum Mode {
        /**
         * Gain compensation per colour channel: colours of the writing are kept.
         */
        GCMODE
    }

    /**
     * Size of the dilation that closes strokes before the background is smoothed.
     */
    private static final int STROKE_SIZE = 7;

    private final Mat src;
    private final int blockSize;
    private final int blackLevel;
    private final int whiteLevel;

    /**
     * @param src        8-bit image with 1, 3 or 4 (RGBA) channels; it is not changed
     * @param blockSize  odd size in pixels of the background smoothing window
     * @param blackLevel levelled values at or below this become 0
     * @param whiteLevel levelled values at or above this become 255
     */
    public ForegroundExtractor(Mat src, int blockSize, int blackLevel, int whiteLevel) {
        this.src = src;
        this.blockSize = blockSize;
        this.blackLevel = blackLevel;
        this.whiteLevel = whiteLevel;
    }

    /**
     * Returns a new Mat with the cleaned page, RGBA for colour input and single-channel for gray
     * input.
     */
    public Mat extract(Mode mode) {
        boolean rgba = src.channels() == 4;
        Mat image = new Mat();
        if (rgba) {
            Imgproc.cvtColor(src, image, Imgproc.COLOR_RGBA2RGB);
        } else {
            src.copyTo(image);
        }

        List<Mat> channels = new ArrayList<>();
        Core.split(image, channels);
        image.release();

        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(STROKE_SIZE, STROKE_SIZE));
        double gain = 255.0 / Math.max(1, whiteLevel - blackLevel);
        List<Mat> cleaned = new ArrayList<>(channels.size());
        for (Mat channel : channels) {
            Mat background = new Mat();
            Imgproc.dilate(channel, background, kernel);
            Imgproc.medianBlur(background, background, blockSize);

            Mat even = new Mat();
            Core.divide(channel, background, even, 255.0);
            even.convertTo(even, -1, gain, -blackLevel * gain);
            cleaned.add(even);

            background.release();
            channel.release();
        }
        kernel.release();

        Mat merged = new Mat();
        Core.merge(cleaned, merged);
        for (Mat channel : cleaned) {
            channel.release();
        }

        if (!rgba) {
            return merged;
        }
        Mat result = new Mat();
        Imgproc.cvtColor(merged, result, Imgproc.COLOR_RGB2RGBA);
        merged.release();
        return result;
    }
}
