package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dratavo.norvezo.R;

/**
 * One-time hint laid over a screen: the screen is dimmed except for a hole over the view the hint
 * is about, and the hint text stands below the hole, its right edge a given margin from the right.
 * A tap anywhere takes the mask away (it removes itself from its parent); until then it keeps
 * every touch from the views below.
 */
public class HintMaskView extends View {

    private final Rect maskBounds = new Rect();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private int textGroupMarginRight;

    public HintMaskView(Context context) {
        super(context);
        maskPaint.setColor(context.getResources().getColor(R.color.hint_mask));
        maskPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(dp(20));
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(15));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The hole, in this view's coordinates.
     */
    public void setMaskBounds(Rect bounds) {
        maskBounds.set(bounds);
        invalidate();
    }

    /**
     * Distance in pixels from the right edge of this view to the right edge of the hint text.
     */
    public void setTextGroupMarginRight(int marginRight) {
        textGroupMarginRight = marginRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        RectF hole = new RectF(maskBounds);
        float radius = dp(4);
        maskPath.addRoundRect(hole, radius, radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRoundRect(hole, radius, radius, framePaint);

        float right = getWidth() - textGroupMarginRight;
        float y = maskBounds.bottom + dp(36);
        canvas.drawText(getResources().getString(R.string.rearrange_hint_title), right, y, titlePaint);
        y += dp(26);
        canvas.drawText(getResources().getString(R.string.rearrange_hint_text), right, y, textPaint);
        y += dp(22);
        canvas.drawText(getResources().getString(R.string.rearrange_hint_dismiss), right, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        performClick();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
