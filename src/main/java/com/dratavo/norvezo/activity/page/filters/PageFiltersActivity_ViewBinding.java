/*
 * Binds the filters screen's carousel, page counter, four filter toggles and highlight view from a
 * source hierarchy into the activity's fields. Each toggle is both stored in a field and given a
 * debounced click listener that passes the clicked view to onFilterToggle, so all four share one
 * handler and tell themselves apart by the tag the activity sets. unbind nulls the fields and
 * detaches the listeners, and a second call throws.
 */
package com.dratavo.norvezo.activity.page.filters;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class PageFiltersActivity_ViewBinding implements Unbinder {
    private PageFiltersActivity target;

    /**
     * The toggles are also kept here so unbind can remove their listeners after the activity
     * fields have been cleared.
     */
    private View tbOriginalView;
    private View tbColoredView;
    private View tbGrayscaleView;
    private View tbBwView;

    public PageFiltersActivity_ViewBinding(final PageFiltersActivity activity, View source) {
        this.target = activity;

        activity.dsvPagesScrollView = Utils.findRequiredViewAsType(source, R.id.pagesScrollView, "field 'dsvPagesScrollView'", DiscreteScrollView.class);
        activity.tvPageNumber = Utils.findRequiredViewAsType(source, R.id.tvPageNumber, "field 'tvPageNumber'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.tbOriginal, "field 'tbOriginal' and method 'onFilterToggle'");
        activity.tbOriginal = Utils.castView(view, R.id.tbOriginal, "field 'tbOriginal'", ToggleButton.class);
        tbOriginalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked view to ToggleButton for the handler's parameter and
                // throws with the quoted method name if it has another type; since the listener is
                // on the toggle itself, the clicked view is the toggle.
                activity.onFilterToggle(Utils.castParam(p0, "doClick", 0, "onFilterToggle", 0, ToggleButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tbColored, "field 'tbColored' and method 'onFilterToggle'");
        activity.tbColored = Utils.castView(view, R.id.tbColored, "field 'tbColored'", ToggleButton.class);
        tbColoredView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onFilterToggle(Utils.castParam(p0, "doClick", 0, "onFilterToggle", 0, ToggleButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tbGrayscale, "field 'tbGrayscale' and method 'onFilterToggle'");
        activity.tbGrayscale = Utils.castView(view, R.id.tbGrayscale, "field 'tbGrayscale'", ToggleButton.class);
        tbGrayscaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onFilterToggle(Utils.castParam(p0, "doClick", 0, "onFilterToggle", 0, ToggleButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tbBw, "field 'tbBw' and method 'onFilterToggle'");
        activity.tbBw = Utils.castView(view, R.id.tbBw, "field 'tbBw'", ToggleButton.class);
        tbBwView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onFilterToggle(Utils.castParam(p0, "doClick", 0, "onFilterToggle", 0, ToggleButton.class));
            }
        });
        // The highlight is bound as a plain View because the activity only moves its x position.
        activity.vToggledHighlight = Utils.findRequiredView(source, R.id.toggled_highlight, "field 'vToggledHighlight'");
    }

    @Override
    public void unbind() {
        PageFiltersActivity activity = this.target;
        // Reached on a second unbind, since the first one already nulled target.
        if(activity == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        activity.dsvPagesScrollView = null;
        activity.tvPageNumber = null;
        activity.tbOriginal = null;
        activity.tbColored = null;
        activity.tbGrayscale = null;
        activity.tbBw = null;
        activity.vToggledHighlight = null;
        // The anonymous listeners capture the activity, so removing them breaks the link from each
        // toggle back to it before the view fields are dropped.
        this.tbOriginalView.setOnClickListener(null);
        this.tbOriginalView = null;
        this.tbColoredView.setOnClickListener(null);
        this.tbColoredView = null;
        this.tbGrayscaleView.setOnClickListener(null);
        this.tbGrayscaleView = null;
        this.tbBwView.setOnClickListener(null);
        this.tbBwView = null;
    }
}
