/*
 * Binds EmailActivity's five @BindView fields to the views found by id under the source view, each
 * cast to its field type; Utils.findRequiredViewAsType fails when a view is missing. unbind nulls
 * the same fields and drops the target, so any later unbind throws.
 */
package com.dratavo.norvezo.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.dratavo.norvezo.R;

import butterknife.internal.Utils;

public class EmailActivity_ViewBinding implements Unbinder {
    private EmailActivity target;

    @UiThread
    public EmailActivity_ViewBinding(EmailActivity target, View source) {
        this.target = target;

        target.toViewGroup = Utils.findRequiredViewAsType(source, R.id.to_include_email, "field 'toViewGroup'", ViewGroup.class);
        target.ccViewGroup = Utils.findRequiredViewAsType(source, R.id.cc_include_email, "field 'ccViewGroup'", ViewGroup.class);
        target.from = Utils.findRequiredViewAsType(source, R.id.from_et, "field 'from'", AutoCompleteTextView.class);
        target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", EditText.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.email_message, "field 'message'", EditText.class);
    }

    @Override
    public void unbind() {
        EmailActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toViewGroup = null;
        target.ccViewGroup = null;
        target.from = null;
        target.subject = null;
        target.message = null;
    }
}
