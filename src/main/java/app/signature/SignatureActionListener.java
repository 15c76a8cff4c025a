package app.signature;

import android.widget.FrameLayout;

/**
 * Receives an action raised by a signature view, together with that view.
 */
public interface SignatureActionListener {
    /**
     * Callback for a signature view action.
     *
     * @param _this {@link FrameLayout} that called listener
     * @param id    id passed with the action
     */
    void onSignatureAction(FrameLayout _this, int id);
}
