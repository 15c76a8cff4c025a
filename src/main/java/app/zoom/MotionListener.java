/*
 * Callback that receives a motion event and a flag telling whether it was handled.
 */
package app.zoom;

import android.view.MotionEvent;

public interface MotionListener {
    void onMotion(MotionEvent event, boolean handled);
}
