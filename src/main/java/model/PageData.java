package model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;

import com.dratavo.norvezo.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.signature.SignatureData;

/**
 * One page of a scan or of a saved document: a row of the pageData table (the documents database
 * and both scan databases share it). Two pages are the same page when they show the same image.
 */
public class PageData implements Cloneable {
    public static final int TYPE_SCAN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_IMPORTED = 2;

    public int id;
    public int signatureId;
    /** Position of the page in its document. */
    public int index;
    public boolean isCleanedUp;
    /** Signatures placed on the page; kept in the signatureData table, not in this row. */
    public List<SignatureData> signatures = new ArrayList<>();
    /** Edits made on the page screen since it was opened. */
    public List<Object> edits = new ArrayList<>();

    private final int type;
    private final Uri uri;
    private List<PointF> cropCorners;
    private int detectionWidth;
    private int detectionHeight;
    private boolean cornersByAutoDetection;
    private int rotation;
    private int newCameraFormatId;
    private int filterId;
    private String date;

    public PageData(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public int getType() { return type; }
    public Uri getUri() { return uri; }
    public Uri getImageUri() { return uri; }
    public Uri getImagePath() { return uri; }
    public Uri getImageSource() { return uri; }

    /** Only a camera scan's image file belongs to the app; gallery images stay where they are. */
    public boolean hasLocalFile() { return type == TYPE_SCAN; }

    public List<PointF> getCropCorners() { return cropCorners; }
    public void setCropCorners(List<PointF> corners) { this.cropCorners = corners; }

    /** The crop corners as OpenCV points, in the detection image's pixels; null when none are set. */
    public List<org.opencv.core.Point> getPoints() {
        if (cropCorners == null) return null;
        List<org.opencv.core.Point> points = new ArrayList<>();
        for (PointF p : cropCorners) points.add(new org.opencv.core.Point(p.x, p.y));
        return points;
    }
    public List<org.opencv.core.Point> getCorners() { return getPoints(); }
    public List<org.opencv.core.Point> getCropPoints() { return getPoints(); }

    public void setPoints(List<org.opencv.core.Point> points) {
        if (points == null) { cropCorners = null; return; }
        List<PointF> corners = new ArrayList<>();
        for (org.opencv.core.Point p : points) corners.add(new PointF((float) p.x, (float) p.y));
        cropCorners = corners;
    }

    public int getDetectionWidth() { return detectionWidth; }
    public void setDetectionWidth(int width) { this.detectionWidth = width; }
    public int getDetectionHeight() { return detectionHeight; }
    public void setDetectionHeight(int height) { this.detectionHeight = height; }
    public int getWidth() { return detectionWidth; }
    public void setWidth(int width) { this.detectionWidth = width; }
    public int getHeight() { return detectionHeight; }
    public void setHeight(int height) { this.detectionHeight = height; }
    public int getOutWidth() { return detectionWidth; }
    public int getOutHeight() { return detectionHeight; }
    public int getOriginalWidth() { return detectionWidth; }
    public int getOriginalHeight() { return detectionHeight; }
    public int getCropWidth() { return detectionWidth; }
    public int getCropHeight() { return detectionHeight; }

    public boolean getCornersByAutoDetection() { return cornersByAutoDetection; }
    public boolean isCornersByAutoDetection() { return cornersByAutoDetection; }
    public void setCornersByAutoDetection(boolean auto) { this.cornersByAutoDetection = auto; }
    public void setCropped(boolean cropped) { this.cornersByAutoDetection = cropped; }

    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }

    /** PageSize id of the page's format. */
    public int getNewCameraFormatId() { return newCameraFormatId; }
    public void setNewCameraFormatId(int id) { this.newCameraFormatId = id; }
    public int getFormat() { return newCameraFormatId; }
    public int getFormatIndex() { return newCameraFormatId; }
    public int getPageFormat() { return newCameraFormatId; }
    public int getPageSizeId() { return newCameraFormatId; }

    /** FilterRegistry id of the page's colour filter. */
    public int getFilterId() { return filterId; }
    public void setFilterId(int id) { this.filterId = id; }
    public int getFilter() { return filterId; }
    public int getFilterIndex() { return filterId; }

    /** Key of the document the page is saved in (its creation time in milliseconds), or null. */
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDocumentDate() { return date; }
    public void setDocumentDate(String date) { this.date = date; }
    public String getDocumentName() { return date; }
    public String getDocumentId() { return date; }

    public List<SignatureData> getSignatureDataList() { return signatures; }
    public void setSignatureDataList(List<SignatureData> list) { this.signatures = list; }

    /** Pixel size of the image behind uri, read from its header; (0, 0) when it can't be read. */
    public Point getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Context context = App.getAppComponent().getContext();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return new Point(0, 0);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    @Override
    public PageData clone() {
        try {
            PageData copy = (PageData) super.clone();
            copy.cropCorners = cropCorners == null ? null : new ArrayList<>(cropCorners);
            copy.signatures = new ArrayList<>(signatures);
            copy.edits = new ArrayList<>(edits);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageData)) return false;
        PageData other = (PageData) o;
        return type == other.type && Objects.equals(uri, other.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, uri);
    }

    /** Room converter of the uri column. */
    public static class UriConverter {
        public String fromUri(Uri uri) { return uri == null ? null : uri.toString(); }
        public Uri toUri(String value) { return value == null ? null : Uri.parse(value); }
    }

    /** Room converter of the cropCorners column: "x,y;x,y;..." */
    public static class CornersConverter {
        public String fromCorners(List<PointF> corners) {
            if (corners == null) return null;
            StringBuilder sb = new StringBuilder();
            for (PointF p : corners) {
                if (sb.length() > 0) sb.append(';');
                sb.append(p.x).append(',').append(p.y);
            }
            return sb.toString();
        }

        public List<PointF> toCorners(String value) {
            if (value == null) return null;
            List<PointF> corners = new ArrayList<>();
            if (value.isEmpty()) return corners;
            for (String point : value.split(";")) {
                String[] xy = point.split(",");
                corners.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            return corners;
        }
    }
}
