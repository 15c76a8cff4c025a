/*
 * Runs a document-scanning camera screen: an OpenCV camera view streams frames, and every tenth
 * frame goes through a quad detector whose outline is drawn on a polygon overlay. A capture
 * autofocuses where supported, takes a full-size JPEG and detects corners on a 320-pixel copy on
 * an io thread. It shows a cropped preview and hands the bitmap and corners to the view model,
 * which saves the page. The view model's settings stream drives flash, auto-crop and auto-capture,
 * and its page stream drives three thumbnails and the Done button. The capturing flag blocks a
 * second capture until resetCaptureState runs after a save or an error. Leaving through cancel or
 * back removes the pages added since the screen opened.
 */
package com.dratavo.norvezo.activity.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.view.OpenCVCameraView;
import com.dratavo.norvezo.activity.camera.view.PolygonView;
import com.dratavo.norvezo.activity.page.edit.PageEditActivity;
import com.dratavo.norvezo.activity.photos.PhotosActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ui.activity.BaseActivity;

import renamedialog.DialogHelper;

import org.opencv.core.Point;

import geometry.GeometryUtils;
import imaging.MatConverter;

import model.PageData;

import org.opencv.core.Mat;

import app.settings.PageSize;
import app.settings.ScanSettings;

import app.transform.BitmapOps;
import app.transform.FilterTransform;
import app.transform.PerspectiveCropTransform;
import app.transform.RotateTransform;

import app.bottommenu.DeviceUtils;

import app.vision.Detector;
import app.vision.QuadDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers itself as the camera view's listener in bindCameraCallbacks, so onCameraViewStarted
 * and onCameraFrame are called with the live preview.
 */
public class CameraActivity extends BaseActivity implements org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2, OpenCVCameraView.FrameListener {
    /**
     * Boolean extra read from the page editor's result; when true, the thumbnails are cleared and
     * the view model observers are set up again.
     */
    public static String CLEAR_PAGES_KEY = "clearPagesKey";
    /**
     * Holds the detection and save subscriptions; onPageSaved clears all of them, and onDestroy
     * clears whatever is still pending.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private CameraViewModel viewModel;

    @BindView(R.id.btnCapture)
    Button btnCapture;

    @BindView(R.id.cameraView)
    OpenCVCameraView mOpenCvCameraView;

    @BindView(R.id.imgDetectedPreview)
    ImageView imgDetectedPreview;

    @BindView(R.id.tvCapturedSize)
    TextView tvCapturedSize;

    @BindView(R.id.tvCapturedSize1)
    TextView tvCapturedSize1;

    @BindView(R.id.tvCapturedSize2)
    TextView tvCapturedSize2;

    @BindView(R.id.imgFlash)
    ImageView imgFlash;

    @BindView(R.id.llDone)
    LinearLayout llDone;

    @BindView(R.id.formatsRecyclerView)
    DiscreteScrollView formatsRecyclerView;

    @BindView(R.id.polygonView)
    PolygonView polygonView;

    @BindView(R.id.cameraSettingsIcon)
    ImageView cameraSettingsIcon;

    @BindView(R.id.cameraSettingsLayout)
    ConstraintLayout cameraSettingsLayout;

    @BindView(R.id.doneLabel)
    TextView doneLabel;

    @BindView(R.id.doneMarker)
    ImageView doneMarker;

    /**
     * Looked up by the same id as mOpenCvCameraView, so both fields reach the same layout view;
     * this one is used for clicks and preview sizing.
     */
    private OpenCVCameraView cameraView;
    private SwitchMaterial autoCropSwitch;
    private SwitchMaterial autoCaptureSwitch;
    private FrameLayout autoCropContainer;
    private FrameLayout autoCaptureContainer;
    private TextView autoCropLabel;
    private TextView autoCaptureLabel;

    /**
     * Local copy of the auto-crop setting, refreshed by onCameraStateChanged; detectFrame skips
     * detection for the Standart format when it is false.
     */
    private boolean autoCropEnabled = true;
    private boolean autoCaptureEnabled = false;
    private boolean cameraSettingsVisible;

    /**
     * Latest RGBA preview frame, written on the camera thread; capture refuses to run while it is
     * null, and chooseBestPictureSize reads its aspect ratio.
     */
    private Mat currentFrame;
    /**
     * Set from the centred carousel item, and null until the first item-change callback; detection
     * and saving receive it as the page format.
     */
    private PageSize currentFormat;

    /**
     * Time the cropped preview appeared; createPreviewAnimator subtracts it so the preview stays
     * on screen for at least one second.
     */
    private long detectionStartMillis;
    /**
     * Re-entry guard for capture; set before the camera is used, and cleared only by
     * resetCaptureState.
     */
    private boolean capturing;
    /**
     * Becomes true two seconds after auto-capture arms its timer; the next polygon shown for the
     * Standart format then triggers capture.
     */
    private boolean autoCaptureReady;
    /**
     * Index of the page being retaken, or -1. When it is 0 or more, the page stream is not
     * observed and the screen finishes after the first save.
     */
    private int retakePageIndex = -1;
    private int flowType = 0;
    private List<ImageView> previewViews = new LinkedList<>();


    /**
     * Counts preview frames; detection runs when it is a multiple of ten, so frames 0, 10, 20 and
     * so on are analysed.
     */
    private int frameCounter = 0;
    /**
     * Number of empty detections tolerated before the outline is dropped; a successful detection
     * sets it back to 2.
     */
    private int missedDetectionCount = 2;
    private Detector detector;
    /**
     * Written on the camera thread in onCameraFrame and read on the UI thread by
     * showPolygonRunnable.
     */
    private List<Point> detectedPolygon;
    private boolean isFromThumbnails;
    /**
     * Page count when the screen first opened, kept across recreation through the saved state;
     * syncPageCount compares against it.
     */
    private int initialPageCount;
    /**
     * Updated only inside the landscape or portrait angle bands, so angles in between keep the
     * previous value.
     */
    private boolean isLandscape = false;
    private TextView landscapeHint;
    private OrientationEventListener orientationListener;

    /**
     * Non-null while an auto-capture timer is armed or has fired; null means showPolygonRunnable
     * may arm a new one.
     */
    private Handler autoCaptureHandler;

    /**
     * Posted from the camera thread after a detection that leaves an outline; it must touch views,
     * so it runs on the UI thread.
     */
    private Runnable showPolygonRunnable = new Runnable() {

        @Override
        public void run() {
            polygonView.setPoints(detectedPolygon);
            polygonView.showPolygon();
            polygonView.invalidate();
            // The null check arms the two-second timer only once per cycle; resetCaptureState and
            // onCameraStateChanged null the handler to allow re-arming.
            if (autoCaptureEnabled && autoCaptureHandler == null) {
                autoCaptureHandler = new Handler();
                autoCaptureHandler.postDelayed(enableAutoCaptureRunnable, 2000);
            }
            // Auto-capture fires only in the Standart format; a shot already in flight is ignored
            // by capture's own guard.
            if (autoCaptureReady && PageSize.Standart.equals(currentFormat)) {
                capture();
            }
        }
    };

    private Runnable hidePolygonRunnable = new Runnable() {

        @Override
        public void run() {
            polygonView.hidePolygon();
        }
    };

    private Runnable enableAutoCaptureRunnable = new Runnable() {

        @Override
        public void run() {
            autoCaptureReady = true;
        }
    };

    /**
     * Toggles the settings panel and swaps the icon to its disabled look while the panel is open.
     */
    @OnClick
    void cameraSettingsIcon() {
        cameraSettingsVisible = !cameraSettingsVisible;
        cameraSettingsLayout.setVisibility(cameraSettingsVisible ? View.VISIBLE : View.GONE);
        cameraSettingsIcon.setImageResource(cameraSettingsVisible ? R.drawable.icon_camera_settings_disabled : R.drawable.icon_camera_settings);
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> pageEditLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> {
                //for refresh pages variable in viewModel after page editing
                if (result.getData() != null && result.getData().getBooleanExtra(CLEAR_PAGES_KEY, false)) {
                    hideThumbnails();
                    // Old observers are removed before observeViewModel adds new ones, so each
                    // stream keeps one observer from this activity rather than two.
                    viewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
                    viewModel.getSettingsLiveData().removeObservers(this);
                    viewModel.getScansLiveData().removeObservers(this);
                    observeViewModel();
                    // Repaints the thumbnails and the Done state from the page list as it stands
                    // after editing.
                    showCapturedPages(viewModel.getScansLiveData().getValue());
                }
            });

    /**
     * Called once the camera delivers frames of the given size; the overlay and the preview are
     * sized from these dimensions.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        // Any failure while reading flash modes is printed and ignored, which leaves the
        // flash-supported flag as it was.
        try {
            if (mOpenCvCameraView.getCamera().getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                viewModel.setFlashSupported(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overlay gets the frame's pixel size and is centred, so detected points in frame
        // coordinates line up before fitCameraPreview scales it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(lp);

        //this trick is needed to fit camera preview
        cameraView.post(() -> fitCameraPreview(width, height));

        // Turns the overlay a quarter turn in portrait, matching the 90-degree rotation that
        // onDetectionResult applies to the cropped preview.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            polygonView.setRotation(90);
        }

        // Re-emits the settings so onCameraStateChanged applies flash and overlay visibility now
        // that the camera is open.
        viewModel.notifySettingsChanged();
    }

    @Override
    public void onCameraViewStopped() {

    }

    /**
     * Drops the pages added during this visit before closing.
     */
    @OnClick
    void cancel() {
        syncPageCount();
        finish();
    }

    /**
     * Reached from the capture button and from showPolygonRunnable when auto-capture is ready.
     */
    @OnClick
    void capture() {
        App.logToCrashlytics(0, "CameraActivity", String.format("capture() already capturing: %b, frame exists: %b, camera connected: %b", capturing, currentFrame != null, mOpenCvCameraView.getCamera() != null));

        if (capturing) {
            return;
        }

        if (currentFrame == null) {
            return;
        }

        Camera camera = mOpenCvCameraView.getCamera();
        // If the camera is gone, an error dialog is shown and, two seconds later, finishOrDone
        // either closes the screen or opens the editor.
        if (camera == null) {
            if (!isFinishing()) {
                App.logError("CameraActivity", new RuntimeException("Attempt to use disconnected camera."));
                DialogHelper.showErrorDialog(getSupportFragmentManager(), CameraActivity.this, getString(R.string.dialog_error_try_start_camera));
                new Handler().postDelayed(this::finishOrDone, 2000);
            }
            return;
        }
        // Set before any camera call; every later failure path has to reach resetCaptureState, or
        // capture stays locked.
        capturing = true;
        Camera.Parameters params = camera.getParameters();
        // The picture size is chosen again on each capture, from the current frame's aspect ratio.
        camera.setParameters(chooseBestPictureSize(params));
        // Autofocus is used when the camera supports it; the picture is taken once focusing ends,
        // whether it succeeded or not.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(this::onAutoFocusResult);
        } else {
            takePictureNow();
        }
    }

    /**
     * Ignores the focus result and shoots in every case.
     */
    private void onAutoFocusResult(boolean success, Camera camera) {
        takePictureNow();
    }

    /**
     * A total scan count of -1 lets the editor open on the last page; any other value shows the
     * maximum-pages error instead.
     */
    @OnClick
    void done() {
        if (viewModel.getTotalScanCount() == -1) {
            Intent photoEditIntent = PageEditActivity.createBaseIntent(CameraActivity.this, false, true);
            photoEditIntent.putExtra("selectedPage", viewModel.getScanCount() - 1);
            pageEditLauncher.launch(photoEditIntent);
        } else {
            DialogHelper.showErrorDialog(getSupportFragmentManager(), CameraActivity.this, getString(R.string.dialog_error_max_pages_exceed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by launchPhotoPicker; a successful import goes on to done,
        // with the same page-limit check.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (viewModel.getTotalScanCount() == -1) {
                done();
            } else {
                DialogHelper.showErrorDialog(getSupportFragmentManager(), CameraActivity.this, getString(R.string.dialog_error_max_pages_exceed));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open settings panel.
        if (cameraSettingsLayout.getVisibility() == View.VISIBLE) {
            hideCameraSettings();
        } else {
            syncPageCount();
            super.onBackPressed();
        }
    }

    /**
     * With no pages captured the screen simply closes; otherwise it goes on to the editor.
     */
    private void finishOrDone() {
        if (viewModel.getScansLiveData().getValue().isEmpty()) {
            finish();
        } else {
            done();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before readIntentExtras empties the extras, and later forwarded to the photo
        // picker.
        isFromThumbnails = getIntent().getBooleanExtra("isFromThumbnails", false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);

        landscapeHint = findViewById(R.id.landscapeHint);
        autoCropLabel = findViewById(R.id.autoCropTextView);
        autoCaptureLabel = findViewById(R.id.autoCaptureTextView);
        autoCropContainer = findViewById(R.id.switchAutoCropContainer);
        autoCaptureContainer = findViewById(R.id.switchAutoCaptureContainer);

        cameraView = findViewById(R.id.cameraView);
        cameraView.setOnClickListener(this::onCameraViewClick);
        viewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
        autoCropSwitch = findViewById(R.id.switchAutoCrop);
        autoCaptureSwitch = findViewById(R.id.switchAutoCapture);

        ScanSettings settings = viewModel.getSettings();

        // The switches get their stored values before the listeners are attached, so this initial
        // setup does not write back to the view model.
        autoCaptureSwitch.setChecked(settings.getAuto());
        autoCropSwitch.setChecked(settings.getAutoCrop());
        autoCropSwitch.setOnCheckedChangeListener(this::onAutoCropChanged);
        autoCaptureSwitch.setOnCheckedChangeListener(this::onAutoCaptureChanged);

        // Must run before observeViewModel, which checks retakePageIndex to decide whether to
        // observe the page stream.
        readIntentExtras();
        observeViewModel();
        bindCameraCallbacks();

        // The order matters: showCapturedPreviews fills these from the oldest to the newest of the
        // last three pages.
        previewViews.add(findViewById(R.id.preview0));
        previewViews.add(findViewById(R.id.preview1));
        previewViews.add(findViewById(R.id.preview2));

        // Done stays disabled until the page stream delivers a non-empty list.
        setDoneEnabled(false);

        disposables = new io.reactivex.disposables.CompositeDisposable();

        FormatAdapter adapter = new FormatAdapter();
        formatsRecyclerView.setSlideOnFling(true);
        formatsRecyclerView.setItemTransitionTimeMillis(150);
        formatsRecyclerView.setAdapter(adapter);
        // All the updates sit inside the null check, so the format changes only when at least one
        // holder is bound for the loop to visit.
        formatsRecyclerView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<FormatAdapter.FormatViewHolder>() {
            @Override
            public void onCurrentItemChanged(FormatAdapter.FormatViewHolder viewHolder, int currentPosition) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FormatAdapter.FormatViewHolder currentHolder = (FormatAdapter.FormatViewHolder) formatsRecyclerView.findViewHolderForAdapterPosition(i);
                    if (currentHolder != null) {
                        currentHolder.getTitleView().setVisibility(i == currentPosition ? View.GONE : View.VISIBLE);
                        currentHolder.getSelectedTextView().setVisibility(i == currentPosition ? View.VISIBLE : View.GONE);
                        // The carousel position indexes PageSize.values() directly, so the
                        // adapter's item order has to match the enum order.
                        currentFormat = PageSize.values()[currentPosition];
                        cameraSettingsLayout.setVisibility(View.GONE);
                        cameraSettingsVisible = false;
                        // The auto-crop and auto-capture controls work only for the Standart
                        // format; other formats get a gray overlay on them.
                        autoCropSwitch.setEnabled(currentFormat.equals(PageSize.Standart));
                        autoCaptureSwitch.setEnabled(currentFormat.equals(PageSize.Standart));
                        autoCropLabel.setEnabled(currentFormat.equals(PageSize.Standart));
                        autoCaptureLabel.setEnabled(currentFormat.equals(PageSize.Standart));
                        autoCropContainer.setForeground(autoCropSwitch.isEnabled() ? null : ContextCompat.getDrawable(CameraActivity.this, R.drawable.half_transparent_gray));
                        autoCaptureContainer.setForeground(autoCaptureSwitch.isEnabled() ? null : ContextCompat.getDrawable(CameraActivity.this, R.drawable.half_transparent_gray));

                        // In non-Standart formats the overlay is always shown; for Standart it
                        // follows the auto-crop setting.
                        if (PageSize.Standart.equals(currentFormat)) {
                            polygonView.setVisibility(autoCropEnabled ? View.VISIBLE : View.GONE);
                        } else {
                            polygonView.setVisibility(View.VISIBLE);
                        }
                        updateLandscapeHint();
                    }
                }
            }
        });
        // Starts on the middle format by integer division; with five formats that is index 2.
        formatsRecyclerView.scrollToPosition(PageSize.values().length / 2);
        // Both switches stay disabled until the first item-change callback enables them for the
        // Standart format.
        autoCropSwitch.setEnabled(false);
        autoCaptureSwitch.setEnabled(false);

        // Gets the device angle in degrees; it is enabled in onResume and disabled in onPause.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isLandscapeAngle(orientation)) {
                    isLandscape = true;
                } else if (isPortraitAngle(orientation)) {
                    isLandscape = false;
                }
                updateLandscapeHint();
            }
        };
        if (viewModel.getScansLiveData().getValue() != null) {
            initialPageCount = viewModel.getScansLiveData().getValue().size();
        }
        // On recreation the saved count replaces the live one, so pages captured before the
        // rotation are still counted as new.
        if (savedInstanceState != null) {
            initialPageCount = savedInstanceState.getInt("initial_count_key");
        }
    }

    /**
     * Landscape bands of about ±10 degrees around 90 and 270; for example 95 counts as landscape.
     */
    private boolean isLandscapeAngle(int orientation) {
        return (orientation >= 80 && orientation <= 100) || (orientation >= 260 && orientation <= 280);
    }

    /**
     * Portrait bands around 0/360 and 180; an angle such as 45 matches neither band, so the last
     * orientation is kept.
     */
    private boolean isPortraitAngle(int orientation) {
        return (orientation >= 350 && orientation <= 360) || (orientation >= 0 && orientation <= 10) || (orientation >= 170 && orientation <= 190);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending detection and save work so its callbacks do not touch views after
        // destruction.
        disposables.clear();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
        App.logToCrashlytics(0, "CameraActivity", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera view while the screen is not visible; onResume enables it again.
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
        App.logToCrashlytics(0, "CameraActivity", "onPause");
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the thumbnail clicks that openPageEditor removed before it opened the editor.
        bindThumbnailClicks();
        mOpenCvCameraView.enableView();
        App.logToCrashlytics(0, "CameraActivity", "onResume, camera connected: " + (mOpenCvCameraView.getCamera() != null));
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("initial_count_key", initialPageCount);
        super.onSaveInstanceState(outState);
    }

    @OnClick
    void openPhotos() {
        // Asks for READ_MEDIA_IMAGES on API 33 and above and READ_EXTERNAL_STORAGE below that; the
        // two method references handle the denied and granted outcomes.
        permissionManager.requestPermissions(
                this::onStoragePermissionDenied,
                this::launchPhotoPicker,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
        );
    }

    private void onStoragePermissionDenied() {
        showPermissionDialog(getString(R.string.external_storage_permission));
    }

    private void launchPhotoPicker() {
        // Passes on the flow, the thumbnail origin and the retake index, and limits the picker to
        // JPEG images; the result comes back under code 1001.
        Intent intent = DeviceUtils.createIntent(this, PhotosActivity.class)
                .putExtra("MEDIA_TYPE_FILTER", new String[]{"image/jpeg"})
                .putExtra("flow", flowType)
                .putExtra("isFromThumbnails", isFromThumbnails)
                .putExtra("retakePage", retakePageIndex);
        startActivityForResult(intent, 1001);
    }


    @OnClick
    void setFlash() {
        // Requests the opposite of the icon's current state; the icon itself is updated when the
        // settings observer runs.
        viewModel.setFlash(!imgFlash.isSelected());
    }

    private void onCameraViewClick(View v) {
        hideCameraSettings();
    }

    /**
     * The switches only write to the view model; the local flags change when the settings stream
     * calls onCameraStateChanged.
     */
    private void onAutoCropChanged(CompoundButton buttonView, boolean isChecked) {
        viewModel.setAutoCrop(isChecked);
    }

    private void onAutoCaptureChanged(CompoundButton buttonView, boolean isChecked) {
        viewModel.setAutoCapture(isChecked);
    }

    /**
     * Runs on the camera thread for each preview frame and returns the frame unchanged for
     * display.
     */
    @Override
    public Mat onCameraFrame(org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        currentFrame = inputFrame.rgba();

        try {
            if (detector == null) {
                // Created lazily with π/180, one degree in radians.
                detector = new QuadDetector(Math.PI / 180);
            }
            if (frameCounter % 10 == 0) {
                frameCounter = 0;
                List<Point> toShow = detector.detectWithMode(currentFrame, currentFormat, isLandscape);
                // With the counter at 2, the outline survives two empty detections and is cleared
                // on the third, which is about thirty frames.
                if (toShow == null || toShow.isEmpty()) {
                    // keep the last polygon for a couple of missed detections
                    if (missedDetectionCount > 0) {
                        missedDetectionCount--;
                    } else {
                        detectedPolygon = null;
                    }
                } else {
                    detectedPolygon = toShow;
                    missedDetectionCount = 2;
                }

                // View updates are posted to the UI thread, with the runnable picked by whether an
                // outline remains.
                runOnUiThread(detectedPolygon == null || detectedPolygon.isEmpty() ? hidePolygonRunnable : showPolygonRunnable);
            }
            frameCounter++;
        } catch (Exception e) {
            Log.d("CameraActivity", e.getMessage());
        }
        return currentFrame;
    }

    /**
     * Uses an empty shutter callback and no raw callback; only the JPEG callback is handled. A
     * throw releases the capture lock.
     */
    private void takePictureNow() {
        Camera camera = mOpenCvCameraView.getCamera();
        try {
            camera.takePicture(
                    CameraActivity::doNothing,
                    null,
                    (data, cam) -> onPictureTaken(camera, data, cam)
            );
        } catch (Exception e) {
            e.printStackTrace();
            resetCaptureState();
        }
    }

    private void onPictureTaken(Camera camera, byte[] jpegData, Camera cam) {
        camera.cancelAutoFocus();
        // The camera stops the preview after takePicture, so it is restarted here to bring back
        // live frames.
        camera.startPreview();

        // Decoding and detection run on the io scheduler, and the result is delivered on the main
        // thread.
        io.reactivex.disposables.Disposable d = io.reactivex.Observable.fromCallable(() -> detectFrame(jpegData))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(this::onDetectionStarted)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDetectionResult, this::logDetectionError);
        disposables.add(d);
    }

    /**
     * Runs when the detection subscription starts; it hides the live outline and shows a loading
     * state until resetCaptureState.
     */
    private void onDetectionStarted(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
        polygonView.hidePolygon();
        showLoading();
    }

    /**
     * For a 4000x3000 JPEG the factor is 320/4000 = 0.08, giving a 320x240 copy; found corners are
     * scaled back by 12.5 to full-size pixels.
     */
    private DetectionResult detectFrame(byte[] jpegData) {
        Bitmap original = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        // detection runs on a copy scaled down to 320 px on the longer side
        float scaleFactor = 320.0f / Math.max(original.getWidth(), original.getHeight());
        Bitmap smallerBitmap = BitmapOps.scale(original, scaleFactor);
        Detector detector = new QuadDetector();
        Mat mat = MatConverter.toMat(smallerBitmap);
        // Standart format with auto-crop off skips detection, so the corners are null and no
        // cropped preview is shown.
        List<Point> detectedQuad = (currentFormat == PageSize.Standart && !autoCropEnabled)
                ? null
                : detector.detectWithMode(mat, currentFormat, isLandscape);
        if (detectedQuad != null && !detectedQuad.isEmpty()) {
            detectedQuad = GeometryUtils.scalePoints(detectedQuad, 1.0f / scaleFactor);
        }
        // The native Mat and the small copy are released here; the full-size bitmap is returned
        // for saving.
        mat.release();
        smallerBitmap.recycle();

        return new DetectionResult(original, detectedQuad);
    }

    /**
     * The preview is shown only when corners exist, but the capture is saved in either case, with
     * null corners passed on.
     */
    private void onDetectionResult(DetectionResult detectionResult) {
        if (detectionResult.corners != null) {
            imgDetectedPreview.setVisibility(View.VISIBLE);
            detectionStartMillis = System.currentTimeMillis();
            List<BitmapTransformation> transformations = new ArrayList<>();
            transformations.add(new PerspectiveCropTransform(detectionResult.corners, detectionResult.bitmap.getWidth(), detectionResult.bitmap.getHeight()));
            // Turns the preview 90 degrees in portrait, except for non-document formats held in
            // landscape.
            if (!(isLandscape && currentFormat.isNonDocument()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                transformations.add(new RotateTransform(90));
            }

            // Keeps these one-off transformed previews out of Glide's memory cache.
            RequestOptions skipMemory = RequestOptions.skipMemoryCacheOf(true)
                    .transform(transformations.toArray(new BitmapTransformation[transformations.size()]));
            Glide.with(this).load(detectionResult.bitmap).apply(skipMemory).into(imgDetectedPreview);
        }
        io.reactivex.disposables.Disposable d = viewModel.processCapture(detectionResult.bitmap, detectionResult.corners, currentFormat, isLandscape)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::addDisposable)
                .subscribe(this::onPageSaved, this::logSaveError);
        disposables.add(d);
    }

    private void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Clearing the disposables here also drops this finished save subscription.
     */
    private void onPageSaved(PageData page) {
        disposables.clear();

        // With no preview shown, the lock is released now; otherwise onPagesChanged releases it
        // after the preview animation.
        if (imgDetectedPreview.getVisibility() == View.GONE) {
            resetCaptureState();
        }

        // In retake mode the activity returns result code 1001 with the page index and closes
        // after the first save.
        if (retakePageIndex >= 0) {
            Intent editedIntent = new Intent();
            editedIntent.putExtra("retakePage", retakePageIndex);
            setResult(1001, editedIntent);
            retakePageIndex = -1;
            finish();
        }
    }

    /**
     * Empty shutter callback used by takePictureNow.
     */
    private static void doNothing() {
    }

    private void logDetectionError(Throwable e) {
        Log.e("CameraActivity", Log.getStackTraceString(e));
        resetCaptureState();
    }

    /**
     * Hides the preview so no animation is left waiting, and releases the capture lock.
     */
    private void logSaveError(Throwable e) {
        Log.e("CameraActivity", Log.getStackTraceString(e));
        imgDetectedPreview.setVisibility(View.GONE);
        resetCaptureState();
    }

    private void onPageThumbnailClicked(View button) {
        openPageEditor();
    }

    /**
     * Applied on each settings emission; flash is driven only for premium settings.
     */
    private void onCameraStateChanged(ScanSettings settings) {
        autoCropEnabled = settings.getAutoCrop();
        if (PageSize.Standart.equals(currentFormat)) {
            polygonView.setVisibility(autoCropEnabled ? View.VISIBLE : View.GONE);
        } else {
            polygonView.setVisibility(View.VISIBLE);
        }
        if (settings.getPremium()) {
            boolean flashOn = settings.canUseFlash();
            imgFlash.setSelected(flashOn);
            if (flashOn) {
                mOpenCvCameraView.setFlashOn();
            } else {
                mOpenCvCameraView.setFlashOff();
            }
        }
        autoCaptureEnabled = settings.getAuto();
        // Turning off auto-capture or auto-crop cancels any pending timer and the ready flag, so
        // no automatic shot fires.
        if (!autoCaptureEnabled || !autoCropEnabled) {
            if (autoCaptureHandler != null) {
                autoCaptureHandler.removeCallbacks(enableAutoCaptureRunnable);
                autoCaptureHandler = null;
                autoCaptureReady = false;
            }
        }
    }

    private void onPagesChanged(List<PageData> pages) {

        // An empty page list is replaced by the pages of page store 0 before the thumbnails are
        // drawn.
        if (pages.isEmpty()) {
            pages = viewModel.scanStore.getPageStore(0).getPages();
        }

        // When a preview is on screen, it shrinks into the thumbnail corner first; the thumbnails
        // and the capture lock are updated once it ends.
        if (imgDetectedPreview.getVisibility() == View.VISIBLE) {
            List<PageData> finalPages = pages;
            createPreviewAnimator().addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Glide.with(CameraActivity.this).clear(imgDetectedPreview);
                    imgDetectedPreview.setVisibility(View.GONE);
                    // The animator leaves alpha and scale at their end values, so they are
                    // restored for the next preview.
                    imgDetectedPreview.setAlpha(1.0f);
                    imgDetectedPreview.setScaleX(1.0f);
                    imgDetectedPreview.setScaleY(1.0f);

                    showCapturedPages(finalPages);
                    resetCaptureState();
                }
            });
        } else {
            showCapturedPages(pages);
        }
    }

    /**
     * Also clears the auto-capture ready state and timer, so the next automatic shot needs a new
     * two-second wait.
     */
    private void resetCaptureState() {
        capturing = false;
        if (autoCaptureReady) {
            autoCaptureReady = false;
            autoCaptureHandler.removeCallbacks(enableAutoCaptureRunnable);
            autoCaptureHandler = null;
        }
        hideLoading();
    }

    /**
     * Done is enabled only when at least one page exists.
     */
    private void showCapturedPages(List<PageData> pages) {
        showCapturedPreviews(pages);
        setDoneEnabled(!pages.isEmpty());
    }

    private void observeViewModel() {
        viewModel.getSettingsLiveData().observe(this, this::onCameraStateChanged);
        // In retake mode the page stream is not observed; saves are handled only by onPageSaved.
        if (retakePageIndex == -1) {
            viewModel.getScansLiveData().observe(this, this::onPagesChanged);
        }
    }

    /**
     * Clicks are removed so a second tap cannot open the editor twice; onResume binds them again.
     * The editor opens on the last page.
     */
    private void openPageEditor() {
        clearThumbnailClicks();
        Intent photoEditIntent = PageEditActivity.createThumbnailsIntent(CameraActivity.this, false, false);
        photoEditIntent.putExtra("selectedPage", viewModel.getScanCount() - 1);
        photoEditIntent.putExtra("flow", 1);
        startActivity(photoEditIntent);
    }

    private void bindCameraCallbacks() {
        mOpenCvCameraView.setCvCameraViewListener(this);
        mOpenCvCameraView.setFrameListener(this);
    }

    /**
     * The extras are replaced with an empty bundle after reading, so later getIntent calls in this
     * instance see no retake index or flow.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        retakePageIndex = intent.getIntExtra("retakePage", -1);
        flowType = intent.getIntExtra("flow", 0);
        intent.replaceExtras(new Bundle());
        viewModel.setEditIndex(retakePageIndex);
        viewModel.setListIndex(flowType);
    }

    /**
     * Pivots at the bottom corner inset by the margin: left in portrait, right in landscape. It
     * then scales to thumbnail size, e.g. a 60 px thumbnail over a 1000 px preview gives 0.06.
     */
    private AnimatorSet createPreviewAnimator() {
        float sideMargin = getResources().getDimensionPixelSize(R.dimen.camera_preview_margin);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgDetectedPreview.setPivotX(sideMargin);
        } else {
            imgDetectedPreview.setPivotX(imgDetectedPreview.getWidth() - sideMargin);
        }
        imgDetectedPreview.setPivotY(imgDetectedPreview.getHeight() - sideMargin);
        float scale = getResources().getDimension(R.dimen.camera_preview_size) / imgDetectedPreview.getHeight();
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imgDetectedPreview, "scaleX", 1.0f, scale);
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imgDetectedPreview, "scaleY", 1.0f, scale);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imgDetectedPreview, "alpha", 1.0f, 0.0f);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300).playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

        long animationStart = System.currentTimeMillis();
        long spentOnProcessing = animationStart - detectionStartMillis;

        // Keeps the preview on screen for at least one second after detection: 400 ms of
        // processing gives a 600 ms delay, and 1000 ms or more gives none.
        if (spentOnProcessing < 1000) {
            animatorSet.setStartDelay(1000 - spentOnProcessing);
        }

        animatorSet.start();
        return animatorSet;
    }

    /**
     * Only visible thumbnails get a listener, so empty slots cannot open the editor.
     */
    private void bindThumbnailClicks() {
        for (ImageView thumbnail : previewViews) {
            if (thumbnail.getVisibility() == View.VISIBLE) {
                thumbnail.setOnClickListener(this::onPageThumbnailClicked);
            }
        }
    }

    private void clearThumbnailClicks() {
        for (ImageView thumbnail : previewViews) {
            thumbnail.setOnClickListener(null);
        }
    }

    private void updateLandscapeHint() {
        if (currentFormat != null) {
            // The hint shows when the device is in portrait while a non-document format is
            // selected; it is skipped until a format is chosen.
            landscapeHint.setVisibility((!isLandscape && currentFormat.isNonDocument()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the pages added since the screen opened: 3 pages at start and 5 now removes the
     * last 2. Skipped when the page list has no value.
     */
    private void syncPageCount() {
        if (viewModel.getScansLiveData().getValue() != null) {
            int actualPageCount = viewModel.getScansLiveData().getValue().size();
            int addedCount = actualPageCount - initialPageCount;
            viewModel.removeLastScans(addedCount);
            // Repaints the thumbnails and the Done state from the shortened list.
            showCapturedPages(viewModel.getScansLiveData().getValue());
        }
    }

    /**
     * INVISIBLE rather than GONE, so the thumbnail slots keep their layout space.
     */
    private void hideThumbnails() {
        for (ImageView thumbnail : previewViews) {
            thumbnail.setVisibility(View.INVISIBLE);
        }
        tvCapturedSize.setVisibility(View.INVISIBLE);
        tvCapturedSize1.setVisibility(View.INVISIBLE);
        tvCapturedSize2.setVisibility(View.INVISIBLE);
    }

    private void hideCameraSettings() {
        cameraSettingsLayout.setVisibility(View.GONE);
        cameraSettingsIcon.setImageResource(R.drawable.icon_camera_settings);
        cameraSettingsVisible = false;
    }

    private void setDoneEnabled(boolean enabled) {
        llDone.setEnabled(enabled);
        doneLabel.setEnabled(enabled);
        doneMarker.setEnabled(enabled);
    }

    /**
     * With 5 pages and 3 views, pages 2, 3 and 4 go to preview0, preview1 and preview2; with 2
     * pages, pages 0 and 1 fill the first two slots and preview2 is left as it was.
     */
    private void showCapturedPreviews(List<PageData> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        int thumbnailCount = previewViews.size();
        int actualCount = pages.size();
        int visibleCount = Math.min(thumbnailCount, actualCount);
        for (int i = 0; i < visibleCount; i++) {
            ImageView imgView = previewViews.get(i);
            PageData page = pages.get(actualCount >= thumbnailCount ? actualCount - thumbnailCount + i : i);

            List<BitmapTransformation> transformations = new ArrayList<>();
            // Each thumbnail is drawn from the stored image with the page's crop, filter and
            // rotation applied in that order.
            transformations.add(new PerspectiveCropTransform(page.getCorners(), page.getWidth(), page.getHeight()));
            transformations.add(new FilterTransform(page.getFilter()));
            transformations.add(new RotateTransform(page.getRotation()));
            RequestOptions skipMemory = RequestOptions.skipMemoryCacheOf(true)
                    .transform(transformations.toArray(new BitmapTransformation[transformations.size()]));
            Glide.with(imgView.getContext()).asBitmap().load(page.getImagePath()).apply(skipMemory).into(imgView);

            imgView.setVisibility(View.VISIBLE);
        }
        // Exactly one of the three counters is visible, chosen by count: 1, 2, or more than 2. All
        // three hold the same number.
        tvCapturedSize.setVisibility(actualCount == 1 ? View.VISIBLE : View.INVISIBLE);
        tvCapturedSize1.setVisibility(actualCount == 2 ? View.VISIBLE : View.INVISIBLE);
        tvCapturedSize2.setVisibility(actualCount > 2 ? View.VISIBLE : View.INVISIBLE);
        tvCapturedSize.setText(String.valueOf(actualCount));
        tvCapturedSize1.setText(String.valueOf(actualCount));
        tvCapturedSize2.setText(String.valueOf(actualCount));
        bindThumbnailClicks();
    }

    /**
     * Sorts the supported sizes by pixel count, largest first, then keeps at most the top three.
     * Of these it picks the one whose width/height ratio is closest to the frame's.
     * If none is within 1.0 of it, the largest size wins. Example: 4000x3000, 4000x2250 and
     * 3264x2448 against a ratio of 1.333 gives 4000x3000, with a difference of 0.
     */
    private Camera.Parameters chooseBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int leftPixels = lhs.width * lhs.height;
                int rightPixels = rhs.width * rhs.height;
                return rightPixels - leftPixels;
            }
        });

        int windowSize = 3;
        List<Camera.Size> largestSizes = sizes.subList(0, Math.min(windowSize, sizes.size()));
        // Target ratio from the live frame; for example 1280x720 gives 1.778.
        float desiredAspectRatio = (float) currentFrame.width() / currentFrame.height();
        int bestIndex = 0;
        float bestRatioDiff = 1.0f;
        for (int i = 0; i < largestSizes.size(); i++) {
            Camera.Size size = largestSizes.get(i);
            float ratio = (float) size.width / size.height;
            float ratioDiff = Math.abs(ratio - desiredAspectRatio);
            if (ratioDiff < bestRatioDiff) {
                bestIndex = i;
                bestRatioDiff = ratioDiff;
            }
        }

        Camera.Size bestSize = largestSizes.get(bestIndex);
        parameters.setPictureSize(bestSize.width, bestSize.height);
        return parameters;
    }

    /**
     * Runs after layout through post. It fits the view to the camera aspect with the camera's
     * width along the view's height. For a 1080x2200 view and a 1920x1080 camera, the fitted width
     * is 1237, which is over 1080, so the height becomes 1080 × 1.778 = 1920.
     */
    private void fitCameraPreview(int cameraWidth, int cameraHeight) {
        float newWidth = cameraView.getWidth();
        float newHeight = cameraView.getHeight();
        float cameraAspect = (float) cameraWidth / cameraHeight;
        float fittedWidth = newHeight / cameraAspect;

        if (fittedWidth > newWidth) {
            newHeight = newWidth * cameraAspect;
        } else {
            newWidth = fittedWidth;
        }

        cameraView.getLayoutParams().width = (int) newWidth;
        cameraView.getLayoutParams().height = (int) newHeight;
        // The cover is hidden only after the preview has been resized.
        findViewById(R.id.cameraCover).setVisibility(View.GONE);

        // Guards the division; since cameraWidth is an int, this means a width of at least 1.
        if (cameraWidth >= 0.01) {
            // Scales the overlay from frame pixels to screen pixels, and the stroke width
            // inversely so lines keep the same thickness on screen.
            float scaleRatio = newHeight / (float) cameraWidth;
            polygonView.setScaleX(scaleRatio);
            polygonView.setScaleY(scaleRatio);
            polygonView.setLineStrokeWidthScale(1 / scaleRatio);
        }

    }

    /**
     * Carries the full-size decoded bitmap and its corners in that bitmap's pixel coordinates, or
     * null when nothing was detected or detection was skipped.
     */
    private static class DetectionResult {
        public Bitmap bitmap;
        public List<Point> corners;

        public DetectionResult(Bitmap bitmap, List<Point> corners) {
            this.bitmap = bitmap;
            this.corners = corners;
        }
    }
}
