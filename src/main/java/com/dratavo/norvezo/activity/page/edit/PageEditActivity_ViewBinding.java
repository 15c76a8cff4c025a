/*
 * Binds the page-edit screen's views from a source view hierarchy into the activity's fields and
 * wires eight footer containers to the activity's action methods through debounced click
 * listeners. The constructor does all lookups at once, so a layout missing any required id fails
 * while binding rather than on first use. Two pairs of containers share handlers: both delete
 * containers call deletePage and both retake containers call retakePage. unbind undoes the
 * constructor by nulling every activity field and detaching each listener, and it may run only
 * once per binding.
 */
package com.dratavo.norvezo.activity.page.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class PageEditActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value here is what marks the binding as
     * already cleared.
     */
    private PageEditActivity target;

    /**
     * The clickable containers are kept separately from the activity fields so unbind can still
     * reach them to remove their listeners after those fields are nulled.
     */
    private View deleteContainerView;
    private View rotateContainerView;
    private View cleanUpContainerView;
    private View cropContainerView;
    private View retakeContainerView;
    private View filtersContainerView;
    private View delete2ContainerView;
    private View retake2ContainerView;

    public PageEditActivity_ViewBinding(final PageEditActivity activity, View source) {
        this.target = activity;

        // findRequiredViewAsType throws with the quoted field description if the id is absent or
        // the view has another type, so a wrong layout is reported at bind time.
        activity.ivDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'ivDelete'", ImageView.class);
        activity.ivRotate = Utils.findRequiredViewAsType(source, R.id.rotate, "field 'ivRotate'", ImageView.class);
        activity.ivFilters = Utils.findRequiredViewAsType(source, R.id.filters, "field 'ivFilters'", ImageView.class);
        activity.dsvPagesScrollView = Utils.findRequiredViewAsType(source, R.id.pagesScrollView, "field 'dsvPagesScrollView'", DiscreteScrollView.class);
        activity.tvPageNumber = Utils.findRequiredViewAsType(source, R.id.txtPageNumber, "field 'tvPageNumber'", TextView.class);
        // Views that have both a field and a click handler are found once, cast into the field,
        // remembered in a private field, and then given a listener; the description names both
        // uses so a lookup failure points at either.
        View view = Utils.findRequiredView(source, R.id.delete_container, "field 'deleteContainer' and method 'deletePage'");
        activity.deleteContainer = Utils.castView(view, R.id.delete_container, "field 'deleteContainer'", FrameLayout.class);
        deleteContainerView = view;
        // The debouncing listener drops repeated taps that arrive before the main thread
        // re-enables clicks, so one quick double tap on delete produces a single deletePage call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.deletePage();
            }
        });
        view = Utils.findRequiredView(source, R.id.rotate_container, "field 'rotateContainer' and method 'rotatePage'");
        activity.rotateContainer = Utils.castView(view, R.id.rotate_container, "field 'rotateContainer'", FrameLayout.class);
        rotateContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.rotatePage();
            }
        });
        view = Utils.findRequiredView(source, R.id.clean_up_container, "field 'cleanUpContainer' and method 'cleanUp'");
        activity.cleanUpContainer = Utils.castView(view, R.id.clean_up_container, "field 'cleanUpContainer'", FrameLayout.class);
        cleanUpContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.cleanUp();
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_container, "field 'cropContainer' and method 'crop'");
        activity.cropContainer = Utils.castView(view, R.id.crop_container, "field 'cropContainer'", FrameLayout.class);
        cropContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.crop();
            }
        });
        view = Utils.findRequiredView(source, R.id.retake_container, "field 'retakeContainer' and method 'retakePage'");
        activity.retakeContainer = Utils.castView(view, R.id.retake_container, "field 'retakeContainer'", FrameLayout.class);
        retakeContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.retakePage();
            }
        });
        view = Utils.findRequiredView(source, R.id.filters_container, "field 'filtersContainer' and method 'openFilters'");
        activity.filtersContainer = Utils.castView(view, R.id.filters_container, "field 'filtersContainer'", FrameLayout.class);
        filtersContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.openFilters();
            }
        });
        // This second delete container calls the same deletePage as the first, so either footer
        // offers the same delete action.
        view = Utils.findRequiredView(source, R.id.delete2_container, "field 'delete2Container' and method 'deletePage'");
        activity.delete2Container = Utils.castView(view, R.id.delete2_container, "field 'delete2Container'", FrameLayout.class);
        delete2ContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.deletePage();
            }
        });
        // Like delete2, this container reuses retakePage from the first retake container.
        view = Utils.findRequiredView(source, R.id.retake2_container, "field 'retake2Container' and method 'retakePage'");
        activity.retake2Container = Utils.castView(view, R.id.retake2_container, "field 'retake2Container'", FrameLayout.class);
        retake2ContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.retakePage();
            }
        });
        // The two footer layouts are bound as plain fields with no click handler.
        activity.footerAllButtons = Utils.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerAllButtons'", ConstraintLayout.class);
        activity.footer2RetakeDelete = Utils.findRequiredViewAsType(source, R.id.footer2RetakeDelete, "field 'footer2RetakeDelete'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        PageEditActivity activity = this.target;
        // A second unbind call lands here because the first one already set target to null.
        if(activity == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means any later unbind fails fast instead of nulling fields on an
        // activity that is already detached.
        this.target = null;
        activity.ivDelete = null;
        activity.ivRotate = null;
        activity.ivFilters = null;
        activity.dsvPagesScrollView = null;
        activity.tvPageNumber = null;
        activity.deleteContainer = null;
        activity.rotateContainer = null;
        activity.cleanUpContainer = null;
        activity.cropContainer = null;
        activity.retakeContainer = null;
        activity.filtersContainer = null;
        activity.delete2Container = null;
        activity.retake2Container = null;
        activity.footerAllButtons = null;
        activity.footer2RetakeDelete = null;
        // The anonymous listeners capture the activity, so removing them drops each view's
        // reference back to it; the view fields are then nulled so this binding holds nothing
        // either.
        this.deleteContainerView.setOnClickListener(null);
        this.deleteContainerView = null;
        this.rotateContainerView.setOnClickListener(null);
        this.rotateContainerView = null;
        this.cleanUpContainerView.setOnClickListener(null);
        this.cleanUpContainerView = null;
        this.cropContainerView.setOnClickListener(null);
        this.cropContainerView = null;
        this.retakeContainerView.setOnClickListener(null);
        this.retakeContainerView = null;
        this.filtersContainerView.setOnClickListener(null);
        this.filtersContainerView = null;
        this.delete2ContainerView.setOnClickListener(null);
        this.delete2ContainerView = null;
        this.retake2ContainerView.setOnClickListener(null);
        this.retake2ContainerView = null;
    }
}
