/*
 * Checks DrawView's undo and redo history under Robolectric. Strokes are drawn by dispatching
 * touch sequences, and the view's two LiveData lists, drawn strokes and redo, are read directly.
 * setUp lays the view out at 400 x 300 so that stroke can turn fractions into pixels.
 * SignatureActivityTest reuses stroke.
 */
package com.dratavo.norvezo.activity.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.signature.SignatureStroke;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {
    private DrawView view;

    @Before
    public void setUp() {
        view = new DrawView(RuntimeEnvironment.getApplication(), null);
        // Without a layout the width and height are 0, and every touch would land at (0, 0).
        view.layout(0, 0, 400, 300);
    }

    @Test
    public void undoMovesTheLastStrokeAsideAndRedoBringsStrokesBackInReverseOrder() {
        stroke(view, 0.2f, 0.2f, 0.4f, 0.4f);
        stroke(view, 0.5f, 0.5f, 0.7f, 0.7f);
        SignatureStroke first = strokes().get(0);
        SignatureStroke second = strokes().get(1);

        view.undo();
        view.undo();
        view.undo(); // nothing left: no change
        assertEquals(0, strokes().size());
        // Undo moves strokes onto the redo list rather than dropping them, so both strokes are
        // kept.
        assertEquals(2, redo().size());

        view.redo();
        // Redo returns the last undone stroke first; first was undone last, so it comes back first
        // and the original order is restored.
        assertSame(first, strokes().get(0));
        view.redo();
        assertSame(second, strokes().get(1));
        view.redo(); // nothing left to redo
        assertEquals(2, strokes().size());
        assertEquals(0, redo().size());
    }

    @Test
    public void aNewStrokeDropsTheRedoHistoryButClearKeepsIt() {
        stroke(view, 0.2f, 0.2f, 0.4f, 0.4f);
        stroke(view, 0.5f, 0.5f, 0.7f, 0.7f);
        view.undo();
        // A new stroke after an undo empties the redo list; the list then holds the remaining
        // stroke and the new one.
        stroke(view, 0.1f, 0.8f, 0.9f, 0.8f);
        assertEquals(0, redo().size());
        assertEquals(2, strokes().size());

        view.undo();
        // Clear empties the strokes but leaves the redo list, so the one undone stroke comes back
        // on redo.
        view.clear();
        assertEquals(0, strokes().size());
        view.redo();
        assertEquals(1, strokes().size());
    }

    /** A finger drawn from (x0, y0) to (x1, y1), as fractions of the view, in ten steps. */
    static void stroke(DrawView view, float x0, float y0, float x1, float y1) {
        int w = view.getWidth();
        int h = view.getHeight();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
    }

    private ArrayList<SignatureStroke> strokes() {
        return view.getStrokesLiveData().getValue();
    }

    private ArrayList<SignatureStroke> redo() {
        return view.getRedoActionsLiveData().getValue();
    }
}
