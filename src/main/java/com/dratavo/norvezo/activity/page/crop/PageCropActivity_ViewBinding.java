/*
 * Connects a PageCropActivity's view fields to views found under a source view and routes taps on
 * the action label to action(). The constructor fills imgView, tvAction and polygonView, and the
 * ButterKnife Utils lookups throw if an id is missing or has the wrong type. unbind clears those
 * fields and the click listener, and may be called once.
 */
package com.dratavo.norvezo.activity.page.crop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.crop.view.EditablePolygonView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PageCropActivity_ViewBinding implements Unbinder {
    private PageCropActivity target;

    private View actionView;

    public PageCropActivity_ViewBinding(PageCropActivity target, View source) {
        this.target = target;

        target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.tvAction, "field 'tvAction' and method 'action'");
        target.tvAction = Utils.castView(view, R.id.tvAction, "field 'tvAction'", TextView.class);
        actionView = view;
        // DebouncingOnClickListener ignores further clicks that arrive before the first has been
        // handled, so a quick burst of taps runs action() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.action();
            }
        });
        target.polygonView = Utils.findRequiredViewAsType(source, R.id.polygonView, "field 'polygonView'", EditablePolygonView.class);
    }

    @Override
    public void unbind() {
        PageCropActivity target = this.target;
        // Clearing target before the fields makes a second unbind call fail here instead of
        // touching the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imgView = null;
        target.tvAction = null;
        target.polygonView = null;

        actionView.setOnClickListener(null);
        actionView = null;
    }
}
