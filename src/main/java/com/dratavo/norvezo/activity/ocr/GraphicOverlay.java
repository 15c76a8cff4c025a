/*
 * A view that draws a set of overlay graphics over an image and lets the user select them. A tap
 * toggles the one block under the finger and reports its text. When selecting is on, a drag builds
 * a rectangle instead. Touch moves append points, and onDraw takes the first and last points as
 * corners and marks each graphic selected if any of its corners falls inside. On lift the selected
 * texts go to the stop-selection listener. One lock guards the graphic set on every path, because
 * graphics can be added from another thread.
 */
package com.dratavo.norvezo.activity.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.norvezo.ui.TextSelectionListener;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A view which renders a series of text block graphics on top of an image. Graphics can be
 * added and cleared, and the user can select them by tapping a block or by dragging a
 * selection rectangle over several blocks.
 */
public class GraphicOverlay extends View {

    /**
     * Guards overlayGraphics wherever it is changed or walked. addGraphic uses postInvalidate, so
     * it may be called off the UI thread.
     */
    private final Object lock = new Object();

    private int imageWidth;
    private int imageHeight;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int zoomLevel = 1;

    /**
     * A HashSet has no fixed iteration order, so the order of drawing, of the reported texts and
     * of tap hit-testing is not defined.
     */
    private Set<OverlayGraphic> overlayGraphics = new HashSet<>();

    /**
     * Set through setSelecting. Only while it is true does a move start a drag selection and a
     * down clear the stored points.
     */
    private boolean selecting;
    /**
     * Touch points of the current drag. Only the first and last are used, as opposite corners.
     * They are cleared on a down while selecting, and on lift only when a stop listener is set.
     */
    private List<PointF> selectionPoints = new ArrayList<>();
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * True from the first move of a drag until lift. It decides whether a lift ends a drag or
     * counts as a tap, and whether the rectangle is painted.
     */
    private boolean selectionActive = false;

    private TextSelectionListener stopSelectionListener;
    private OcrBlockClickListener ocrBlockClickListener;

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link OverlayGraphic#draw(Canvas)} method to define the graphics
     * element. Add instances to the overlay using {@link GraphicOverlay#addGraphic(OverlayGraphic)}.
     */
    public static abstract class OverlayGraphic {

        private GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        public abstract RectF getNormalizedBox();

        public abstract String getText();

        public abstract boolean isSelected();

        public abstract void setSelected(boolean selected);

        /**
         * Requests the underlying view to redraw.
         */
        public void requestRedraw() {
            // postInvalidate queues the redraw on the UI thread, so a graphic may call this from a
            // worker thread.
            overlay.postInvalidate();
        }
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(OverlayGraphic graphic) {
        synchronized (lock) {
            overlayGraphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearGraphics() {
        synchronized (lock) {
            overlayGraphics.clear();
        }
        // Unlike addGraphic this uses invalidate, so it must be called on the UI thread.
        invalidate();
    }

    /**
     * Clears the flag on every graphic. It redraws only when at least one graphic exists.
     */
    public void deselectAll() {
        synchronized (lock) {
            if (overlayGraphics != null && !overlayGraphics.isEmpty()) {
                for (OverlayGraphic graphic : overlayGraphics) {
                    graphic.setSelected(false);
                }
                invalidate();
            }
        }
    }

    /**
     * Collects the text of each selected graphic in set iteration order. The list is empty when
     * nothing is selected.
     */
    public List<String> getSelectedTextsList() {
        List<String> list = new ArrayList<>();
        synchronized (lock) {
            for (OverlayGraphic graphic : overlayGraphics) {
                if (graphic.isSelected()) {
                    list.add(graphic.getText());
                }
            }
        }
        return list;
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Skipped while the image size is zero, which would divide by zero.
            if ((imageWidth != 0) && (imageHeight != 0)) {
                scaleX = canvas.getWidth() / (float) imageWidth;
                scaleY = canvas.getHeight() / (float) imageHeight;
            }

            // With fewer than two points there is no rectangle yet, so graphics are drawn with
            // whatever selection they already have, for example one set by a tap.
            if (selectionPoints.size() < 2) {
                for (OverlayGraphic graphic : overlayGraphics) {
                    graphic.draw(canvas);
                }
                return;
            }

            PointF startPoint = selectionPoints.get(0);
            PointF endPoint = selectionPoints.get(selectionPoints.size() - 1);

            // The rectangle is painted only while the finger is down. If points remain after lift,
            // selection is still recomputed from them but no rectangle appears.
            if (selectionActive) {
                canvas.drawRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, fillPaint);
                canvas.drawRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, strokePaint);
            }

            // The drag can go in any direction, so the two points are first turned into a
            // left/top, right/bottom rectangle.
            RectF selectionRect = buildSelectionRect(startPoint, endPoint);

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            for (OverlayGraphic graphic : overlayGraphics) {
                RectF normed = graphic.getNormalizedBox();
                // A block counts as selected when at least one of its four normalized corners,
                // scaled to canvas pixels, lies inside. For example, normalized left 0.1 and top
                // 0.2 on a 1000x500 canvas give the corner (100,100). A block that encloses the
                // whole rectangle with no corner inside stays unselected.
                if (selectionRect.contains(normed.left * width, normed.top * height)
                        || selectionRect.contains(normed.right * width, normed.bottom * height)
                        || selectionRect.contains(normed.right * width, normed.top * height)
                        || selectionRect.contains(normed.left * width, normed.bottom * height)) {
                    graphic.setSelected(true);
                } else {
                    graphic.setSelected(false);
                }
                graphic.draw(canvas);
            }
        }
    }

    /**
     * Builds the four corners spanned by the two points and sorts them by distance from (0,0). The
     * nearest becomes left/top and the farthest right/bottom, which holds for non-negative
     * coordinates. For example, start (300,50) and end (100,200) give distances of about 304, 224,
     * 361 and 112, so the result is (100,50,300,200).
     */
    private RectF buildSelectionRect(PointF startPoint, PointF endPoint) {
        List<DistancePoint> distancePointList = new ArrayList<>();
        distancePointList.add(new DistancePoint(new PointF(startPoint.x, startPoint.y)));
        distancePointList.add(new DistancePoint(new PointF(endPoint.x, endPoint.y)));
        distancePointList.add(new DistancePoint(new PointF(startPoint.x, endPoint.y)));
        distancePointList.add(new DistancePoint(new PointF(endPoint.x, startPoint.y)));
        Collections.sort(distancePointList);

        return new RectF(
                distancePointList.get(0).point.x,
                distancePointList.get(0).point.y,
                distancePointList.get(distancePointList.size() - 1).point.x,
                distancePointList.get(distancePointList.size() - 1).point.y
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selecting) {
                    selectionPoints.clear();
                }
                // Returning true on down claims the gesture, so the move and up events that follow
                // are delivered here.
                return true;
            case MotionEvent.ACTION_UP:
                // A lift after a drag delivers the selected texts once and stops painting the
                // rectangle.
                if (selectionActive) {
                    selectionActive = false;
                    if (stopSelectionListener != null) {
                        selectionPoints.clear();
                        stopSelectionListener.onTextsSelected(getSelectedTextsList());
                    }
                    invalidate();
                } else {
                    // A lift with no active drag is a tap. When selecting is off, moves do
                    // nothing, so every lift lands here.
                    toggleGraphicAt(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selecting) {
                    // On the first move of a drag, the listener is told a selection is starting
                    // and earlier selections are cleared, so the rectangle alone decides.
                    if (!selectionActive) {
                        ocrBlockClickListener.onSelectionStart();
                        synchronized (lock) {
                            for (OverlayGraphic graphic : overlayGraphics) {
                                graphic.setSelected(false);
                            }
                        }
                        selectionActive = true;
                    }
                    selectionPoints.add(new PointF(x, y));
                    invalidate();
                }
                return true;
        }
        // Other actions, such as cancel, are not handled and leave the selection state as it is.
        return false;
    }

    /**
     * Maps each normalized box to view pixels with inclusive edges, for example left 0.25 on an
     * 800 px view gives 200. The first box hit is reported to the listener and its flag is
     * flipped, then the search stops. Nothing happens when no listener is set.
     */
    private void toggleGraphicAt(MotionEvent event) {
        if (ocrBlockClickListener == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        synchronized (lock) {
            for (OverlayGraphic graphic : overlayGraphics) {
                RectF normed = graphic.getNormalizedBox();
                float left = normed.left * (float) width;
                float up = normed.top * (float) height;
                float right = normed.right * (float) width;
                float down = normed.bottom * (float) height;
                if (event.getX() >= left
                        && event.getX() <= right
                        && event.getY() >= up
                        && event.getY() <= down) {
                    ocrBlockClickListener.onOcrBlockClick(graphic.getText());
                    graphic.setSelected(!graphic.isSelected());
                    invalidate();
                    return;
                }
            }
        }
    }

    /**
     * Initializes the overlay and the paints of the selection rectangle.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setColor(ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_ocr_selected_fill));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setColor(ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_ocr_selected_stroke));
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOcrBlockClick(OcrBlockClickListener ocrBlockClickListener) {
        this.ocrBlockClickListener = ocrBlockClickListener;
    }

    /**
     * Must be true for drags to select; otherwise every lift is handled as a tap.
     */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public void setStopSelectionListener(TextSelectionListener stopSelectionListener) {
        this.stopSelectionListener = stopSelectionListener;
    }

    /**
     * onOcrBlockClick receives the text of a tapped block just before its flag flips.
     * onSelectionStart fires on the first move of a drag.
     */
    public interface OcrBlockClickListener {
        void onOcrBlockClick(String text);

        void onSelectionStart();
    }

    /**
     * Orders points by their distance from the origin, for buildSelectionRect.
     */
    public class DistancePoint implements Comparable<DistancePoint> {
        public PointF point;
        private PointF reference = new PointF(0, 0);
        public Double distance;

        public DistancePoint(PointF point) {
            this.point = point;
            this.distance = Math.sqrt(Math.pow(point.x - reference.x, 2)
                    + Math.pow(point.y - reference.y, 2));
        }

        @Override
        public int compareTo(DistancePoint o) {
            // Equal distances compare as 0, and Collections.sort is stable, so tied corners keep
            // their insertion order.
            return distance.compareTo(o.distance);
        }
    }
}
