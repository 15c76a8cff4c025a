package com.dratavo.norvezo.activity.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import app.bottommenu.DeviceUtils;

import app.signature.SignatureStroke;

import app.dao.PageAnnotation;

import java.util.ArrayList;

/**
 * View where the user draws a signature. Each stroke keeps its points as fractions of the view
 * size, so paths can be rebuilt at any size.
 */
public class DrawView extends View {

    private final static String TAG = DrawView.class.getSimpleName();

    /**
     * color and thickness are static, so they are shared by every DrawView. Setting them on one
     * view changes the values that new strokes in all views start with.
     */
    public static int color = ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_414141_newDesign);

    //Default thickness value
    public static int thickness = (int)
            App.getAppComponent().getContext().getResources().getDimension(R.dimen.thickness_2);
    private int previousHeight;
    private int previousWidth;
    /**
     * Set when strokes arrive from outside (load or restore), so the next onDraw recomputes bounds
     * at the current size.
     */
    private boolean needsRedraw = false;
    private float padding = 0;
    // Touches are clamped this far inside the view's edges so that strokes
    // drawn near the border are not cut off.

    private DrawViewStateListener stateListener;

    //Stack to keep track of redo actions
    private ArrayList<SignatureStroke> redoStrokes = new ArrayList<>();

    // The live data object that emits the SignatureStroke objects that should be drawn
    // Other classes can observe this to get notified of changes
    private MutableLiveData<ArrayList<SignatureStroke>> strokesLiveData;

    // The live data object that emits the redo SignatureStroke objects that should be drawn as a redo action
    // Other classes can observe this to get notified of changes
    private MutableLiveData<ArrayList<SignatureStroke>> redoActionsLiveData;

    //Paint for the dashed signature line (NOT the paint used by strokes - each stroke has its own).
    private Paint strokePaint;

    // Paint for the signature draw tip text
    private Paint textPaint;

    //List of strokes
    private ArrayList<SignatureStroke> strokes;

    //The current stroke
    private SignatureStroke currentStroke;

    private Rect bounds;

    private float lastX;
    private float lastY;

    private boolean useQuadratic = true; // A quadratic line smoothens the signature

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokes = new ArrayList<>();
        strokesLiveData = new MutableLiveData<>();
        redoActionsLiveData = new MutableLiveData<>();

        init();
    }

    /*
     * This method will expand the current bounds element by the specified coordinates
     * if the coordinates are already within the bounds, this method has no effect.
     */
    private void expandBounds(float x, float y) {
        // Bounds start inverted (left = width, right = 0), so the first point sets all four edges.
        // The int casts truncate, so 12.9 becomes 12.
        bounds.left = (int) Math.min(bounds.left, x);
        bounds.right = (int) Math.max(bounds.right, x);
        bounds.top = (int) Math.min(bounds.top, y);
        bounds.bottom = (int) Math.max(bounds.bottom, y);
        Log.d(TAG, "adjustBounds: " + bounds.toShortString());
    }

    private void init() {
        this.setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(DeviceUtils.dpToPx(1, getContext()));
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_d4d4d4));
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_959595_newDesign));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.signature_tip_textsize));

        this.padding = getResources().getDimension(R.dimen.draw_view_corner_radius) * 2;
    }

    // Add the provided x and y coordinates to the current path
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);


        // Moves under 4 px on both axes are dropped to filter jitter. lastX and lastY advance only
        // when a point is accepted.
        int TOUCH_TOLERANCE = 4;
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            expandBounds(x, y);

            if (useQuadratic) {
                // The previous point is the control point and the curve ends halfway to the new
                // one. For example, last (10,10) and new (20,30) give control (10,10) and end
                // (15,20).
                currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            } else {
                currentStroke.path.lineTo(x, y);
            }

            lastX = x;
            lastY = y;

            // Stored as fractions of the view size: x = 150 in a 300 px wide view is stored as
            // 0.5.
            currentStroke.points.add(new PointF(
                    x / getWidth(), y / getHeight()
            ));
        }
    }

    // Start a new path at the specified point coordinate
    private void startStroke(float x, float y) {

        currentStroke = new SignatureStroke(color, thickness);
        currentStroke.setOriginalHeight(getHeight());
        currentStroke.setOriginalWidth(getWidth());
        // Starting a new stroke drops the redo history.
        redoStrokes.clear();

        redoActionsLiveData.setValue(redoStrokes);
        strokes.add(currentStroke);
        strokesLiveData.setValue(strokes);

        expandBounds(x, y);
        currentStroke.path.moveTo(x, y);

        currentStroke.points.add(new PointF(
                x / getWidth(), y / getHeight()
        ));

        lastX = x;
        lastY = y;
    }

    // Ends off the current path with a line to the last x and y points
    private void endStroke() {
        // A tap with no accepted move still gets a second point, equal to the first.
        currentStroke.path.lineTo(lastX, lastY);

        currentStroke.points.add(new PointF(
                lastX / getWidth(), lastY / getHeight()
        ));

        currentStroke = null;
    }

    /**
     * Builds a PageAnnotation from the strokes in this DrawView, with the bounds computed
     * on a 893x551 signature page and widened by the current thickness.
     *
     * @return A PageAnnotation holding the strokes, bounds, color and thickness of this DrawView
     */
    public PageAnnotation toPageAnnotation(int pageNumber) {

        // Bounds are computed on a fixed 893x551 page, whatever the view size. For example, point
        // (0.5, 0.2) maps to (446.5, 110.2), which is stored as (446, 110).
        bounds = new Rect(893, 551, 0, 0);
        for (SignatureStroke stroke : strokes) {
            for (PointF point : stroke.points) {
                expandBounds(point.x * 893, point.y * 551);
            }
        }
        PageAnnotation annotation = new PageAnnotation();

        annotation.setPaths(strokes);
        annotation.setPageNumber(pageNumber);

        // Widened by the stroke thickness and clamped to the page. With thickness 6, left 3
        // becomes 0 and right 890 becomes 893.
        bounds.left = Math.max(0, bounds.left - thickness);
        bounds.top = Math.max(0, bounds.top - thickness);
        bounds.right = Math.min(893, bounds.right + thickness);
        bounds.bottom = Math.min(551, bounds.bottom + thickness);

        annotation.setRect(bounds);
        annotation.setHeight(551);
        annotation.setWidth(893);
        annotation.setColor(color);
        annotation.setStrokeWidth(thickness);

        return annotation;
    }

    /**
     * This method returns the pen color being utilized
     */
    public int getColor() {
        return color;
    }

    public void clear() {
        strokes.clear();
        this.invalidate();
        strokesLiveData.setValue(strokes);
        // redoStrokes is left untouched, so redo can bring back strokes after a clear.
        bounds = new Rect(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Redo the last removed stroke.
     */
    public void redo() {
        // Undo and redo move the last stroke between the two lists, so repeated calls restore
        // strokes in reverse order.
        if (!redoStrokes.isEmpty()) {
            //Add the last redo action
            strokes.add(redoStrokes.get(redoStrokes.size() - 1));
            redoStrokes.remove(redoStrokes.size() - 1);
            this.invalidate();
            strokesLiveData.setValue(strokes);
            redoActionsLiveData.setValue(redoStrokes);
        }
    }

    public void undo() {
        if (strokes.size() > 0) {
            //Add the last redo action
            redoStrokes.add(strokes.get(strokes.size() - 1));
            strokes.remove(strokes.size() - 1);
            this.invalidate();
            strokesLiveData.setValue(strokes);
            redoActionsLiveData.setValue(redoStrokes);
        }

    }

    /**
     * Replaces the strokes of this DrawView with those of the given annotation and applies
     * its color, thickness and bounds, thus displaying it again.
     */
    public void loadSignatureData(PageAnnotation annotation) {
        strokes.clear();
        strokes.addAll(annotation.getPaths());
        // These assignments change the static values, so strokes started later in any DrawView use
        // the loaded color and thickness.
        color = annotation.getColor();
        thickness= annotation.getStrokeWidth();

        for (SignatureStroke stroke : strokes) {
            stroke.paint.setColor(color);
            stroke.paint.setStrokeWidth(thickness);
        }
        strokesLiveData.setValue(strokes);
        bounds = annotation.getRect();
        needsRedraw = true;
        invalidate();
    }

    public MutableLiveData<ArrayList<SignatureStroke>> getRedoActionsLiveData() {
        return redoActionsLiveData;
    }

    /**
     * Gets a LiveData object that notifies when the signature contents have changed
     *
     * @return a LiveData object that fires whenever the user's draw state changes
     */
    public MutableLiveData<ArrayList<SignatureStroke>> getStrokesLiveData() {
        return strokesLiveData;
    }

    public int getThickness() {
        return thickness;
    }

    public int getmThickness() {
        return thickness;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The empty state is reported on every draw, not only when it changes.
        if (stateListener != null)
            stateListener.onEmptyStateChanged(strokes.isEmpty());

        // Dashed guide line at 80% of the height, from 5% to 95% of the width. The tip text sits
        // at 90% of the height.
        canvas.drawLine(
                0.05f * canvas.getWidth(),
                canvas.getHeight() * 0.8f,
                0.95f * canvas.getWidth(),
                canvas.getHeight() * 0.8f,
                strokePaint);

        Rect textBounds = new Rect();
        String drawText = "Draw Your Signature";

        textPaint.getTextBounds(drawText, 0, drawText.length(), textBounds);

        // Draw center-aligned signature draw text tip
        canvas.drawText(
                drawText,
                (canvas.getWidth() / 2.0f) - (textBounds.width() / 2.0f),
                canvas.getHeight() * 0.9f,
                textPaint
        );

        int width = getWidth();
        int height = getHeight();

        if (needsRedraw) {
            bounds = new Rect(getWidth(), getHeight(), 0, 0);
        }
        // Paths are rebuilt from the fractional points on each draw, using the same midpoint curve
        // as continueStroke, so they scale with the view.
        for (SignatureStroke stroke : strokes) {
            stroke.path.reset();
            boolean firstPoint = true;
            PointF lastPoint = null;
            for (PointF point : stroke.points) {
                if (needsRedraw) {
                    expandBounds(point.x * width, point.y * height);
                }

                if (firstPoint) {
                    stroke.path.moveTo(point.x * width, point.y * height);
                    firstPoint = false;
                } else {
                    if (useQuadratic) {
                        stroke.path.quadTo(lastPoint.x * width, lastPoint.y * height,
                                (lastPoint.x + point.x) * width / 2,
                                (lastPoint.y + point.y) * height / 2);
                    } else {
                        stroke.path.lineTo(point.x * width, point.y * height);
                    }
                }

                lastPoint = point;
            }
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (needsRedraw)
            needsRedraw = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable("superState");
            // The keys and the order of the bounds array (left, top, right, bottom) must match
            // onSaveInstanceState.
            strokes = bundle.getParcelableArrayList("strokesKey");
            thickness = bundle.getInt("thicknessKey");
            color = bundle.getInt("colorKey");
            previousHeight = bundle.getInt("previousHeightKey");
            previousWidth = bundle.getInt("previousWidthKey");
            int[] bounds = bundle.getIntArray("rectBoundsKey");

            if (bounds != null) {
                this.bounds = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
            }

            // The restored strokes get the restored color and thickness, plus a round cap,
            // anti-aliasing and stroke style.
            for (SignatureStroke stroke : strokes) {
                stroke.color = color;
                stroke.paint.setColor(color);
                stroke.paint.setAntiAlias(true);
                stroke.paint.setStrokeWidth(thickness);
                stroke.paint.setStyle(Paint.Style.STROKE);
                stroke.paint.setStrokeCap(Paint.Cap.ROUND);
            }
            strokesLiveData.setValue(strokes);
        }
        // Recomputes bounds from the points at the size the view has after restore.
        needsRedraw = true;
        invalidate();
        super.onRestoreInstanceState(state);

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putParcelableArrayList("strokesKey", strokes);
        bundle.putInt("thicknessKey", thickness);
        bundle.putInt("colorKey", color);
        bundle.putInt("previousHeightKey", previousHeight);
        bundle.putInt("previousWidthKey", previousWidth);
        if (bounds != null) {
            bundle.putIntArray("rectBoundsKey", new int[]{bounds.left, bounds.top, bounds.right, bounds.bottom});
        }
        return bundle;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only the first size sets the bounds. Later size changes leave them as they are until a
        // draw with needsRedraw set.
        if (bounds == null) {
            bounds = new Rect(width, height, 0, 0);
        }
        previousHeight = height;
        previousWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // Keeps touches within [padding, size - padding] on both axes.
        eventX = eventX < padding ? padding : eventX;
        eventX = eventX > getWidth() - padding ? getWidth() - padding : eventX;
        eventY = eventY < padding ? padding : eventY;
        eventY = eventY > getHeight() - padding ? getHeight() - padding : eventY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (stateListener != null)
                    stateListener.onStrokeStarted();
                startStroke(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
            default:
                // Other actions are consumed without starting, extending or ending a stroke, and
                // without a redraw.
                return true;
        }

        invalidate();
        return true;
    }

    public void setColor(int color) {
        // This writes the static field, so the new color applies to every DrawView.
        this.color = color;
        for (SignatureStroke stroke : strokes) {
            stroke.paint.setColor(this.color);
        }
        invalidate();
    }

    public void setDrawViewStateListener(DrawViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        for (SignatureStroke stroke : strokes) {
            stroke.paint.setStrokeWidth(thickness);
        }
        invalidate();
    }

    public interface DrawViewStateListener {
        void onStrokeStarted();

        void onEmptyStateChanged(boolean empty);
    }
}
