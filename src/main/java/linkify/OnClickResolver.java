package linkify;

import android.view.View;

/**
 * Decides a click on a link. True means the click is handled here, so the link does not open its
 * URL; false lets the link open it.
 */
public interface OnClickResolver {
    boolean resolve(View view, String url);
}
