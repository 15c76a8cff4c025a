/*
 * Shows a page image with a draggable crop polygon over it and passes the user's edits to a
 * PageCropViewModel. onCreate binds the views and gets the view model. It then copies the page
 * index and flow from the intent into the view model, subscribes to the detected points and crop
 * state, sets up the action bar and starts loading the image. When Glide delivers the bitmap, the
 * polygon view is sized to it and the bitmap goes to both the magnifier and the view model. Each
 * finished drag sends the corners back through updatePoints. Apply commits the crop and closes the
 * screen, while cancel only closes it.
 */
package com.dratavo.norvezo.activity.page.crop;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.crop.view.EditablePolygonView;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import model.PageData;

import crop.CropState;
import crop.PageCropViewModel;

import com.bumptech.glide.Glide;

import org.opencv.core.Point;

import java.util.List;

public class PageCropActivity extends AppCompatActivity {

    @BindView(R.id.imgView)
    ImageView imgView;

    @BindView(R.id.tvAction)
    TextView tvAction;

    @BindView(R.id.polygonView)
    EditablePolygonView polygonView;

    private TextView applyButton;

    private PageCropViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_crop);
        ButterKnife.bind(this);
        // The view model comes from ViewModelProviders, so it outlives a rotation and keeps what
        // the intent extras first supplied.
        viewModel = ViewModelProviders.of(this).get(PageCropViewModel.class);
        // Runs before loadImage so the view model already has the page index and flow when getPage
        // is called.
        readIntentExtras();
        // LiveData delivers values only once the activity is started, so these observers first
        // fire after onCreate, including setupToolbar, has finished.
        observeViewModel();
        setupToolbar();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the magnifier's reference to the page bitmap when the screen is destroyed.
        polygonView.setMagnifierSourceBitmap(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the view model save its own state whenever the activity's state is saved, such as
        // before a rotation.
        viewModel.saveState();
    }

    public void setupToolbar() {
        ActionBar supportBar = getSupportActionBar();
        if (supportBar == null) {
            return;
        }
        // Replaces the default title and home display with a custom bar that holds cancel, title
        // and apply.
        supportBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportBar.setCustomView(R.layout.ab_cancel_title_apply);
        ((TextView) supportBar.getCustomView().findViewById(R.id.title)).setText(
                getString(R.string.crop_title));
        ((TextView) supportBar.getCustomView().findViewById(R.id.cancel)).setOnClickListener(this::onCancelClicked);
        applyButton = supportBar.getCustomView().findViewById(R.id.apply);
        applyButton.setOnClickListener(this::onApplyClicked);
    }

    @OnClick(R.id.tvAction)
    void action() {
        // The mode is read back from the label that updateActionState last set. The auto-detect
        // label runs detection, and any other text resets the crop.
        if (tvAction.getText().equals(getString(R.string.auto_detect))) {
            viewModel.autoDetect();
        } else {
            viewModel.resetCrop();
        }
    }

    private void updateActionState(CropState state) {
        applyButton.setEnabled(state.isApplyEnabled());
        if (state.isActionVisible()) {
            // A hidden action is made INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            tvAction.setText(state.isAutoDetect() ? R.string.auto_detect : R.string.reset);
            showActionButton();
        } else {
            tvAction.setVisibility(View.INVISIBLE);
        }
    }

    private void setupPolygonView(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Example: an 800x600 bitmap with a 24 px margin gives an 848x648 view whose padded
        // content area is exactly 800x600, which is the range the polygon's corners are clamped
        // to.
        int padding = getResources().getDimensionPixelSize(R.dimen.crop_page_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                bitmapWidth + 2 * padding,
                bitmapHeight + 2 * padding
        );
        params.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(params);
        polygonView.setPadding(padding, padding, padding, padding);
        // Handles centred on corners at the content edge reach into the padding, so drawing there
        // must not be clipped.
        polygonView.setClipToPadding(false);
        polygonView.setMagnifierSourceBitmap(bitmap);
    }

    private void observeViewModel() {
        viewModel.detectedPoints().observe(this, this::onPointsDetected);
        viewModel.cropState().observe(this, this::updateActionState);
    }

    private void showActionButton() {
        // Only fades in from hidden; an already visible button is left alone so repeated state
        // updates don't restart the 250 ms animation.
        if (tvAction.getVisibility() == View.VISIBLE) {
            return;
        }
        tvAction.setVisibility(View.VISIBLE);
        ObjectAnimator
                .ofFloat(tvAction, View.ALPHA, 0f, 1f)
                .setDuration(250)
                .start();
    }

    private void applyCrop() {
        viewModel.commitCrop();
        finish();
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        // Extras are cleared once read, so a screen rebuilt on this intent (after a rotation)
        // finds none and the view model keeps the values.
        if (!intent.hasExtra("extrasPageIndex")) {
            return;
        }
        // The flow defaults to 0 when its extra is absent.
        viewModel.setFlow(intent.getIntExtra("flow", 0));
        viewModel.setPageIndex(intent.getIntExtra("extrasPageIndex", 0));
        intent.replaceExtras(new Bundle());
    }

    private void loadImage() {
        final PageData pageData = viewModel.getPage();
        if (pageData == null) {
            return;
        }

        // Glide's memory cache is skipped for this load, so the bitmap is decoded again instead of
        // being taken from a cached copy.
        final RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(true);

        Glide.with(this)
                .asBitmap()
                .load(pageData.getImagePath())
                .apply(requestOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The polygon view gets its size and the magnifier bitmap before the view
                        // model receives the same bitmap.
                        setupPolygonView(resource);
                        viewModel.setSourceBitmap(resource);
                        // Returning false lets Glide go on to put the bitmap into imgView; on
                        // failure, false likewise leaves Glide's default handling in place.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgView);
        // Each finished drag sends the four corners to the view model; the listener is set right
        // away, before the image has arrived.
        polygonView.setOnPointsChangedListener(viewModel::updatePoints);
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void onApplyClicked(View v) {
        applyCrop();
    }

    private void onPointsDetected(List<Point> points) {
        // An empty list hides the polygon; any other list shows it and moves its corners to those
        // points.
        if (points.isEmpty()) {
            polygonView.hide();
        } else {
            polygonView.show();
            polygonView.setPoints(points);
        }
    }
}
