package crop;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.scan.pages.FlowViewModel;
import app.vision.Detector;
import app.vision.QuadDetector;
import geometry.GeometryUtils;
import imaging.MatConverter;
import model.PageData;

/**
 * Crop state of one page of a flow. Points are in the pixels of the bitmap the screen shows and run
 * top-left, top-right, bottom-left, bottom-right; the page keeps them together with that bitmap's
 * size, so they can be scaled to any copy of the image.
 */
public class PageCropViewModel extends FlowViewModel {
    // Apart from the screen's intent extras, which the handle also holds.
    private static final String KEY_FLOW = "cropFlow";
    private static final String KEY_PAGE_INDEX = "cropPageIndex";
    private static final String KEY_POINTS = "cropPoints";

    private final SavedStateHandle savedState;
    private final MutableLiveData<List<Point>> detectedPoints = new MutableLiveData<>();
    private final MutableLiveData<CropState> cropState = new MutableLiveData<>();
    private final Detector detector = new QuadDetector();

    private int pageIndex;
    private Bitmap sourceBitmap;
    /** The page's crop when the screen opened, in bitmap pixels. */
    private List<Point> initialPoints = Collections.emptyList();
    private List<Point> currentPoints = Collections.emptyList();
    private boolean autoDetected;

    public PageCropViewModel(SavedStateHandle savedState) {
        super();
        this.savedState = savedState;
        if (savedState.contains(KEY_FLOW) && savedState.contains(KEY_PAGE_INDEX)) {
            setFlowIndex(savedState.get(KEY_FLOW));
            pageIndex = savedState.get(KEY_PAGE_INDEX);
        }
    }

    public void setFlow(int flow) {
        setFlowIndex(flow);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PageData getPage() {
        return getPageAt(pageIndex);
    }

    public LiveData<List<Point>> detectedPoints() {
        return detectedPoints;
    }

    public LiveData<CropState> cropState() {
        return cropState;
    }

    /**
     * Keeps the flow, the page and the points shown, for a screen rebuilt after its process ended.
     */
    public void saveState() {
        savedState.set(KEY_FLOW, flowIndex);
        savedState.set(KEY_PAGE_INDEX, pageIndex);
        float[] xy = new float[currentPoints.size() * 2];
        for (int i = 0; i < currentPoints.size(); i++) {
            xy[2 * i] = (float) currentPoints.get(i).x;
            xy[2 * i + 1] = (float) currentPoints.get(i).y;
        }
        savedState.set(KEY_POINTS, xy);
    }

    /**
     * Takes the loaded page image and shows the page's crop on it: its stored corners scaled from
     * the size they were found on, or the whole image when it has none.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        PageData page = getPage();
        List<Point> pagePoints = page == null ? null : page.getCropPoints();
        if (pagePoints != null && pagePoints.size() == 4 && page.getOriginalWidth() > 0) {
            initialPoints = GeometryUtils.scalePoints(pagePoints, bitmap.getWidth() / (float) page.getOriginalWidth());
        } else {
            initialPoints = fullImage();
        }
        float[] saved = savedState.get(KEY_POINTS);
        if (saved != null && saved.length == 8) {
            List<Point> points = new ArrayList<>(4);
            for (int i = 0; i < 8; i += 2) {
                points.add(new Point(saved[i], saved[i + 1]));
            }
            showPoints(points);
        } else {
            showPoints(initialPoints);
        }
    }

    /**
     * Points moved by the user; the view already shows them.
     */
    public void updatePoints(List<Point> points) {
        currentPoints = new ArrayList<>(points);
        autoDetected = false;
        updateCropState();
    }

    /**
     * Looks for the page outline on the image. When none is found the list is empty, which hides
     * the outline.
     */
    public void autoDetect() {
        if (sourceBitmap == null) {
            return;
        }
        Mat image = MatConverter.toMat(sourceBitmap);
        List<Point> found = detector.detect(image);
        image.release();
        showPoints(found == null ? Collections.<Point>emptyList() : found);
        autoDetected = !currentPoints.isEmpty();
    }

    /**
     * Goes back to the whole image.
     */
    public void resetCrop() {
        if (sourceBitmap == null) {
            return;
        }
        showPoints(fullImage());
        autoDetected = false;
    }

    /**
     * Stores the four corners and the bitmap size they belong to in the page, then publishes the
     * flow, which saves it.
     */
    public void commitCrop() {
        PageData page = getPage();
        if (page == null || sourceBitmap == null || currentPoints.size() != 4) {
            return;
        }
        page.setPoints(new ArrayList<>(currentPoints));
        page.setWidth(sourceBitmap.getWidth());
        page.setHeight(sourceBitmap.getHeight());
        page.setCornersByAutoDetection(autoDetected);
        commit();
    }

    private void showPoints(List<Point> points) {
        currentPoints = new ArrayList<>(points);
        detectedPoints.setValue(new ArrayList<>(points));
        updateCropState();
    }

    /**
     * Apply is enabled once the corners differ from the page's; the action offers auto detection
     * while the whole image is selected and a reset otherwise.
     */
    private void updateCropState() {
        boolean changed = currentPoints.size() == 4 && !currentPoints.equals(initialPoints);
        cropState.setValue(new CropState(changed, sourceBitmap != null, currentPoints.equals(fullImage())));
    }

    private List<Point> fullImage() {
        if (sourceBitmap == null) {
            return Collections.emptyList();
        }
        double w = sourceBitmap.getWidth();
        double h = sourceBitmap.getHeight();
        return Arrays.asList(new Point(0, 0), new Point(w, 0), new Point(0, h), new Point(w, h));
    }
}
