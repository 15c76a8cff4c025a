/*
 * Shows one placed signature inside a FrameLayout: setSignature renders the drawing's strokes into
 * a small bitmap, adds a child image for touches, and four corner handles plus an orange outline
 * mark the frame while selected. Two touch listeners share the corner PointF fields and offset:
 * dragging the image moves offset, which onDraw copies to the image and then shifts the corners
 * by, while dragging a handle resizes the frame at a fixed aspect ratio and reports the corners to
 * pointsListener, which rescales the bitmap. On each lift the center is recomputed, the move
 * listener gets getSignatureData and the edit/delete popup is placed beside the frame.
 * setSignature must run before the first draw or touch, and the move and selected listeners must
 * be set before a drag starts, since they are called without null checks.
 */
package app.signature;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.bottommenu.DeviceUtils;
import app.dao.PageAnnotation;
import app.dialog.StyleableIds;
import app.util.FileUtils;
import app.zoom.ZoomState;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.crop.view.EditablePolygonView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.collections.CollectionsKt;
import org.opencv.core.Point;

/**
 * View that shows a placed signature with its selection frame, corner handles and edit popup.
 */
public class SignatureView extends FrameLayout {

    /**
     * Half of 8 dp in pixels, computed once from the application context when the class loads; if
     * dpToPx gives 24, integer division makes it 12. It is the inset that keeps corners and the
     * frame away from the view edges.
     */
    public static final int HANDLE_HALF_SIZE = DeviceUtils.dpToPx(8, App.getAppComponent().getContext()) / 2;
    private CornerHandle bottomLeftHandle;
    private CornerHandle bottomRightHandle;
    /**
     * Center of the signature in view coordinates, refreshed at each drag end and in moveTo, and
     * passed out through getSignatureData.
     */
    private float centerX;
    private float centerY;
    private CornerHandle topLeftHandle;
    private CornerHandle topRightHandle;
    /**
     * Small bitmap cropped to the stroke bounds in setSignature; scaledBitmap starts as an
     * immutable copy of it.
     */
    private Bitmap displayBitmap;
    private SignatureEditDeleteView popupView;
    private PageAnnotation drawing;
    /**
     * The bitmap onDraw paints and getSignatureData saves; resizeImage replaces it with
     * sourceBitmap scaled to the current frame size.
     */
    private Bitmap scaledBitmap;
    /**
     * Full-size rendering from renderShape; each resize scales from it rather than from the
     * previous scaledBitmap, so repeated resizes do not compound.
     */
    private Bitmap sourceBitmap;
    private SignatureImage signatureImage;
    /**
     * Smallest gap isAtEdge allows between opposite corners; setSignature sets it to the initial
     * bitmap size, so a handle move leaving the frame no wider or taller than that is undone.
     */
    float toleranceX;
    float toleranceY;
    /**
     * Area given to setSignature; used to place and clamp the popup, by isInside and moveTo, and
     * as denominators for the position ratios.
     */
    private float boundsHeight;
    private float boundsWidth;
    private int maxWidth;
    private int maxHeight;
    /**
     * Initial bitmap size; handle drags use their ratio to keep the frame's aspect ratio fixed.
     */
    private int sourceHeight;
    private int sourceWidth;
    private int pageNumber;
    private int pageId;
    /**
     * Current scaledBitmap size, written into the signature data as width and height.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * One object, filled in place by getSignatureData and replaced by applyData.
     */
    private SignatureData signatureData;

    /**
     * Child view that receives the touches for moving the signature; its point is the shared
     * offset object, so writing through point moves where onDraw paints the bitmap.
     */
    public static class SignatureImage extends AppCompatImageView {
        protected static ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        public PointF point;

        public SignatureImage(Context context, Bitmap bitmap, PointF p) {
            super(context);
            setScaleType(ImageView.ScaleType.FIT_XY);
            point = p;
            setLayoutParams(defaultParams);
        }
    }

    /**
     * The same four PointF objects as the named corner fields, in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    protected PointF[] corners;
    protected Paint strokePaint;
    protected Path outlinePath;
    protected ValueAnimator[] moveAnimators;
    protected ValueAnimator[] scaleAnimators;
    protected ObjectAnimator alphaAnimator;
    /**
     * Frame corners in view coordinates; each CornerHandle holds one of these same objects, so
     * handle drags write straight into them.
     */
    protected PointF topLeftPoint = new PointF();
    protected PointF topRightPoint = new PointF();
    protected PointF bottomLeftPoint = new PointF();
    protected PointF bottomRightPoint = new PointF();
    /**
     * Top-left where the bitmap and image are drawn; it starts one handle half size from the
     * origin and is also the SignatureImage's point, so image drags move it directly.
     */
    private PointF offset = new PointF(HANDLE_HALF_SIZE, HANDLE_HALF_SIZE);
    /**
     * dragOrigin follows the corner handle being dragged, dragOriginCorner the signature image
     * being dragged; each is null while nothing of its kind is dragged
     */
    private PointF dragOrigin = null;
    private PointF dragOriginCorner = null;

    /**
     * Resizes the frame from a dragged corner; finger positions are raw screen coordinates divided
     * by the zoom so they match the unzoomed layout, e.g. a raw x of 400 at zoom 2 becomes 200.
     */
    private final View.OnTouchListener handleTouchListener = new OnTouchListener() {
        private PointF dragPoint;
        private float offsetX, offsetY;
        // Null until the first non-zero move of a gesture decides the leading axis.
        private Boolean verticalMove = null;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getRawX() / ZoomState.companion.getInstance().getZoom();
            float y = event.getRawY() / ZoomState.companion.getInstance().getZoom();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // dragOrigin is shared by all four handles, so a touch on another handle is
                    // refused while one drag is in progress.
                    if (dragOrigin != null) {
                        return false;
                    }
                    moveListener.start();
                    CornerHandle dragHandle = (CornerHandle) view;
                    dragPoint = dragHandle.point;
                    // The gap between finger and corner is kept so the corner does not jump to the
                    // finger.
                    offsetX = x - dragPoint.x;
                    offsetY = y - dragPoint.y;
                    dragOrigin = new PointF(dragPoint.x, dragPoint.y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The popup is hidden during the drag and shown again on lift.
                    removePopup();

                    float previousX = dragPoint.x;
                    float previousY = dragPoint.y;

                    // Distance the finger-driven corner would move since the last event.
                    float moveX = x - offsetX - previousX;
                    float moveY = y - offsetY - previousY;

                    if (moveX == 0 && moveY == 0) {
                        return true;
                    }

                    // The leading axis is fixed by the first non-zero move of a gesture and kept
                    // until ACTION_UP or ACTION_CANCEL resets it. When true, x follows the finger and y is derived
                    // from it.
                    if (verticalMove == null) {
                        // Ties go to x: a first move of (3, 3) sets it true.
                        verticalMove = (Math.abs(moveX) >= Math.abs(moveY));
                    }

                    // Top-left and bottom-right lie on one diagonal, so a growing x there grows y
                    // with the same sign; for the other two corners y moves opposite to x.
                    boolean isDiagonal = (view == topLeftHandle || view == bottomRightHandle);
                    if (verticalMove) {
                        dragPoint.x = x - offsetX;
                        // With a 200x100 source, moveX 10 on the bottom-right handle moves y by 10
                        // * 100 / 200 = 5, and on top-right by -5.
                        dragPoint.y += (isDiagonal ? moveX : -moveX) * ((float) sourceHeight / (float) sourceWidth);
                    } else {
                        // With a 200x100 source, moveY 10 on the top-left handle moves x by 10 *
                        // 200 / 100 = 20.
                        dragPoint.x += (isDiagonal ? moveY : -moveY) * ((float) sourceWidth / (float) sourceHeight);
                        dragPoint.y = y - offsetY;
                    }

                    // Pulls every corner back inside the view and reports whether any was outside.
                    boolean movedPoint = clampCorners((CornerHandle) view);
                    // Copies the dragged corner's coordinates to its two neighbours so the frame
                    // stays a rectangle.
                    syncCorner((CornerHandle) view);

                    // If the frame got too small or a corner hit the edge, the corner goes back to
                    // its previous position; the second clamp and sync restore its neighbours from
                    // it.
                    if (isAtEdge() || movedPoint) {
                        dragPoint.x = previousX;
                        dragPoint.y = previousY;
                        clampCorners((CornerHandle) view);
                        syncCorner((CornerHandle) view);
                    }
                    // Offset follows the top-left corner, so resizing from the top or left moves
                    // where the bitmap is drawn.
                    offset.x = topLeftHandle.point.x;
                    offset.y = topLeftHandle.point.y;
                    dragOrigin.x = dragPoint.x;
                    dragOrigin.y = dragPoint.y;
                    // The default listener rescales the bitmap to the new frame on the main
                    // thread.
                    if (pointsListener != null) {
                        pointsListener.onPointsChanged(getPoints());
                    }
                    // After an edge hit, a synthetic ACTION_UP at the view's screen position is
                    // dispatched through this FrameLayout and recycled, then start is called
                    // again.
                    if (movedPoint) {
                        int[] location = new int[2];
                        SignatureView.this.getLocationOnScreen(location);
                        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, location[0], location[1], 0);
                        dispatchTouchEvent(upEvent);
                        upEvent.recycle();
                        moveListener.start();
                    }
                    return true;

                // A gesture that a parent takes over ends with a cancel, which ends the drag too.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing both fields lets the next gesture choose its axis again and lets
                    // any handle start a drag.
                    verticalMove = null;
                    dragOrigin = null;
                    // Center is top-left plus half the bitmap minus a handle half size: top-left x
                    // 100, width 80 and half size 12 give 128.
                    centerX = topLeftPoint.x + scaledBitmap.getWidth() / 2f - HANDLE_HALF_SIZE;
                    centerY = topLeftPoint.y + scaledBitmap.getHeight() / 2f - HANDLE_HALF_SIZE;
                    // getSignatureData saves the bitmap again before the listener receives it.
                    moveListener.onFinish(getSignatureData());
                    showEditPopup();
                    break;

                default:
                    // Other actions are consumed without a redraw.
                    return true;
            }

            // Redraws so handles and outline follow the new corners.
            invalidate();
            return true;
        }
    };

    /**
     * Keeps the frame a rectangle: the dragged corner's x goes to the corner above or below it and
     * its y to the corner beside it, e.g. for index 0 (top-left) bottom-left takes its x and
     * top-right its y; the opposite corner is not touched.
     */
    private void syncCorner(CornerHandle view) {
        switch (view.index) {
            case 0:
                bottomLeftHandle.point.x = view.point.x;
                topRightHandle.point.y = view.point.y;
                break;
            case 1:
                bottomRightHandle.point.x = view.point.x;
                topLeftHandle.point.y = view.point.y;
                break;
            case 2:
                topLeftHandle.point.x = view.point.x;
                bottomRightHandle.point.y = view.point.y;
                break;
            case 3:
                topRightHandle.point.x = view.point.x;
                bottomLeftHandle.point.y = view.point.y;
                break;
        }
    }

    /**
     * Clamps the corners into the view.
     *
     * @return true when a corner was out of bounds
     */
    private boolean clampCorners(CornerHandle view) {
        boolean edge = false;

        List<PointF> corners = CollectionsKt.listOf(new PointF[]{topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint});
        // These locals shadow the fields of the same name; in a 500-pixel-wide view without
        // padding and half size 12, x is held to 12..488.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight() - HANDLE_HALF_SIZE;
        int maxHeight = getHeight() - getPaddingTop() - getPaddingBottom() - HANDLE_HALF_SIZE;

        // All four corners are checked, not only the dragged one.
        for (PointF corner : corners) {
            if (corner.x < HANDLE_HALF_SIZE) {
                corner.x = HANDLE_HALF_SIZE;
                edge = true;
            }
            if (corner.x > maxWidth) {
                corner.x = maxWidth;
                edge = true;
            }
            if (corner.y < HANDLE_HALF_SIZE) {
                corner.y = HANDLE_HALF_SIZE;
                edge = true;
            }
            if (corner.y > maxHeight) {
                corner.y = maxHeight;
                edge = true;
            }
        }
        return edge;
    }

    /**
     * True when a corner came closer to its neighbours than the tolerance.
     */
    private boolean isAtEdge() {
        // Each corner is compared with its horizontal and vertical neighbours, returning on the
        // first gap at or below the tolerance: with tolerance 80, top-left x 100 and top-right x
        // 170 give 100 >= 90, so true.
        CornerHandle[] cornerViews = {topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle};
        float tolX = toleranceX;
        float tolY = toleranceY;
        for (CornerHandle view : CollectionsKt.listOf(cornerViews)) {
            if (view == topLeftHandle
                    && (topLeftPoint.x >= topRightPoint.x - tolX
                    || topLeftPoint.y >= bottomLeftPoint.y - tolY)) {
                return true;
            } else if (view == topRightHandle
                    && (topRightPoint.x <= topLeftPoint.x + tolX
                    || topRightPoint.y >= bottomRightPoint.y - tolY)) {
                return true;
            } else if (view == bottomLeftHandle
                    && (bottomLeftPoint.x >= bottomRightPoint.x - tolX
                    || bottomLeftPoint.y <= topLeftPoint.y + tolY)) {
                return true;
            } else if (view == bottomRightHandle
                    && (bottomRightPoint.x <= bottomLeftPoint.x + tolX
                    || bottomRightPoint.y <= topRightPoint.y + tolY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the dragged point and the corners inside the view.
     */
    private void clampPoint(PointF point) {
        // Limits the dragged top-left so the whole frame fits: in a 500-wide view with a 120-wide
        // frame and half size 12, x stays within 12..368.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int signatureWidth = (int) (topRightPoint.x - topLeftPoint.x);
        int signatureHeight = (int) (bottomLeftPoint.y - topLeftPoint.y);
        if (point.x < HANDLE_HALF_SIZE) {
            point.x = HANDLE_HALF_SIZE;
        }
        if (point.y < HANDLE_HALF_SIZE) {
            point.y = HANDLE_HALF_SIZE;
        }
        int rightLimit = width - signatureWidth;
        if (point.x > rightLimit - HANDLE_HALF_SIZE) {
            point.x = rightLimit - HANDLE_HALF_SIZE;
        }
        int bottomLimit = height - signatureHeight;
        if (point.y > bottomLimit - HANDLE_HALF_SIZE) {
            point.y = bottomLimit - HANDLE_HALF_SIZE;
        }
        // The corners still hold their positions from before this move, since onDraw shifts them
        // afterwards; this loop only bounds them to the padded view.
        for (PointF corner : CollectionsKt.listOf(new PointF[]{topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint})) {
            if (corner.x < 0) {
                corner.x = 0;
            }
            if (corner.x > width) {
                corner.x = width;
            }
            if (corner.y < 0) {
                corner.y = 0;
            }
            if (corner.y > height) {
                corner.y = height;
            }
        }
    }

    /**
     * Made by setupPointsListener in initViews; after setOnPointsChangedListener replaces it,
     * handle drags and applyData no longer rescale the bitmap here.
     */
    private EditablePolygonView.OnPointsChangedListener pointsListener;

    private void setupPointsListener() {
        pointsListener = new EditablePolygonView.OnPointsChangedListener() {
            @Override
            public void onPointsChanged(List<Point> points) {
                // Points come in getPoints order, so 1 minus 0 is the top edge length and 2 minus
                // 0 the left edge length, truncated to ints.
                int width = (int) Math.abs(points.get(1).x - points.get(0).x);
                int height = (int) Math.abs(points.get(2).y - points.get(0).y);
                // Bitmap.createScaledBitmap needs positive sizes, so a collapsed frame is skipped.
                if (width > 0 && height > 0) {
                    // Posted to the main looper so the layout change runs on the UI thread after
                    // the current event.
                    new Handler(Looper.getMainLooper()).post(() -> resizeImage(height, width));
                }
            }

            // Resizes the image view and rebuilds scaledBitmap at the frame size from
            // sourceBitmap.
            private void resizeImage(int height, int width) {
                ViewGroup.LayoutParams params = signatureImage.getLayoutParams();
                params.height = height;
                params.width = width;
                signatureImage.setLayoutParams(params);
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
                bitmapHeight = scaledBitmap.getHeight();
                bitmapWidth = scaledBitmap.getWidth();
                invalidate();
            }
        };
    }

    /**
     * Renders the strokes at the drawing's own size, then crops to the rectangle from
     * getCornerPoints, clamped at the origin and capped at maxWidth and maxHeight: corners
     * (10,20), (110,20), (10,80) give a 100x60 crop at (10,20).
     */
    private void renderShape(PageAnnotation signatureDraw) {
        int bitmapWidth = signatureDraw.getWidth();
        int bitmapHeight = signatureDraw.getHeight();
        sourceBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        List<SignatureStroke> strokes = signatureDraw.getPaths();
        for (SignatureStroke path : strokes) {
            // Color and width are set on each stroke's own paint, so they stay there afterwards;
            // setSignature sets them again for its smaller bitmap.
            path.paint.setColor(signatureDraw.getColor());
            path.paint.setStrokeWidth(signatureDraw.getStrokeWidth());
            canvas.drawPath(path.toPath(bitmapWidth, bitmapHeight), path.paint);
        }
        List<Point> points = signatureDraw.getCornerPoints(bitmapWidth, bitmapHeight);
        int left = Math.max((int) points.get(0).x, 0);
        int top = Math.max((int) points.get(0).y, 0);
        int width = Math.min((int) (points.get(1).x - points.get(0).x), this.maxWidth);
        int height = Math.min((int) (points.get(2).y - points.get(0).y), this.maxHeight);
        // Bitmap.createBitmap throws if the crop rectangle runs past the rendered bitmap.
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, left, top, width, height);
    }

    /**
     * Drawable for selection handle
     */
    private int handleDrawable;

    /**
     * point is one of the view's corner objects, shared with it; index 0 to 3 names top-left,
     * top-right, bottom-left, bottom-right for syncCorner.
     */
    public static class CornerHandle extends AppCompatImageView {
        protected static ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        protected PointF point;
        public int index;

        public CornerHandle(Context context, int handleDrawable, PointF point, int index) {
            super(context);
            this.point = point;
            this.index = index;
            setImageResource(handleDrawable);
            setLayoutParams(defaultParams);
        }
    }

    /**
     * Half the width of a selection handle
     */
    private float handleOffset = 0;

    /**
     * When true, onDraw draws the outline and positions the handles.
     */
    private boolean selected;

    /**
     * Creates the four handles once, bound to the corner points, and attaches any that has no
     * parent, setting the touch listener at each attach; a repeat call with all attached does
     * nothing.
     */
    private void addCornerHandles() {
        if (topLeftHandle == null) {
            Context context = getContext();
            topLeftHandle = new CornerHandle(context, handleDrawable, topLeftPoint, 0);
            topRightHandle = new CornerHandle(context, handleDrawable, topRightPoint, 1);
            bottomLeftHandle = new CornerHandle(context, handleDrawable, bottomLeftPoint, 2);
            bottomRightHandle = new CornerHandle(context, handleDrawable, bottomRightPoint, 3);
        }
        CornerHandle[] handles = {topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle};
        for (View handle : CollectionsKt.listOf(handles)) {
            if (handle.getParent() == null) {
                addView(handle);
                handle.setOnTouchListener(handleTouchListener);
            }
        }
    }

    public SignatureView(Context context) {
        super(context);
        setWillNotDraw(false);

        // Reads index 1 of the attribute set, falling back to the built-in corner drawable.
        TypedArray attributes = context.obtainStyledAttributes(StyleableIds.signatureViewAttrs);
        handleDrawable = attributes.getResourceId(1, R.drawable.sign_frame_corner);
        attributes.recycle();

        initViews();

        // Zeroed data so getSignatureData has an object to fill before applyData replaces it.
        signatureData = new SignatureData(0, 0, null, 0, 0, 0, 0, 0, 0, 0f, 0f, 0);
    }

    private SignatureActionListener selectedListener;

    private MoveListener moveListener;

    private EditDeleteListener editDeleteListener;

    /**
     * Moves the whole signature: writing dragPoint moves offset, and onDraw then shifts the
     * corners by the same amount because moved is set.
     */
    private final OnTouchListener imageTouchListener = new OnTouchListener() {
        private PointF dragPoint;
        private float offsetX, offsetY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getRawX() / ZoomState.companion.getInstance().getZoom();
            float y = event.getRawY() / ZoomState.companion.getInstance().getZoom();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Refuses a second drag while one is in progress, as the handle listener does.
                    if (dragOriginCorner != null) {
                        return false;
                    }

                    moveListener.start();
                    SignatureImage dragHandle = (SignatureImage) view;
                    dragPoint = dragHandle.point;
                    offsetX = x - dragPoint.x;
                    offsetY = y - dragPoint.y;
                    dragOriginCorner = new PointF(dragPoint.x, dragPoint.y);
                    // A touch on the image selects it, adding handles and the popup and calling
                    // the selected listener.
                    setIsSelected(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    removePopup();

                    // New top-left follows the finger minus the gap recorded on down.
                    dragPoint.x = x - offsetX;
                    dragPoint.y = y - offsetY;

                    // Tells the next onDraw to move the corners to the new offset.
                    moved = true;
                    clampPoint(dragPoint);
                    dragOriginCorner.x = dragPoint.x;
                    dragOriginCorner.y = dragPoint.y;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragOriginCorner = null;
                    centerX = topLeftPoint.x + scaledBitmap.getWidth() / 2f - HANDLE_HALF_SIZE;
                    centerY = topLeftPoint.y + scaledBitmap.getHeight() / 2f - HANDLE_HALF_SIZE;
                    moveListener.onFinish(getSignatureData());
                    showEditPopup();
                    break;

                default:
                    return true;
            }

            invalidate();
            return true;
        }
    };

    /**
     * Updates the key of the signature data from its current values.
     */
    public void updateSignatureKey() {
        SignatureData data = getSignatureData();
        signatureData.setKey(data.getUri().toString() + data.getCenterX() + data.getCenterY());
    }

    /**
     * Runs from the constructor and again from onFinishInflate; a second run replaces the paint,
     * path, animators and points listener, including one set through setOnPointsChangedListener.
     */
    protected void initViews() {

        corners = new PointF[]{topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint};
        outlinePath = new Path();
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0f, 1f}).setDuration(50);
        scaleAnimators = new ValueAnimator[4];
        moveAnimators = new ValueAnimator[4];
        initPaint();

        // selected is false on the first run, so handles are normally added later by
        // setIsSelected.
        if (selected) {
            addCornerHandles();
        }
        setupPointsListener();
    }

    /**
     * Places the popup centred over the frame and above it, or below when the space above is less
     * than its height plus 10 pixels, then clamps it to the bounds and points its arrow at the
     * frame.
     */
    public void showEditPopup() {

        float width = getResources().getDimension(R.dimen.signature_edit_popup_width);
        float height = getResources().getDimension(R.dimen.signature_edit_popup_height);
        float arrowWidth = getResources().getDimension(R.dimen.signature_edit_arrow_width);

        float x = (topLeftPoint.x + topRightPoint.x) / 2 - width / 2;
        float y;

        boolean upsideDown;
        // With popup height 60 and top 40, 40 - 60 - 10 is negative, so the popup goes 10 pixels
        // under the bottom edge.
        if (topLeftPoint.y - height - 10 < 0) {
            y = bottomLeftPoint.y + 10;
            upsideDown = true;
        } else {
            y = topLeftPoint.y - height - 10;
            upsideDown = false;
        }

        // If it still does not fit vertically, it goes to half the bounds height.
        if (y < 0 || y > boundsHeight - height - 10) {
            y = boundsHeight / 2;
        }

        // Created once and reused; removePopup only detaches it.
        if (popupView == null) {
            popupView = new SignatureEditDeleteView(getContext());
            LayoutParams params = new LayoutParams(
                    (int) width,
                    (int) height);
            popupView.setLayoutParams(params);
        }

        if (popupView.getParent() == null) {
            addView(popupView);
        }

        // The pivot anchors the zoom scale below; when clamped at a side, it moves to a quarter or
        // three quarters of the width.
        popupView.setPivotX(width / 2);
        final float arrowAlignWidth = width / 2;
        if (x < 0) {
            x = 0;
            popupView.setPivotX(width / 4);
        }
        if (x + width > boundsWidth) {
            x = boundsWidth - width;
            popupView.setPivotX(width * 3 / 4);
        }
        if (upsideDown) {
            popupView.setPivotY(0);
        } else {
            popupView.setPivotY(height);
        }

        final float arrowAlignX;
        // Arrow position inside the popup, aimed at the frame center: popup x 0 width 200 and
        // frame 150..250 give 50 + 100 + 50 = 200; frame 10..60 gives 100 - 40 - 25 = 35.
        if (topLeftPoint.x > x + width / 2) {
            arrowAlignX = (topLeftPoint.x - (x + width / 2))
                    + arrowAlignWidth + ((topRightPoint.x - topLeftPoint.x) / 2);
        } else if (topRightPoint.x < x + width / 2) {
            arrowAlignX = arrowAlignWidth - ((x + width / 2) - topRightPoint.x)
                    - ((topRightPoint.x - topLeftPoint.x) / 2);
        } else {
            arrowAlignX = arrowAlignWidth;
        }

        // Scaling by 1 / zoom keeps the popup the same size on screen at any zoom.
        popupView.setScaleX(1 / ZoomState.companion.getInstance().getZoom());
        popupView.setScaleY(1 / ZoomState.companion.getInstance().getZoom());
        popupView.setX(x);
        popupView.setY(y);

        final ImageView popupImage = popupView.findViewById(R.id.image);
        final ImageView popupImageUp = popupView.findViewById(R.id.imageUp);
        popupImage.setVisibility(upsideDown ? View.GONE : View.VISIBLE);
        popupImageUp.setVisibility(upsideDown ? View.VISIBLE : View.GONE);
        // Posted so the position is set after layout; half the arrow width is taken off to centre
        // the arrow.
        popupImage.post(() -> alignPopupX(popupImage, arrowAlignX - (arrowWidth / 2)));
        popupImageUp.post(() -> alignArrowX(popupImageUp, arrowAlignX - (arrowWidth / 2)));

        // Click listeners are set again on each call.
        popupView.findViewById(R.id.signatureEdit).setOnClickListener(this::onEditClick);
        popupView.findViewById(R.id.signatureDelete).setOnClickListener(this::onDeleteClick);
    }

    private static void alignPopupX(ImageView popupImage, float arrowAlignX) {
        popupImage.setX(arrowAlignX);
    }

    private static void alignArrowX(ImageView popupImageUp, float arrowAlignX) {
        popupImageUp.setX(arrowAlignX);
    }


    protected void initPaint() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DeviceUtils.dpToPx(1, getContext()));
        strokePaint.setColor(getResources().getColor(R.color.color_ff9000));
    }

    /**
     * Inclusive test against 0..boundsWidth and 0..boundsHeight.
     */
    public boolean isInside(float x, float y) {
        if (x < 0) {
            return false;
        }
        if (x > boundsWidth) {
            return false;
        }
        if (y < 0) {
            return false;
        }
        if (y > boundsHeight) {
            return false;
        }

        return true;
    }

    /**
     * Called on every move event; the popup object is kept for showEditPopup to reuse.
     */
    public void removePopup() {
        removeView(popupView);
    }

    /**
     * Creates the signature image from the drawing and sets its touch listener.
     *
     * @param signatureDraw the drawing to show
     * @param width         the largest width of the full size bitmap
     * @param height        the largest height of the full size bitmap
     * @param boundsWidth   the width of the area the signature is placed in
     * @param boundsHeight  the height of the area the signature is placed in
     * @param zoomWidth     an eighth of it is the width of the shown bitmap
     */
    public void setSignature(PageAnnotation signatureDraw,
                             int width, int height,
                             float boundsWidth, float boundsHeight,
                             int pageId, int pageNumber,
                             SignatureData signatureData,
                             int zoomWidth, int zoomHeight) {
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
        this.drawing = signatureDraw;
        maxHeight = height;
        maxWidth = width;
        this.pageNumber = pageNumber;
        this.pageId = pageId;
        // Display width is an eighth of zoomWidth and height keeps the drawing's ratio: zoomWidth
        // 1600 and a 400x200 drawing give 200x100.
        int bitmapWidth = (int) (zoomWidth * 0.125f);
        int bitmapHeight = (int) (bitmapWidth * ((float) signatureDraw.getHeight() / (float) signatureDraw.getWidth()));
        // renderShape runs first, so the full-size bitmap gets the full stroke width before the
        // paints are changed below.
        renderShape(signatureDraw);
        displayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(displayBitmap);
        List<SignatureStroke> strokes = signatureDraw.getPaths();
        for (SignatureStroke path : strokes) {
            path.paint.setColor(signatureDraw.getColor());
            // Stroke width is divided by 7 for the smaller bitmap; the stroke paints keep this
            // width afterwards.
            path.paint.setStrokeWidth((float) signatureDraw.getStrokeWidth() / 7);
            canvas.drawPath(path.toPath(bitmapWidth, bitmapHeight), path.paint);
        }
        // Same crop as renderShape, but capped by the display size.
        List<Point> points = signatureDraw.getCornerPoints(bitmapWidth, bitmapHeight);
        int left = Math.max((int) points.get(0).x, 0);
        int top = Math.max((int) points.get(0).y, 0);
        int cropWidth = Math.min((int) (points.get(1).x - points.get(0).x), bitmapWidth);
        int cropHeight = Math.min((int) (points.get(2).y - points.get(0).y), bitmapHeight);
        displayBitmap = Bitmap.createBitmap(displayBitmap, left, top, cropWidth, cropHeight);
        // The image's point is offset, so moving the image moves the bitmap.
        signatureImage = new SignatureImage(getContext(), displayBitmap, offset);
        signatureImage.getLayoutParams().width = displayBitmap.getWidth();
        signatureImage.getLayoutParams().height = displayBitmap.getHeight();
        addView(signatureImage);

        // Corners start at the origin spanning the bitmap, while offset starts at the handle half
        // size.
        topLeftPoint.x = 0;
        topLeftPoint.y = 0;
        topRightPoint.x = displayBitmap.getWidth();
        topRightPoint.y = 0;
        bottomLeftPoint.x = 0;
        bottomLeftPoint.y = displayBitmap.getHeight();
        bottomRightPoint.x = displayBitmap.getWidth();
        bottomRightPoint.y = displayBitmap.getHeight();
        signatureImage.setOnTouchListener(imageTouchListener);

        Bitmap bitmap = displayBitmap;
        scaledBitmap = bitmap.copy(bitmap.getConfig(), false);

        this.bitmapHeight = scaledBitmap.getHeight();
        this.bitmapWidth = scaledBitmap.getWidth();
        // Tolerance and source size come from the initial bitmap and are not changed by later
        // resizes.
        toleranceX = scaledBitmap.getWidth();
        toleranceY = scaledBitmap.getHeight();
        sourceHeight = scaledBitmap.getHeight();
        sourceWidth = scaledBitmap.getWidth();

        invalidate();
    }

    /**
     * Moves the signature to the coordinates.
     *
     * @param x        Horizontal coordinate
     * @param y        Vertical coordinate
     * @param centered Whether the signature is centred on the coordinates. If this is false the
     *                 signature starts one handle half size before the coordinates
     */
    public void moveTo(final float x, final float y, boolean centered) {

        float newLeft = x - (centered ? scaledBitmap.getWidth() / 2f : HANDLE_HALF_SIZE);
        float newTop = y - (centered ? scaledBitmap.getHeight() / 2f : HANDLE_HALF_SIZE);
        // Below the half size the edge snaps to 0; with boundsWidth 500, width 100 and half size
        // 12, a left above 388 becomes 376.
        if (newLeft < HANDLE_HALF_SIZE) {
            newLeft = 0;
        }
        if (newLeft > boundsWidth - scaledBitmap.getWidth() - HANDLE_HALF_SIZE) {
            newLeft = boundsWidth - scaledBitmap.getWidth() - HANDLE_HALF_SIZE * 2;
        }
        if (newTop < HANDLE_HALF_SIZE) {
            newTop = 0;
        }
        if (newTop > boundsHeight - scaledBitmap.getHeight() - HANDLE_HALF_SIZE) {
            newTop = boundsHeight - scaledBitmap.getHeight() - HANDLE_HALF_SIZE * 2;
        }
        // Center is taken from newLeft before the centered branch adds a half size to the corners.
        centerX = newLeft + scaledBitmap.getWidth() / 2f;
        centerY = newTop + scaledBitmap.getHeight() / 2f;
        if (centered) {
            topLeftPoint.x = newLeft + HANDLE_HALF_SIZE;
            topLeftPoint.y = newTop + HANDLE_HALF_SIZE;
            topRightPoint.x = newLeft + scaledBitmap.getWidth() + HANDLE_HALF_SIZE;
            topRightPoint.y = newTop + HANDLE_HALF_SIZE;
            bottomLeftPoint.x = newLeft + HANDLE_HALF_SIZE;
            bottomLeftPoint.y = newTop + scaledBitmap.getHeight() + HANDLE_HALF_SIZE;
            bottomRightPoint.x = newLeft + scaledBitmap.getWidth() + HANDLE_HALF_SIZE;
            bottomRightPoint.y = newTop + scaledBitmap.getHeight() + HANDLE_HALF_SIZE;
        } else {
            topLeftPoint.x = newLeft;
            topLeftPoint.y = newTop;
            topRightPoint.x = newLeft + scaledBitmap.getWidth();
            topRightPoint.y = newTop;
            bottomLeftPoint.x = newLeft;
            bottomLeftPoint.y = newTop + scaledBitmap.getHeight();
            bottomRightPoint.x = newLeft + scaledBitmap.getWidth();
            bottomRightPoint.y = newTop + scaledBitmap.getHeight();
        }
        // The image is drawn at offset, so offset takes the frame's new top-left corner.
        offset.x = topLeftPoint.x;
        offset.y = topLeftPoint.y;
    }

    public void applyData(SignatureData newData, int zoomWidth, int zoomHeight) {
        signatureData = newData;

        // With no points listener nothing is restored, though signatureData is already replaced.
        if (pointsListener != null) {
            // Width keeps its fraction of the stored bounds: width 100 of bounds 500 is 0.2, so
            // zoomWidth 1000 gives 200.
            float scaleX = (float) newData.getWidth() / (float) newData.getBoundsWidth();
            float width = (float) zoomWidth * scaleX;

            float scaleY = (float) newData.getHeight() / (float) newData.getBoundsHeight();
            float height = (float) zoomHeight * scaleY;

            // Stored ratios are offset over bounds, so multiplying by the new size gives the
            // top-left in that space.
            topLeftPoint.x = newData.getXRatio() * zoomWidth;
            topLeftPoint.y = newData.getYRatio() * zoomHeight;

            topRightPoint.x = topLeftPoint.x + width;
            topRightPoint.y = topLeftPoint.y;

            bottomLeftPoint.x = topLeftPoint.x;
            bottomLeftPoint.y = topLeftPoint.y + height;

            bottomRightPoint.x = topLeftPoint.x + width;
            bottomRightPoint.y = topLeftPoint.y + height;

            offset.x = topLeftPoint.x;
            offset.y = topLeftPoint.y;

            // Rescales the bitmap to the restored frame.
            pointsListener.onPointsChanged(getPoints());
        }
    }

    public boolean getIsSelected() {
        return selected;
    }

    /**
     * Returns new copies in the fixed order top-left, top-right, bottom-left, bottom-right,
     * matching the handle indexes.
     */
    public List<Point> getPoints() {
        return new ArrayList<>(
                Arrays.asList(new Point(topLeftPoint.x, topLeftPoint.y),
                        new Point(topRightPoint.x, topRightPoint.y),
                        new Point(bottomLeftPoint.x, bottomLeftPoint.y),
                        new Point(bottomRightPoint.x, bottomRightPoint.y)));
    }

    /**
     * Each call saves scaledBitmap through FileUtils.saveBitmap under a name built from the
     * current time and writes the results into the one signatureData object, so every caller gets
     * the same instance.
     */
    public SignatureData getSignatureData() {
        // Position is stored as offset over bounds: offset x 100 in a 500-wide area gives 0.2.
        float widthRatio = offset.x / boundsWidth;
        float heightRatio = offset.y / boundsHeight;
        String fileName = String.format("scan_%s", String.valueOf(System.currentTimeMillis()));
        Uri signatureUri = FileUtils.saveBitmap(scaledBitmap, fileName, getContext());
        signatureData.setXRatio(widthRatio);
        signatureData.setYRatio(heightRatio);
        signatureData.setUri(signatureUri);
        signatureData.setWidth(bitmapWidth);
        signatureData.setHeight(bitmapHeight);
        signatureData.setBoundsWidth((int) boundsWidth);
        signatureData.setBoundsHeight((int) boundsHeight);
        signatureData.setPlacedPageId(pageId);
        // drawing is set by setSignature, which must have run first.
        signatureData.setDrawingPageNumber(drawing.getPageNumber());
        signatureData.setCenterX(centerX);
        signatureData.setCenterY(centerY);
        signatureData.setViewId(getId());
        signatureData.setPageNumber(pageNumber);
        return signatureData;
    }

    private boolean moved;

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The image view sits at offset so touches land on the drawn bitmap.
        signatureImage.setX(offset.x);
        signatureImage.setY(offset.y);

        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, offset.x, offset.y, null);
        }

        // After an image drag, every corner moves by offset minus top-left; moved is cleared so
        // the shift happens once per drag event.
        if (moved) {
            moved = false;
            float moveX = offset.x - topLeftPoint.x;
            float moveY = offset.y - topLeftPoint.y;
            topLeftPoint.x += moveX;
            topLeftPoint.y += moveY;
            topRightPoint.x += moveX;
            topRightPoint.y += moveY;
            bottomLeftPoint.x += moveX;
            bottomLeftPoint.y += moveY;
            bottomRightPoint.x += moveX;
            bottomRightPoint.y += moveY;
        }

        if (selected) {
            outlinePath.reset();
            outlinePath.moveTo(topLeftPoint.x + left, topLeftPoint.y + top);
            outlinePath.lineTo(topRightPoint.x + left, topRightPoint.y + top);
            outlinePath.lineTo(bottomRightPoint.x + left, bottomRightPoint.y + top);
            outlinePath.lineTo(bottomLeftPoint.x + left, bottomLeftPoint.y + top);
            outlinePath.lineTo(topLeftPoint.x + left, topLeftPoint.y + top);
            outlinePath.close();
            canvas.drawPath(outlinePath, strokePaint);
        }

        if (selected) {
            // Handle width is only known after layout, so it is measured on the first selected
            // draw that sees a non-zero width.
            if (handleOffset == 0) {
                handleOffset = topLeftHandle.getWidth() / 2f;
            }
            // Each handle is centred on its corner.
            topLeftHandle.setX(topLeftPoint.x - handleOffset + left);
            topLeftHandle.setY(topLeftPoint.y - handleOffset + top);
            topRightHandle.setX(topRightPoint.x - handleOffset + left);
            topRightHandle.setY(topRightPoint.y - handleOffset + top);
            bottomLeftHandle.setX(bottomLeftPoint.x - handleOffset + left);
            bottomLeftHandle.setY(bottomLeftPoint.y - handleOffset + top);
            bottomRightHandle.setX(bottomRightPoint.x - handleOffset + left);
            bottomRightHandle.setY(bottomRightPoint.y - handleOffset + top);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs initViews again after inflation.
        initViews();
    }

    public void setEditDeleteListener(EditDeleteListener editDeleteListener) {
        this.editDeleteListener = editDeleteListener;
    }

    /**
     * Deselecting removes handles and popup; selecting adds them and tells the selected listener,
     * casting the parent to a FrameLayout.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
        if (!selected) {
            removeCornerHandles();
            removePopup();
            invalidate();
        } else {
            addCornerHandles();
            showEditPopup();
            selectedListener.onSignatureAction((FrameLayout) getParent(), getId());
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnPointsChangedListener(EditablePolygonView.OnPointsChangedListener pointsListener) {
        this.pointsListener = pointsListener;
    }

    /**
     * Removes all four handles.
     */
    private void removeCornerHandles() {
        CornerHandle[] handles = {topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle};
        for (View handle : CollectionsKt.listOf(handles)) {
            removeView(handle);
        }
    }

    public void setSignatureSelectedListener(SignatureActionListener signatureListener) {
        this.selectedListener = signatureListener;
    }

    /**
     * Edit and delete pass freshly saved data, this view and the parent cast to a FrameLayout.
     */
    private void onEditClick(View v) {
        editDeleteListener.onEdit(getSignatureData(), SignatureView.this, (FrameLayout) getParent());
    }

    private void onDeleteClick(View v) {
        editDeleteListener.onDelete(getSignatureData(), SignatureView.this, (FrameLayout) getParent());
    }

    /**
     * start is called when a drag begins and again after an edge-stopped handle drag; onFinish is
     * called on lift or cancel.
     */
    public interface MoveListener {
        void start();

        void onFinish(SignatureData data);
    }

    public interface EditDeleteListener {
        void onEdit(SignatureData data, SignatureView signatureView, FrameLayout container);

        void onDelete(SignatureData data, SignatureView signatureView, FrameLayout container);
    }

}
