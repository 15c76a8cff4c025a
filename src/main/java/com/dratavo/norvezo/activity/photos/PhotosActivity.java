/*
 * Hosts a gallery fragment for picking photos and hands the picked URIs to PhotosViewModel, which
 * adds them as pages. The fragment reports selection changes through the listener callbacks. Those
 * callbacks show or hide the import bar and fade its item count. Tapping the bar passes the
 * selection to the view model and then takes one of three paths: start the page editor and finish,
 * finish with a result, or launch the editor for a result and stay open. The intent extras read in
 * onCreate (flow, retake page, selection limit, media filter) decide which path runs.
 */
package com.dratavo.norvezo.activity.photos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.dratavo.common_uses.dialog.CustomDialog;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.CameraActivity;
import com.dratavo.norvezo.activity.page.edit.PageEditActivity;
import com.dratavo.norvezo.activity.photos.gallery.GalleryFragment;

import renamedialog.DialogHelper;

public class PhotosActivity extends AppCompatActivity
    implements
        GalleryFragment.GalleryFragmentListener,
        CustomDialog.ClickListener {

    // Launches PageEditActivity and handles its result
    private final androidx.activity.result.ActivityResultLauncher<Intent> pageEditLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onPageEditResult
    );

    @BindView(R.id.content)
    ViewGroup vgContentView;
    @BindView(R.id.importItems)
    LinearLayout llImportItems;
    @BindView(R.id.tvItemsNum)
    TextView tvItemsNum;

    private GalleryFragment galleryFragment;
    private AnimatorSet itemsAnimatorSet;
    /**
     * Starts at -1 so that the first onSelectedCountChanged call, even with 0, passes the equality
     * check and always sets the bar's visibility.
     */
    private int selectedCount = -1;
    /**
     * Copied from the "flow" extra in onCreate. A value of 1 makes import finish this activity;
     * any other value keeps it open and launches the editor for a result. The same number is also
     * given to the view model as the bucket index.
     */
    private int flow = 0;
    private PhotosViewModel viewModel;
    private boolean fromThumbnails;
    /**
     * A value of -1 means append the new pages. A value of 0 or more inserts them at that page
     * index and is the page selected in the editor.
     */
    private int retakePageIndex;

    /**
     * Fades the count out over 250 ms, swaps the text when the fade-out ends, then fades back in
     * over 250 ms. A running set is cancelled and restarted, so the text shown is the count read
     * at the end of the latest fade-out.
     */
    private void animateItemsNum() {
        if (itemsAnimatorSet == null) {
            ObjectAnimator fadeOut = ObjectAnimator
                .ofFloat(tvItemsNum, View.ALPHA, 0f)
                .setDuration(250);
            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateItemsNumText();
                }
            });
            ObjectAnimator fadeIn = ObjectAnimator
                .ofFloat(tvItemsNum, View.ALPHA, 1f)
                .setDuration(250);
            itemsAnimatorSet = new AnimatorSet();
            itemsAnimatorSet.playSequentially(fadeOut, fadeIn);
        }
        if (itemsAnimatorSet.isRunning()) {
            itemsAnimatorSet.cancel();
        }
        itemsAnimatorSet.start();
    }

    private void initGallery() {
        galleryFragment = (GalleryFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment_gallery);

        // Without the extra there is in effect no limit, because the adapter refuses a pick only
        // when the selection size equals the maximum.
        galleryFragment.setMaxSelection(getIntent()
            .getIntExtra("MAX_SELECTION", Integer.MAX_VALUE));

        if (getIntent().hasExtra("MEDIA_TYPE_FILTER")) {
            galleryFragment.setMediaTypeFilter(getIntent()
                .getStringArrayExtra("MEDIA_TYPE_FILTER"));
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onCancelCategoriesClick(View v) {
        finish();
    }

    private void onPageEditResult(androidx.activity.result.ActivityResult result) {
        // Reset the gallery when PageEditActivity reports that the pages were cleared
        if (result.getData() != null && result.getData().getBooleanExtra(CameraActivity.CLEAR_PAGES_KEY, false)) {
            galleryFragment.clearSelection();
            galleryFragment.loadMedia();
        }
    }

    private void updateItemsNumText() {
        // The plural form is chosen from selectedCount and then formatted with the same number.
        // For example, 1 picks the singular string, and 3 picks the plural one filled with 3.
        String itemQuantity = getResources().getQuantityString(
            R.plurals.gallery_import_n_items, selectedCount
        );
        tvItemsNum.setText(String.format(itemQuantity, selectedCount));
    }

    // GalleryFragment.GalleryFragmentListener

    @Override
    public void onMaxSelectionReached() {
        Snackbar
            .make(vgContentView, R.string.activity_gallery_max_selection_reached, Snackbar.LENGTH_SHORT)
            .show();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (selectedCount == count) {
            return;
        }
        selectedCount = count;
        boolean visible = count > 0;

        // When the bar is already showing, the number fades to its new value; when it was hidden,
        // the text is set directly so the bar appears with the right count. Example: 0 to 2 sets
        // the text and shows the bar, 2 to 3 animates, and 3 to 0 only hides the bar.
        if (visible) {
            if (llImportItems.getVisibility() == View.VISIBLE) {
                animateItemsNum();
            } else {
                updateItemsNumText();
            }
        }

        this.llImportItems.setVisibility(
            visible ? View.VISIBLE : View.GONE
        );
    }

    // *** OnClick

    @OnClick
    void importItems() {
        // addPhotos returns -1 when the pages were added. Otherwise it returns the page total that
        // would pass the limit, nothing was added, and the user stays in the gallery.
        int allPagesCounterFromViewModel = viewModel.addPhotos(
            galleryFragment.getSelectedUris(),
            retakePageIndex
        );
        if (allPagesCounterFromViewModel != -1) {
            DialogHelper.showErrorDialog(
                getSupportFragmentManager(), this,
                getString(R.string.dialog_error_max_pages_exceed)
            );
            return;
        }

        // Flow 1 hands control back to the caller. With a retake index, the thumbnails editor is
        // started on that page and the caller gets RESULT_CANCELED. Without one, the caller gets
        // RESULT_OK and no editor is opened here.
        if (flow == 1) {
            if (retakePageIndex >= 0) {
                viewModel.repository.refreshAll();
                Intent intent = PageEditActivity.createThumbnailsIntent(
                    this,
                    false,
                    false
                );
                intent.putExtra(
                    "selectedPage",
                    retakePageIndex < 0
                        ? viewModel.getMediaCount() - 1
                        : retakePageIndex
                );
                startActivity(intent);
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent());
            }

            finish();
        } else {
            // Other flows keep this activity open and launch the editor for a result, selecting
            // the retake page or the last page of store 1. For example, with 5 pages there,
            // selectedPage is 4.
            Intent intent = PageEditActivity.createBaseIntent(
                this,
                false,
                true
            );
            intent.putExtra(
                "selectedPage",
                retakePageIndex < 0
                    ? viewModel.getMediaCount() - 1
                    : retakePageIndex
            );
            pageEditLauncher.launch(intent);
        }
    }

    // *** Android lifecycle

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photos);
        ButterKnife.bind(this);

        fromThumbnails = getIntent().getBooleanExtra("isFromThumbnails", false);
        retakePageIndex = getIntent().getIntExtra("retakePage", -1);

        viewModel = ViewModelProviders.of(this).get(PhotosViewModel.class);

        initGallery();
        setupToolbar();

        galleryFragment.loadMedia();
        // Syncs the import bar with the fragment's current selection; an empty selection hides the
        // bar.
        onSelectedCountChanged(galleryFragment.getSelectedUris().size());
        flow = getIntent().getIntExtra("flow", 0);
        // The flow value doubles as the view model's bucket, which decides where appended photos
        // go.
        viewModel.setCurrentBucket(flow);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the retake index and the thumbnails flag are refreshed for a reused instance. Flow
        // and the gallery limits keep their values from onCreate.
        fromThumbnails = intent.getBooleanExtra("isFromThumbnails", false);
        retakePageIndex = intent.getIntExtra("retakePage", -1);
    }

    // *** Utils

    public void setupToolbar() {
        // Picks a back-style header titled for photos when a bucket is open, and a cancel-style
        // header titled for categories otherwise; both cancel buttons finish the activity. It is
        // rerun after dialogs so the header follows the gallery's state.
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            if (galleryFragment.isBucketOpened()) {
                ab.setCustomView(R.layout.ab_back_center_title);
                ((TextView) ab.getCustomView().findViewById(R.id.title))
                    .setText(getString(R.string.photos_title));
                ab.getCustomView().findViewById(R.id.cancel)
                    .setOnClickListener(this::onCancelClick);
            } else {
                ab.setCustomView(R.layout.ab_cancel_title);
                ((TextView) ab.getCustomView().findViewById(R.id.title))
                    .setText(getString(R.string.photos_categories_title));
                ab.getCustomView().findViewById(R.id.cancel)
                    .setOnClickListener(this::onCancelCategoriesClick);
            }
        }
    }

    public void onDialogResult(String tag) {
        setupToolbar();
    }

    @Override
    public void onDialogResult(Object o, int i) {}
}
