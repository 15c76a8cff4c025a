/*
 * Frame layout that inflates the signature edit and delete layout into itself as soon as it is
 * constructed.
 */
package app.signature;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dratavo.norvezo.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SignatureEditDeleteView extends FrameLayout {
    public Map<Integer, View> viewCache;

    public SignatureEditDeleteView(Context context) {
        super(context);
        // Starts empty; a LinkedHashMap keeps entries in the order they are added.
        viewCache = new LinkedHashMap<>();
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.signature_edit_delete_layout, this);
    }
}
