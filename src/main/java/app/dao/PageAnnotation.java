/*
 * Holds one signature placed on a page: its stroke paths, stroke colour and width, and the
 * rectangle it occupies within a width-by-height source area, along with offsets, scales and a
 * URI. drawSignature rasterises the strokes at half the source size, crops the rectangle out,
 * scales the crop by the proportions held in a SignatureData and draws it onto a page canvas.
 * getScaledRect maps the rectangle into another size, and getCornerPoints lists its corners from
 * that mapping. The nested converters turn the rectangle into a plain string and the stroke list
 * into JSON, and back again, for storage.
 */
package app.dao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.bottommenu.DeviceUtils;
import app.signature.SignatureData;
import app.signature.SignatureStroke;
import app.signature.SignatureStrokeAdapter;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import org.opencv.core.Point;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Page annotation that holds the stroke paths of a signature
 */
public final class PageAnnotation {

    @Expose
    private int pageNumber;
    @Expose
    private int signatureIndex;
    @Expose
    private int offsetX;
    @Expose
    private int offsetY;
    @Expose
    private int sourceWidth;
    @Expose
    private float scaleY;
    @Expose
    private ArrayList<SignatureStroke> paths = new ArrayList<>();
    @Expose
    private int strokeWidth;
    @Expose
    private int color;

    /**
     * Signature bounds in the coordinate space set by width and height; drawSignature and
     * getCornerPoints require it to be set before they run.
     */
    @Expose
    private Rect rect;
    /**
     * Unlike the other fields this one carries no Expose mark, so a Gson instance that excludes
     * unmarked fields leaves it out.
     */
    private int pageIndex;
    @Expose
    private int height;
    @Expose
    private int width;
    @Expose
    private Uri uri;
    @Expose
    private float scaleX;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setSignatureIndex(int signatureIndex) {
        this.signatureIndex = signatureIndex;
    }

    public void setPaths(ArrayList<SignatureStroke> signatureStrokeList) {
        this.paths = signatureStrokeList;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public PageAnnotation() {
        // Defaults come from the app's context, so the app component must be available before any
        // annotation is built: a 2 dp stroke converted to pixels and a colour taken from
        // resources.
        this.strokeWidth = DeviceUtils.dpToPx(2, App.getAppComponent().getContext());
        this.color = ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_414141_newDesign);
    }

    /**
     * Draw this annotation's signature strokes onto a page canvas
     * @param signatureData Position and size of the signature on the page
     * @param canvas The canvas on which to draw the signature
     * @param pageWidth Page width
     * @param pageHeight Page height
     */
    public void drawSignature(
            SignatureData signatureData,
            Canvas canvas,
            int pageWidth,
            int pageHeight
    ) {
        // obtain this annotation's signature rectangle
        Intrinsics.checkNotNull(rect);
        // The rect is scaled to half the stored size to match the half-size bitmap below; for
        // width 400, height 200 and rect (40, 20, 240, 120) this gives (20, 10, 120, 60), so the
        // crop starts at (20, 10) and is 100 by 50.
        Rect signatureRect = getScaledRect(width / 2, height / 2);

        // Create the array of corner points
        List<Point> signatureCorners = new ArrayList<>();
        // Corners go top-left, top-right, bottom-left, bottom-right; the crop below reads index 0
        // for its origin, 1 for its right edge and 2 for its bottom edge, so this order must stay.
        signatureCorners.add( new Point( signatureRect.left, signatureRect.top) );
        signatureCorners.add( new Point( signatureRect.right, signatureRect.top) );
        signatureCorners.add( new Point( signatureRect.left, signatureRect.bottom) );
        signatureCorners.add( new Point( signatureRect.right, signatureRect.bottom) );

        // Create a bitmap containing the original vector path and draw it
        // into this bitmap
        int scaledContentWidth = this.width/2;
        // Integer halving truncates, so a width of 301 gives 150; a width or height under 2 gives
        // 0, which Bitmap.createBitmap rejects.
        int scaledContentHeight = this.height/2;
        Bitmap contentBitmap = Bitmap.createBitmap(scaledContentWidth, scaledContentHeight, Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(contentBitmap);
        for (SignatureStroke stroke : paths) {
            stroke.paint.setColor(this.color);
            // Every stroke's paint is overwritten with this annotation's colour and half its
            // stroke width, which keeps line weight in step with the halved canvas.
            stroke.paint.setStrokeWidth((float)this.strokeWidth / 2);
            contentCanvas.drawPath( stroke.toPath(scaledContentWidth, scaledContentHeight), stroke.paint);
        }

        // Crop the content from the scaled vector path bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(
                contentBitmap,
                (int)((Point) signatureCorners.get(0)).x - (1 * 0),
                (int)((Point) signatureCorners.get(0)).y - (1 * 0),
                (int)(((Point) signatureCorners.get(1)).x - ((Point) signatureCorners.get(0)).x) + (1 * 0),
                (int)(((Point) signatureCorners.get(2)).y - ((Point) signatureCorners.get(0)).y) + (1 * 0)
        );
        contentBitmap.recycle();

        // Ratios of the signature's current size to its original size; a width of 100 over an
        // original of 400 gives 0.25.
        float xScale = (float)signatureData.getWidth() / signatureData.getOriginalWidth();
        float yScale = (float)signatureData.getHeight() / signatureData.getOriginalHeight();

        // scale the cropped signature relative to the page size and draw it at its page position
        int w, h;
        float x, y;
        // The crop is stretched to those ratios of the page, not of its own size: an xScale of
        // 0.25 on an 800-pixel-wide page gives w = 200.
        w = (int) (xScale * pageWidth);
        h = (int) (yScale * pageHeight);
        // getX and getY are multiplied by the page size, so they act as fractions of it: an x of
        // 0.1 on an 800-pixel page puts the left edge at 80.
        x = signatureData.getX() * (float) pageWidth;
        y = signatureData.getY() * (float) pageHeight;
        Intrinsics.checkNotNull(croppedBitmap);
        Bitmap scaledCroppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, w, h, true);

        canvas.drawBitmap(
                scaledCroppedBitmap,
                x,
                y,
                null
        );
    }

    public Rect getRect() {
        return rect;
    }

    public int getColor() { return color; }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Uri getUri() {
        return uri;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getSignatureIndex() {
        return signatureIndex;
    }

    public ArrayList<SignatureStroke> getPaths() {
        return paths;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Get the rect scaled to a new size.
     * The rect's dimensions are taken as proportional to this signature's rect.
     * @param width The width to which to scale
     * @param height The height to which to scale
     * @return the new rect
     */
    public Rect getScaledRect(int width, int height) {
        // Each edge is divided by the stored width or height and multiplied by the target, so left
        // 50 with stored width 200 and target 100 gives 25. All four edges are truncated toward
        // zero, and the stored width and height must be non-zero.
        float left = (float)rect.left / this.width * width;
        float top = (float)rect.top / this.height * height;
        int right = (int)((float)rect.right / this.width * width);
        int bottom = (int)((float)rect.bottom / this.height * height);

        return new Rect(
                (int)left,
                (int)top,
                right,
                bottom
        );
    }

    /**
     * Get the four corner points for this signature's rect
     * @param width The width to which to scale
     * @param height The height to which to scale
     * @return the corner points
     */
    public List<Point> getCornerPoints(int width, int height) {
        // Uses the same corner order as drawSignature (top-left, top-right, bottom-left,
        // bottom-right) but scales to the full given size rather than half of it.
        List<Point> signatureCorners = new ArrayList<>();
        Intrinsics.checkNotNull(rect);
        Rect signatureRect = getScaledRect(width, height);

        signatureCorners.add( new Point( signatureRect.left, signatureRect.top) );
        signatureCorners.add( new Point( signatureRect.right, signatureRect.top) );
        signatureCorners.add( new Point( signatureRect.left, signatureRect.bottom) );
        signatureCorners.add( new Point( signatureRect.right, signatureRect.bottom) );

        return signatureCorners;
    }

    public static final class RectStringConverter {
        public RectStringConverter() {
        }

        public final String toRectString(Rect rect) {
            Intrinsics.checkNotNullParameter(rect, "rect");
            // Writes the four edges separated by single spaces, so Rect(10, 20, 110, 70) becomes
            // "10 20 110 70", the form fromRectString reads back.
            return rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom;
        }

        public final Rect fromRectString(String rect) {
            Intrinsics.checkNotNullParameter(rect, "rect");
            // Splits on single spaces with no limit and parses the first four parts. Fewer than
            // four parts throws an index error, a non-integer part throws NumberFormatException,
            // and any extra parts are ignored.
            List srcRect = StringsKt.split(rect, new String[]{" "}, false, 0);
            return new Rect(Integer.parseInt((String)srcRect.get(0)),
                    Integer.parseInt((String)srcRect.get(1)),
                    Integer.parseInt((String)srcRect.get(2)),
                    Integer.parseInt((String)srcRect.get(3)));
        }
    }

    public static final class PointsJsonConverter {
        public PointsJsonConverter() {
        }

        public final ArrayList<SignatureStroke> fromJson(String jsonString) {
            // A null JSON string maps to a null list instead of an error.
            if (jsonString == null) {
                return null;
            } else {
                // The type token carries the generic element type so Gson builds an ArrayList of
                // SignatureStroke, with each element read by SignatureStrokeAdapter; a new Gson is
                // built on every call.
                Type type = (new PointsListTypeToken()).getType();
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(SignatureStroke.class, new SignatureStrokeAdapter());
                return (ArrayList<SignatureStroke>) builder.create().fromJson(jsonString, type);
            }
        }

        public final String toJson(ArrayList<SignatureStroke> points) {
            Intrinsics.checkNotNullParameter(points, "points");
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(SignatureStroke.class, new SignatureStrokeAdapter());
            // Writes through the same adapter as fromJson, so fromJson can read the output back.
            return builder.create().toJson(points);
        }
    }
}
