/*
 * A quadrilateral crop editor laid over an image. Four corner handles and four edge handles hold
 * references to the same PointF objects as the polygon's corners, so dragging a handle moves the
 * corners directly. Each move is applied first and then undone from a snapshot if the shape stops
 * being convex, or, for an edge drag, if opposite edges come closer than 40 px. onDraw centres
 * every handle on its point, turns edge handles to their edge's slope and refreshes a magnifier
 * that slides out of the finger's way. When a drag ends, the listener receives the four corners.
 */
package com.dratavo.norvezo.activity.page.crop.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.StyleableIds;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.view.PolygonView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.imgproc.Imgproc;

import geometry.GeometryUtils;

import org.opencv.core.Point;
import org.opencv.core.MatOfPoint;

import magnifier.MagnifierView;

import collect.ArrayLists;

public class EditablePolygonView extends PolygonView {

    /**
     * Half the handle sizes, measured lazily in onDraw once the handles have a width; 0 means not
     * measured yet.
     */
    private float cornerHalfSize = 0;
    private float edgeHalfWidth = 0;
    private float edgeHalfHeight = 0;

    /**
     * The point given to the magnifier while a drag runs, or null when no handle is held; while it
     * is non-null, a touch on any other handle is declined.
     */
    private PointF touchedPoint = null;

    /**
     * Copy of the four corners taken before each move step, in the order topLeft, topRight,
     * bottomLeft, bottomRight, used to undo a rejected step.
     */
    private List<PointF> previousPoints;
    private OnPointsChangedListener pointsListener;

    private int magnifierSize;
    private int magnifierStrokeWidth;
    private float magnifierZoom;
    private int magnifierInset;
    private int cornerDrawableId;
    private int edgeDrawableId;

    private MagnifierView magnifier;
    private ObjectAnimator magnifierAnimator;

    private ImageView topLeftHandle;
    private ImageView topRightHandle;
    private ImageView bottomLeftHandle;
    private ImageView bottomRightHandle;

    private ImageView topEdgeHandle;
    private ImageView rightEdgeHandle;
    private ImageView bottomEdgeHandle;
    private ImageView leftEdgeHandle;

    public EditablePolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the magnifier and handle settings from XML attributes and falls back to built-in
        // values when one is absent, e.g. a 100 px magnifier size and zoom 1.6; both handle kinds
        // default to the corner drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.editablePolygonViewAttrs);
        magnifierSize = a.getDimensionPixelSize(R.styleable.EditablePolygonView_cropMagnifierSize, 100);
        magnifierStrokeWidth = a.getDimensionPixelSize(R.styleable.EditablePolygonView_cropBorderWidth, 3);
        magnifierZoom = a.getFloat(R.styleable.EditablePolygonView_cropMagnifierZoom, 1.6F);
        magnifierInset = a.getDimensionPixelSize(R.styleable.EditablePolygonView_cropDetailInset, 0);
        cornerDrawableId = a.getResourceId(R.styleable.EditablePolygonView_cropCornerDrawable, R.drawable.crop_pointer_corner);
        edgeDrawableId = a.getResourceId(R.styleable.EditablePolygonView_cropEdgeDrawable, R.drawable.crop_pointer_corner);
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    /**
     * Compares edge midpoints: true when the top edge's midpoint lies less than 40 px above the
     * bottom edge's, or the left edge's less than 40 px left of the right edge's. Example: top y
     * 100 and bottom y 130 give 140 > 130, so the shape counts as crossed.
     */
    private boolean isCrossed() {
        float topEdgeY = GeometryUtils.midpoint(topLeft, topRight).y;
        float bottomEdgeY = GeometryUtils.midpoint(bottomLeft, bottomRight).y;
        float leftEdgeX = GeometryUtils.midpoint(topLeft, bottomLeft).x;
        float rightEdgeX = GeometryUtils.midpoint(topRight, bottomRight).x;

        if (topEdgeY + 40 > bottomEdgeY) {
            return true;
        } else return leftEdgeX + 40 > rightEdgeX;
    }

    private boolean isValidQuad() {
        // The corners go in ring order (top left, top right, bottom right, bottom left), not the
        // list order used elsewhere, because isContourConvex needs the points in sequence around
        // the outline.
        final MatOfPoint quad = new MatOfPoint(
                new Point(topLeft.x, topLeft.y),
                new Point(topRight.x, topRight.y),
                new Point(bottomRight.x, bottomRight.y),
                new Point(bottomLeft.x, bottomLeft.y)
        );
        return Imgproc.isContourConvex(quad);
    }

    /**
     * Index order matches snapshotPoints: topLeft, topRight, bottomLeft, bottomRight.
     */
    private void restorePoints() {
        topLeft.x = previousPoints.get(0).x;
        topLeft.y = previousPoints.get(0).y;
        topRight.x = previousPoints.get(1).x;
        topRight.y = previousPoints.get(1).y;
        bottomLeft.x = previousPoints.get(2).x;
        bottomLeft.y = previousPoints.get(2).y;
        bottomRight.x = previousPoints.get(3).x;
        bottomRight.y = previousPoints.get(3).y;
    }

    /**
     * Limits every corner to the content area, from 0 to the width or height minus padding; corner
     * coordinates are relative to the padded content, not to the view.
     */
    private void clampPointsToView() {
        final List<PointF> points = ArrayLists.newArrayList(new PointF[]{topLeft, topRight, bottomLeft, bottomRight});
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (PointF point : points) {
            if (point.x < 0) {
                point.x = 0;
            }
            if (point.x > contentWidth) {
                point.x = contentWidth;
            }
            if (point.y < 0) {
                point.y = 0;
            }
            if (point.y > contentHeight) {
                point.y = contentHeight;
            }
        }
    }

    /**
     * Moves the magnifier away from the finger using a band of 2.5 × magnifierSize, e.g. 250 px
     * for a size of 100. A magnifier near the left, with the touch in the top-left square, is sent
     * to the right side. One near the right, with the touch in the top-right area, is sent to the
     * left padding. newX stays -1 when neither case applies, so nothing animates.
     */
    private void animateMagnifier(int duration) {
        // A slide already in progress is left to finish rather than being restarted.
        if (magnifierAnimator.isRunning()) {
            return;
        }
        final float detectToJoinPos = 2.5f * magnifierSize;
        float newX = -1;
        if (shouldMoveMagnifierRight(detectToJoinPos)) {
            if (magnifier.getWidth() == 0) { // for a 1st time
                // Before layout the magnifier reports width 0, so its width is estimated as 2 ×
                // size plus 2 × stroke, e.g. 2×100 + 2×3 = 206 px.
                final int magnifierWidth = 2 * magnifierSize + 2 * magnifierStrokeWidth;
                newX = getWidth() - magnifierWidth - getPaddingLeft() - getPaddingRight();
            } else {
                newX = getWidth() - magnifier.getWidth() - getPaddingLeft();
            }
        } else if (shouldMoveMagnifierLeft(detectToJoinPos)) {
            newX = getPaddingLeft();
        }
        if (newX >= 0) {
            magnifierAnimator.setFloatValues(magnifier.getX(), newX);
            magnifierAnimator.setDuration(duration);
            magnifierAnimator.start();
        }
    }

    /**
     * Makes copies of the corners because they are the live objects the handles edit; a list
     * holding the same references could not restore anything.
     */
    private void snapshotPoints() {
        final List<PointF> points = ArrayLists.newArrayList(new PointF[]{topLeft, topRight, bottomLeft, bottomRight});
        previousPoints = new ArrayList<>(points.size());
        for (PointF point : points) {
            previousPoints.add(new PointF(point.x, point.y));
        }
    }

    private void createMagnifier() {
        magnifier = new MagnifierView(getContext(), magnifierSize, magnifierZoom, magnifierStrokeWidth, magnifierInset);
        // The animator drives the magnifier's x property; animateMagnifier replaces its start and
        // end values before each run.
        magnifierAnimator = ObjectAnimator.ofFloat(magnifier, "x", 0, 0);
    }

    /**
     * Each corner handle wraps one corner and each edge handle wraps the two corners of its side,
     * so corners are shared between handles; each kind gets its own touch listener.
     */
    private void createHandles() {
        final Context context = getContext();
        topLeftHandle = new CornerHandleView(context, cornerDrawableId, topLeft);
        topRightHandle = new CornerHandleView(context, cornerDrawableId, topRight);
        bottomLeftHandle = new CornerHandleView(context, cornerDrawableId, bottomLeft);
        bottomRightHandle = new CornerHandleView(context, cornerDrawableId, bottomRight);

        topEdgeHandle = new EdgeHandleView(context, edgeDrawableId, topLeft, topRight, EdgeHandleView.ORIENTATION_HORIZONTAL);
        rightEdgeHandle = new EdgeHandleView(context, edgeDrawableId, topRight, bottomRight, EdgeHandleView.ORIENTATION_VERTICAL);
        bottomEdgeHandle = new EdgeHandleView(context, edgeDrawableId, bottomLeft, bottomRight, EdgeHandleView.ORIENTATION_HORIZONTAL);
        leftEdgeHandle = new EdgeHandleView(context, edgeDrawableId, topLeft, bottomLeft, EdgeHandleView.ORIENTATION_VERTICAL);

        for (ImageView handle : ArrayLists.newArrayList(new ImageView[]{topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle})) {
            addView(handle);
            handle.setOnTouchListener(cornerTouchListener);
        }
        for (ImageView handle : ArrayLists.newArrayList(new ImageView[]{topEdgeHandle, rightEdgeHandle, bottomEdgeHandle, leftEdgeHandle})) {
            addView(handle);
            handle.setOnTouchListener(edgeTouchListener);
        }
    }

    private boolean shouldMoveMagnifierRight(float edge) {
        // True when the magnifier's right edge lies left of the band and the touch falls within
        // the band from both the left and the top.
        return magnifier.getX() + magnifier.getWidth() < edge && touchedPoint.x < edge && touchedPoint.y < edge;
    }

    private boolean shouldMoveMagnifierLeft(float detectToJoinPos) {
        return magnifier.getX() > getWidth() - detectToJoinPos
                && touchedPoint.x > getWidth() - detectToJoinPos
                && touchedPoint.y < detectToJoinPos;
    }

    /**
     * Does nothing when no drag is running; otherwise it gives the magnifier the current corners
     * and touch point and may start a 200 ms slide.
     */
    protected void updateMagnifier() {
        if (touchedPoint == null) {
            return;
        }
        magnifier.setCorners(topLeft, topRight, bottomLeft, bottomRight);
        magnifier.setTouchPoint(touchedPoint);
        animateMagnifier(200);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Handles become child views here, while the magnifier is only added as a child during a
        // drag.
        createHandles();
        createMagnifier();
    }

    /**
     * Returns new copies in the order topLeft, topRight, bottomLeft, bottomRight.
     */
    public List<Point> getPoints() {
        return new ArrayList<>(Arrays.asList(
                new Point(topLeft.x, topLeft.y),
                new Point(topRight.x, topRight.y),
                new Point(bottomLeft.x, bottomLeft.y),
                new Point(bottomRight.x, bottomRight.y)
        ));
    }

    /**
     * Repositions the handles from the corner data on every redraw. Each handle's top-left is its
     * point minus half the handle size plus padding, which centres the handle over the point in
     * view coordinates. Example: a 40 px corner handle at point (100, 50) with 24 px padding goes
     * to (104, 54).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        // Measured on the first draw with a non-zero width, using integer division, so a 45 px
        // handle gives 22.
        if (cornerHalfSize == 0) {
            cornerHalfSize = topLeftHandle.getWidth() / 2;
        }

        topLeftHandle.setX(topLeft.x - cornerHalfSize + paddingLeft);
        topLeftHandle.setY(topLeft.y - cornerHalfSize + paddingTop);
        topRightHandle.setX(topRight.x - cornerHalfSize + paddingLeft);
        topRightHandle.setY(topRight.y - cornerHalfSize + paddingTop);
        bottomLeftHandle.setX(bottomLeft.x - cornerHalfSize + paddingLeft);
        bottomLeftHandle.setY(bottomLeft.y - cornerHalfSize + paddingTop);
        bottomRightHandle.setX(bottomRight.x - cornerHalfSize + paddingLeft);
        bottomRightHandle.setY(bottomRight.y - cornerHalfSize + paddingTop);

        if (edgeHalfWidth == 0) {
            // The top edge handle's size is used for all four edge handles.
            edgeHalfWidth = topEdgeHandle.getWidth() / 2;
            edgeHalfHeight = topEdgeHandle.getHeight() / 2;
        }

        PointF edgePoint;
        edgePoint = GeometryUtils.midpoint(topLeft, topRight);
        topEdgeHandle.setX(edgePoint.x - edgeHalfWidth + paddingLeft);
        topEdgeHandle.setY(edgePoint.y - edgeHalfHeight + paddingTop);
        ((EdgeHandleView) topEdgeHandle).updateRotation();

        edgePoint = GeometryUtils.midpoint(topRight, bottomRight);
        rightEdgeHandle.setX(edgePoint.x - edgeHalfWidth + paddingLeft);
        rightEdgeHandle.setY(edgePoint.y - edgeHalfHeight + paddingTop);
        ((EdgeHandleView) rightEdgeHandle).updateRotation();

        edgePoint = GeometryUtils.midpoint(bottomLeft, bottomRight);
        bottomEdgeHandle.setX(edgePoint.x - edgeHalfWidth + paddingLeft);
        bottomEdgeHandle.setY(edgePoint.y - edgeHalfHeight + paddingTop);
        ((EdgeHandleView) bottomEdgeHandle).updateRotation();

        edgePoint = GeometryUtils.midpoint(topLeft, bottomLeft);
        leftEdgeHandle.setX(edgePoint.x - edgeHalfWidth + paddingLeft);
        leftEdgeHandle.setY(edgePoint.y - edgeHalfHeight + paddingTop);
        ((EdgeHandleView) leftEdgeHandle).updateRotation();

        // Only accepted moves call invalidate(), so a rejected step repositions neither the
        // handles nor the magnifier.
        updateMagnifier();
    }

    public void setMagnifierSourceBitmap(Bitmap sourceBitmap) {
        // PageCropActivity passes null here when it is destroyed.
        magnifier.setSourceBitmap(sourceBitmap);
    }

    public void setOnPointsChangedListener(OnPointsChangedListener pointsListener) {
        this.pointsListener = pointsListener;
    }

    public interface OnPointsChangedListener {
        /**
         * Called once per finished or cancelled drag, with the points in getPoints order.
         */
        void onPointsChanged(List<Point> points);
    }

    /**
     * Drags one corner using raw screen coordinates, with the finger-to-corner offset fixed at
     * ACTION_DOWN, so the corner moves by as much as the finger. Example: a corner at (100, 50)
     * and a finger at raw (300, 400) give an offset of (200, 350); a move to (310, 395) puts the
     * corner at (110, 45).
     */
    private View.OnTouchListener cornerTouchListener = new View.OnTouchListener() {
        private PointF anchor;
        private float offsetX, offsetY;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            final float posX = e.getRawX();
            final float posY = e.getRawY();

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchedPoint != null) {
                        // Another handle's drag is in progress; returning false declines this
                        // gesture.
                        return false;
                    }
                    // anchor is the polygon's own corner object, so writing to it moves the
                    // corner.
                    anchor = ((CornerHandleView) v).anchorPoint;
                    offsetX = posX - anchor.x;
                    offsetY = posY - anchor.y;
                    touchedPoint = new PointF(anchor.x, anchor.y);
                    // A duration of 0 jumps the magnifier to its side at once.
                    animateMagnifier(0);
                    if (magnifier.getParent() == null) {
                        addView(magnifier);
                    }
                    break;
                // A drag the system cancels ends as a lift does, keeping its points.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clearing touchedPoint frees the view for the next drag and turns
                    // updateMagnifier into a no-op.
                    touchedPoint = null;
                    if (pointsListener != null) {
                        pointsListener.onPointsChanged(getPoints());
                    }
                    removeView(magnifier);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The snapshot is retaken on every step, so a rejected step goes back only to
                    // the last accepted position, not to where the drag began.
                    snapshotPoints();
                    anchor.x = posX - offsetX;
                    anchor.y = posY - offsetY;
                    // Clamping comes before the convexity test so the test sees the position that
                    // would be kept.
                    clampPointsToView();
                    // Reject a move that would make the polygon non-convex
                    if (!isValidQuad()) {
                        restorePoints();
                        return true;
                    }
                    // touchedPoint is a separate object, so the magnifier's point changes only on
                    // an accepted move.
                    touchedPoint.x = anchor.x;
                    touchedPoint.y = anchor.y;
                    break;
                default:
                    // Any other action is consumed without a redraw.
                    return true;
            }
            invalidate();
            return true;
        }
    };

    /**
     * Drags a whole side. A horizontal edge moves both its corners up or down, and a vertical edge
     * moves both left or right, each by the finger's change along that axis, with the offsets
     * fixed at ACTION_DOWN.
     */
    private View.OnTouchListener edgeTouchListener = new View.OnTouchListener() {
        private PointF startPoint;
        private PointF endPoint;
        private float startOffsetX, startOffsetY, endOffsetX, endOffsetY;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            final float posX = e.getRawX();
            final float posY = e.getRawY();

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchedPoint != null) {
                        return false;
                    }
                    final EdgeHandleView handleView = (EdgeHandleView) v;
                    startPoint = handleView.startPoint;
                    endPoint = handleView.endPoint;
                    startOffsetX = posX - startPoint.x;
                    startOffsetY = posY - startPoint.y;
                    endOffsetX = posX - endPoint.x;
                    endOffsetY = posY - endPoint.y;
                    // The magnifier follows the midpoint of the dragged edge.
                    touchedPoint = GeometryUtils.midpoint(startPoint, endPoint);
                    animateMagnifier(0);
                    if (magnifier.getParent() == null) {
                        addView(magnifier);
                    }
                    break;
                // A drag the system cancels ends as a lift does, keeping its points.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchedPoint = null;
                    if (pointsListener != null) {
                        pointsListener.onPointsChanged(getPoints());
                    }
                    removeView(magnifier);
                    break;
                case MotionEvent.ACTION_MOVE:
                    snapshotPoints();
                    // Only the axis across the edge changes; the other coordinate of each corner
                    // stays put.
                    if (((EdgeHandleView) v).orientation == EdgeHandleView.ORIENTATION_HORIZONTAL) {
                        startPoint.y = posY - startOffsetY;
                        endPoint.y = posY - endOffsetY;
                    } else {
                        startPoint.x = posX - startOffsetX;
                        endPoint.x = posX - endOffsetX;
                    }
                    clampPointsToView();
                    // Edge drags also reject moves that bring opposite edges within 40 px, a check
                    // corner drags don't make.
                    if (!isValidQuad() || isCrossed()) {
                        restorePoints();
                        return true;
                    }
                    touchedPoint = GeometryUtils.midpoint(startPoint, endPoint);
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }
    };

    /**
     * Image handle bound to the two corner objects of one side; orientation chooses which axis a
     * drag moves.
     */
    private static class EdgeHandleView extends AppCompatImageView {
        /**
         * One LayoutParams instance is shared by every edge handle; both sizes are WRAP_CONTENT.
         */
        protected static ViewGroup.LayoutParams layoutParams
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        public static int ORIENTATION_VERTICAL = 0;
        public static int ORIENTATION_HORIZONTAL = 1;
        protected int orientation;
        protected PointF startPoint;
        protected PointF endPoint;

        public EdgeHandleView(Context context, int drawableId, PointF p1, PointF p2, int orientation) {
            super(context);
            startPoint = p1;
            endPoint = p2;
            this.orientation = orientation;
            setImageResource(drawableId);
            setLayoutParams(layoutParams);
            updateRotation();
        }

        public void updateRotation() {
            // Turns the image to the edge's slope as atan of dy/dx in degrees, kept between -90°
            // and 90°; corners (0, 0) and (100, 100) give 45°.
            float angle = (float) Math.toDegrees(Math.atan((endPoint.y - startPoint.y) / (endPoint.x - startPoint.x)));
            setRotation(angle);
        }
    }

    /**
     * Image handle holding one corner object, which the corner touch listener moves directly.
     */
    public static class CornerHandleView extends AppCompatImageView {
        protected static ViewGroup.LayoutParams layoutParams
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        protected PointF anchorPoint;

        public CornerHandleView(Context context, int drawableId, PointF p) {
            super(context);
            anchorPoint = p;
            setImageResource(drawableId);
            setLayoutParams(layoutParams);
        }
    }
}
