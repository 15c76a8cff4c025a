/*
 * Binds CameraActivity's view fields from the given root view and wires six clickable views to
 * activity methods through debouncing listeners. The constructor keeps each clickable view in its
 * own field so that unbind can detach its listener later. unbind nulls every target field, removes
 * every listener and may run only once.
 */
package com.dratavo.norvezo.activity.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.view.OpenCVCameraView;
import com.dratavo.norvezo.activity.camera.view.PolygonView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class CameraActivity_ViewBinding implements Unbinder {
    private CameraActivity target;

    /**
     * These six views are kept only so unbind can remove their click listeners; cancel and
     * fromGallery have no matching field in the activity.
     */
    private View flashView;
    private View cameraSettingsIconView;
    private View captureView;
    private View doneView;
    private View cancelView;
    private View fromGalleryView;

    public CameraActivity_ViewBinding(CameraActivity target, View source) {
        this.target = target;

        // Reused for each view that both fills a field and receives a click handler.
        View view;
        // Throws, naming the field and method in the message, if the flash id is missing; castView
        // throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.flash, "field 'imgFlash' and method 'setFlash'");
        target.imgFlash = Utils.castView(view, R.id.flash, "field 'imgFlash'", ImageView.class);
        flashView = view;
        // Butter Knife's debouncing listener drops further taps until its reset runs, so a quick
        // double tap calls setFlash once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setFlash();
            }
        });

        view = Utils.findRequiredView(source, R.id.cameraSettingsIcon, "field 'cameraSettingsIcon' and method " +
                "'cameraSettingsIcon'");
        target.cameraSettingsIcon = Utils.castView(view, R.id.cameraSettingsIcon, "field " +
                "'cameraSettingsIcon'", ImageView.class);
        cameraSettingsIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cameraSettingsIcon();
            }
        });

        // Views with no click handler are found and type-checked in one step.
        target.mOpenCvCameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'mOpenCvCameraView'",
                OpenCVCameraView.class);
        target.polygonView = Utils.findRequiredViewAsType(source, R.id.polygonView, "field 'polygonView'", PolygonView.class);
        target.imgDetectedPreview = Utils.findRequiredViewAsType(source, R.id.detectedPreview, "field " +
                "'imgDetectedPreview'", ImageView.class);
        target.tvCapturedSize = Utils.findRequiredViewAsType(source, R.id.capturedSize, "field 'tvCapturedSize'", TextView.class);
        target.tvCapturedSize1 = Utils.findRequiredViewAsType(source, R.id.capturedSize1, "field 'tvCapturedSize1'", TextView.class);
        target.tvCapturedSize2 = Utils.findRequiredViewAsType(source, R.id.capturedSize2, "field 'tvCapturedSize2'", TextView.class);

        view = Utils.findRequiredView(source, R.id.capture, "field 'btnCapture' and method 'capture'");
        target.btnCapture = Utils.castView(view, R.id.capture, "field 'btnCapture'", Button.class);
        captureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.capture();
            }
        });

        view = Utils.findRequiredView(source, R.id.done, "field 'llDone' and method 'done'");
        target.llDone = Utils.castView(view, R.id.done, "field 'llDone'", LinearLayout.class);
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.done();
            }
        });

        target.doneLabel = Utils.findRequiredViewAsType(source, R.id.doneLabel, "field 'doneLabel'", TextView.class);
        target.doneMarker = Utils.findRequiredViewAsType(source, R.id.doneMarker, "field 'doneMarker'", ImageView.class);
        target.formatsRecyclerView = Utils.findRequiredViewAsType(source, R.id.formatsRecyclerView, "field " +
                "'formatsRecyclerView'", DiscreteScrollView.class);
        target.cameraSettingsLayout = Utils.findRequiredViewAsType(source, R.id.cameraSettingsLayout, "field " +
                "'cameraSettingsLayout'", ConstraintLayout.class);

        // Cancel only triggers a method and fills no activity field.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });

        view = Utils.findRequiredView(source, R.id.fromGallery, "method 'openPhotos'");
        fromGalleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openPhotos();
            }
        });
    }

    @Override
    public void unbind() {
        CameraActivity target = this.target;
        // target is nulled on the first call, so calling unbind again throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            // After these assignments the activity keeps no reference to any bound view.
            target.imgFlash = null;
            target.cameraSettingsIcon = null;
            target.mOpenCvCameraView = null;
            target.polygonView = null;
            target.imgDetectedPreview = null;
            target.tvCapturedSize = null;
            target.tvCapturedSize1 = null;
            target.tvCapturedSize2 = null;
            target.btnCapture = null;
            target.llDone = null;
            target.doneLabel = null;
            target.doneMarker = null;
            target.formatsRecyclerView = null;
            target.cameraSettingsLayout = null;

            // The listeners captured the activity from the constructor, so they must be removed
            // for taps to stop reaching it after unbind.
            flashView.setOnClickListener(null);
            flashView = null;
            cameraSettingsIconView.setOnClickListener(null);
            cameraSettingsIconView = null;
            captureView.setOnClickListener(null);
            captureView = null;
            doneView.setOnClickListener(null);
            doneView = null;
            cancelView.setOnClickListener(null);
            cancelView = null;
            fromGalleryView.setOnClickListener(null);
            fromGalleryView = null;
        }
    }
}
