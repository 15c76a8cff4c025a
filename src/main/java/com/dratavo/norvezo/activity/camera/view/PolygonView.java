package com.dratavo.norvezo.activity.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dratavo.norvezo.R;

import org.opencv.core.Point;

import java.util.List;

/**
 * Draws a page outline over an image or the camera preview. Points are in content coordinates,
 * without padding. A point list runs top-left, top-right, bottom-left, bottom-right and is copied
 * in that order into topLeft, topRight, bottomLeft and bottomRight, so the outline runs topLeft,
 * topRight, bottomRight, bottomLeft. The corner objects are never replaced: subclasses keep
 * references to them.
 */
public class PolygonView extends FrameLayout {

    protected final PointF topLeft = new PointF();
    protected final PointF topRight = new PointF();
    protected final PointF bottomLeft = new PointF();
    protected final PointF bottomRight = new PointF();

    private final float lineStrokeWidth;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * The outline and the child views are hidden until points are shown.
     */
    private boolean polygonVisible = false;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        lineStrokeWidth = getResources().getDimension(R.dimen.polygon_line_width);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(ContextCompat.getColor(context, R.color.polygon_line));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.polygon_fill));
    }

    /**
     * initViews runs here, not from the constructor, so that subclasses have read their own
     * settings first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Creates the child views. Subclasses override it and call super.
     */
    protected void initViews() {
    }

    /**
     * Copies four points (top-left, top-right, bottom-left, bottom-right) into the corners.
     */
    public void setPoints(List<Point> points) {
        topLeft.set((float) points.get(0).x, (float) points.get(0).y);
        topRight.set((float) points.get(1).x, (float) points.get(1).y);
        bottomLeft.set((float) points.get(2).x, (float) points.get(2).y);
        bottomRight.set((float) points.get(3).x, (float) points.get(3).y);
        invalidate();
    }

    public void showPolygon() {
        setPolygonVisible(true);
    }

    public void hidePolygon() {
        setPolygonVisible(false);
    }

    public void show() {
        showPolygon();
    }

    public void hide() {
        hidePolygon();
    }

    /**
     * Keeps the line width on screen when the view itself is scaled, e.g. scale 2 with factor 0.5.
     */
    public void setLineStrokeWidthScale(float scale) {
        linePaint.setStrokeWidth(lineStrokeWidth * scale);
        invalidate();
    }

    private void setPolygonVisible(boolean visible) {
        polygonVisible = visible;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(polygonVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!polygonVisible) {
            return;
        }
        final float left = getPaddingLeft();
        final float top = getPaddingTop();
        path.reset();
        path.moveTo(topLeft.x + left, topLeft.y + top);
        path.lineTo(topRight.x + left, topRight.y + top);
        path.lineTo(bottomRight.x + left, bottomRight.y + top);
        path.lineTo(bottomLeft.x + left, bottomLeft.y + top);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, linePaint);
    }
}
