/*
 * Holds one recognized text block, its box in source-image pixels, its text and a selected flag,
 * and draws it on the overlay's canvas. The box is scaled by canvas size over source size. A
 * selected block gets a fill and an outline, any other block a plain background fill.
 * getNormalizedBox gives the same box as fractions of the source size, which the overlay scales to
 * hit-test taps and drag rectangles.
 */
package com.dratavo.norvezo.activity.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

/**
 * Graphic instance for rendering the bounding box of a recognized text block within an
 * associated graphic overlay view.
 */
public class TextGraphic extends GraphicOverlay.OverlayGraphic {
    private final Paint backgroundPaint;
    private final Paint strokePaint;
    private final Paint selectedFillPaint;
    private final Paint textPaint;
    /**
     * Box in source pixels. sourceWidth and sourceHeight must be non-zero for the scaling below to
     * give usable coordinates.
     */
    private final Rect box;
    private final int sourceWidth;
    private final int sourceHeight;
    private final String text;
    private boolean selected;

    public TextGraphic(GraphicOverlay overlay, Rect box, String text, int sourceWidth, int sourceHeight, boolean selected) {
        super(overlay);

        this.selected = selected;
        this.box = box;
        this.text = text;
        this.sourceHeight = sourceHeight;
        this.sourceWidth = sourceWidth;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_33414141_newDesign));
        backgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_ocr_selected_stroke));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);

        selectedFillPaint = new Paint();
        selectedFillPaint.setColor(ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_ocr_selected_fill));
        selectedFillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(54.0f);

        // Request a redraw of the overlay.
        requestRedraw();
    }


    /**
     * Draws the text block's box, scaled from the source size to the canvas, on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        Log.d("TextGraphic", "on draw text graphic");
        RectF bounds = new RectF(box);
        // Each edge is divided by the source size and multiplied by the canvas size, then
        // truncated to int. For example, a bottom of 600 in a 1200-high source on an 800-high
        // canvas becomes 400.
        int bottom = (int)(bounds.bottom / (float)sourceHeight * (float)canvas.getHeight());
        int top = (int)(bounds.top / (float)sourceHeight * (float)canvas.getHeight());
        int left = (int)(bounds.left / (float)sourceWidth * (float)canvas.getWidth());
        int right = (int)(bounds.right / (float)sourceWidth * (float)canvas.getWidth());
        Rect scaledBox = new Rect(left, top, right, bottom);
        if (selected) {
            canvas.drawRect(scaledBox, selectedFillPaint);
            canvas.drawRect(scaledBox, strokePaint);
        } else {
            canvas.drawRect(scaledBox, backgroundPaint);
        }
    }

    @Override
    public RectF getNormalizedBox() {
        if (box == null) return null;
        // For example, left 300 in a 1200-wide source gives 0.25.
        return new RectF((float) box.left / (float) sourceWidth, (float) box.top / (float) sourceHeight, (float) box.right / (float) sourceWidth, (float) box.bottom / (float) sourceHeight);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only sets the flag; the caller must trigger a redraw for it to show.
        this.selected = selected;
    }
}
