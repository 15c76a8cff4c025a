package magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

/**
 * A round loupe that shows the source bitmap zoomed around the touched point, with the page
 * outline drawn over it. Points are in the source bitmap's pixels. The view is
 * 2 * (size + strokeWidth) pixels wide and high; size is the loupe's radius.
 */
public class MagnifierView extends View {

    private final int size;
    private final float zoom;
    private final int strokeWidth;
    private final int inset;

    private Bitmap sourceBitmap;
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;
    private PointF touchPoint;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path outline = new Path();

    public MagnifierView(Context context, int size, float zoom, int strokeWidth, int inset) {
        super(context);
        this.size = size;
        this.zoom = zoom;
        this.strokeWidth = strokeWidth;
        this.inset = inset;
        final int side = 2 * (size + strokeWidth);
        setLayoutParams(new ViewGroup.LayoutParams(side, side));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 / zoom);
        linePaint.setColor(Color.rgb(0x2E, 0x7D, 0xFF));
        backgroundPaint.setColor(Color.DKGRAY);
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }

    /**
     * Keeps the given objects, so later moves of the corners show on the next draw.
     */
    public void setCorners(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        invalidate();
    }

    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint = new PointF(touchPoint.x, touchPoint.y);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int side = 2 * (size + strokeWidth);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float center = size + strokeWidth;
        clipPath.reset();
        clipPath.addCircle(center, center, Math.max(size - inset, 0), Path.Direction.CW);

        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPaint(backgroundPaint);
        if (touchPoint != null) {
            // The touched point lands in the centre, zoomed around it.
            canvas.translate(center, center);
            canvas.scale(zoom, zoom);
            canvas.translate(-touchPoint.x, -touchPoint.y);
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            }
            if (topLeft != null) {
                // The same outline order as the polygon: topLeft, topRight, bottomRight, bottomLeft.
                outline.reset();
                outline.moveTo(topLeft.x, topLeft.y);
                outline.lineTo(topRight.x, topRight.y);
                outline.lineTo(bottomRight.x, bottomRight.y);
                outline.lineTo(bottomLeft.x, bottomLeft.y);
                outline.close();
                canvas.drawPath(outline, linePaint);
            }
        }
        canvas.restore();

        canvas.drawCircle(center, center, size, strokePaint);
    }
}
