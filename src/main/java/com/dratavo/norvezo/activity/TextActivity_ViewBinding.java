/*
 * Fills TextActivity's tvText from the layout when constructed and clears it on unbind. After the
 * first unbind the target is null, so a second call throws IllegalStateException.
 */
package com.dratavo.norvezo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;

public class TextActivity_ViewBinding implements Unbinder {
    private TextActivity target;

    public TextActivity_ViewBinding(TextActivity target, View source) {
        this.target = target;

        // Throws if txtText is missing from the layout or is not a TextView.
        target.tvText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'tvText'", TextView.class);
    }

    @Override
    public void unbind() {
        TextActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.tvText = null;
        }
    }
}
