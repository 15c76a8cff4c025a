/*
 * Holds one placed signature as plain mutable fields, with many accessors that are aliases reading
 * or writing the same field, so a value set under one name shows up under all the others. The
 * constructor fills every field except the id, position and placed page id, which start as null, 0
 * and 0 until set. clone gives a field-by-field copy, and equals and hashCode define equality by
 * the stored values.
 */
package app.signature;

import android.net.Uri;

import java.util.Objects;

/**
 * One signature placed on a page: a row of the signatureData table. Its position is kept as
 * fractions of the page (absoluteX/absoluteY), its size in pixels of the view it was placed in.
 */
public class SignatureData implements Cloneable {
    /**
     * Null until set through setSignatureDataId, setKey or setDataId, which all write this one
     * field; it takes part in equals and hashCode.
     */
    private String signatureDataId;
    /**
     * Read through getAbsoluteX, getX, getXRatio and getRelativeX alike; as a page fraction, 0.5
     * puts the signature halfway across the page.
     */
    private float absoluteX;
    private float absoluteY;
    private Uri uri;
    private int width;
    private int height;
    /**
     * getBoundsWidth and getOriginalWidth also return this view size, not the signature's own
     * width held in width.
     */
    private int viewWidth;
    private int viewHeight;
    private int pageDataId;
    private int signatureId;
    /**
     * The getCenterX and setCenterX pair read and write this same field, as the Y pair does for
     * touchY.
     */
    private float touchX;
    private float touchY;
    private int polygonViewId;
    /**
     * Stays 0 until set; getPageIndex and setPageIndex reach the same field.
     */
    private int position;
    /**
     * Only written: nothing here reads it, and equals and hashCode leave it out, so two objects
     * differing only in this field are equal.
     */
    private int placedPageId;

    public SignatureData(float absoluteX, float absoluteY, Uri uri, int width, int height, int viewWidth,
                         int viewHeight, int pageDataId, int signatureId, float touchX, float touchY,
                         int polygonViewId) {
        this.absoluteX = absoluteX;
        this.absoluteY = absoluteY;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.pageDataId = pageDataId;
        this.signatureId = signatureId;
        this.touchX = touchX;
        this.touchY = touchY;
        this.polygonViewId = polygonViewId;
    }

    public String getSignatureDataId() { return signatureDataId; }
    public void setSignatureDataId(String id) { this.signatureDataId = id; }
    public void setKey(String key) { this.signatureDataId = key; }
    public String getDataId() { return signatureDataId; }
    public void setDataId(String id) { this.signatureDataId = id; }

    public float getAbsoluteX() { return absoluteX; }
    public float getAbsoluteY() { return absoluteY; }
    public float getX() { return absoluteX; }
    public float getY() { return absoluteY; }
    public float getXRatio() { return absoluteX; }
    public float getYRatio() { return absoluteY; }
    public void setXRatio(float x) { this.absoluteX = x; }
    public void setYRatio(float y) { this.absoluteY = y; }
    public float getRelativeX() { return absoluteX; }
    public void setRelativeX(float x) { this.absoluteX = x; }
    public float getRelativeY() { return absoluteY; }
    public void setRelativeY(float y) { this.absoluteY = y; }

    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public int getViewWidth() { return viewWidth; }
    public int getViewHeight() { return viewHeight; }
    public int getBoundsWidth() { return viewWidth; }
    public int getBoundsHeight() { return viewHeight; }
    public void setBoundsWidth(int width) { this.viewWidth = width; }
    public void setBoundsHeight(int height) { this.viewHeight = height; }
    public int getOriginalWidth() { return viewWidth; }
    public int getOriginalHeight() { return viewHeight; }

    public int getPageDataId() { return pageDataId; }
    public void setPageDataId(int id) { this.pageDataId = id; }
    public void setPageId(int id) { this.pageDataId = id; }
    public int getPageId() { return pageDataId; }
    /**
     * Also writes pageDataId, so a page number and a page data id share one field and overwrite
     * each other.
     */
    public void setPageNumber(int id) { this.pageDataId = id; }

    public int getSignatureId() { return signatureId; }
    public void setSignatureId(int id) { this.signatureId = id; }
    /**
     * Writes signatureId, the same field setSignatureId sets.
     */
    public void setDrawingPageNumber(int id) { this.signatureId = id; }

    public float getTouchX() { return touchX; }
    public float getTouchY() { return touchY; }
    public float getCenterX() { return touchX; }
    public float getCenterY() { return touchY; }
    public void setCenterX(float x) { this.touchX = x; }
    public void setCenterY(float y) { this.touchY = y; }

    public int getPolygonViewId() { return polygonViewId; }
    public void setViewId(int id) { this.polygonViewId = id; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getPageIndex() { return position; }
    public void setPageIndex(int position) { this.position = position; }

    public void setPlacedPageId(int id) { this.placedPageId = id; }

    @Override
    public SignatureData clone() {
        try {
            // Shallow copy: the numbers are copied and the clone shares the same Uri object as the
            // original.
            return (SignatureData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable, so the checked exception
            // becomes an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SignatureData)) return false;
        SignatureData s = (SignatureData) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the boxed Float equality that Objects.hash uses.
        return Float.compare(absoluteX, s.absoluteX) == 0 && Float.compare(absoluteY, s.absoluteY) == 0
                && width == s.width && height == s.height && viewWidth == s.viewWidth
                && viewHeight == s.viewHeight && pageDataId == s.pageDataId && signatureId == s.signatureId
                && Float.compare(touchX, s.touchX) == 0 && Float.compare(touchY, s.touchY) == 0
                && polygonViewId == s.polygonViewId && position == s.position
                && Objects.equals(signatureDataId, s.signatureDataId) && Objects.equals(uri, s.uri);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields compared in equals, so equal objects always get equal
        // hashes. Changing any of these fields while the object is in a HashSet or is a HashMap
        // key leaves it in the wrong bucket, where it can no longer be found.
        return Objects.hash(signatureDataId, absoluteX, absoluteY, uri, width, height, pageDataId, signatureId);
    }
}
