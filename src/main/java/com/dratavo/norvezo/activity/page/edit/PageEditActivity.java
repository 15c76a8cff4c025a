/*
 * Shows the pages of one scan flow in a horizontal pager and lets the user rotate, crop, clean up,
 * filter, retake, delete or re-format them, or add new pages. FlowViewModel's pages LiveData
 * drives the screen: each emission is cloned into PageEditAdapter, and then the format label, page
 * counter and delete buttons are refreshed. Edits go back through the view model, and rotation or
 * a format change first deletes the page's signatures in the temporary database. Choices come back
 * keyed by request codes, through onDialogResult, onBottomMenuItemChosen and onActivityResult.
 * Thumbnails mode shows a retake/delete footer and counts every adapter item as a page; the other
 * mode shows the full footer and leaves the last adapter item out of the count.
 */
package com.dratavo.norvezo.activity.page.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.CameraActivity;
import com.dratavo.norvezo.activity.cleanup.CleanUpActivity;
import com.dratavo.norvezo.activity.document.DocumentActivity;
import com.dratavo.norvezo.activity.page.crop.PageCropActivity;
import com.dratavo.norvezo.activity.page.filters.PageFiltersActivity;
import com.dratavo.norvezo.activity.photos.PhotosActivity;
import com.dratavo.norvezo.database.DocumentsDatabase;
import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import app.bottommenu.BottomMenuAdapter;
import app.bottommenu.BottomMenuFragment;
import app.bottommenu.BottomMenuItem;
import app.bottommenu.BottomMenuItemTextWithIcon;
import app.bottommenu.BottomMenuItemTextWithSwitch;
import app.bottommenu.DeviceUtils;
import app.bottommenu.PermissionRequester;

import io.reactivex.disposables.Disposable;

import app.export.PdfExportViewModel;

import model.PageData;

import app.pages.PageDiffCallback;

import renamedialog.DialogHelper;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.scan.pages.BasePageAdapter;
import app.scan.pages.FlowViewModel;
import app.scan.pages.PageThumbnailAdapter;

import app.settings.PageSize;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The spinner callback only toasts the picked item's text; the two bottom-menu callbacks carry the
 * format picker and add-page menu choices.
 */
public class PageEditActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, BottomMenuAdapter.OnBottomMenuItemChosen, BottomMenuAdapter.OnBottomMenuSwitchChanged {
    private static final String TAG = "PageEditActivity";

    /**
     * Dialog and bottom-menu ids; the dialog ones are matched against the requestCode handed to
     * onDialogResult, and 134 identifies the format picker menu.
     */
    private static final int FORMAT_SWITCHER_DIALOG_REQUEST_CODE = 134;
    private static final int DELETE_DIALOG_REQUEST_CODE = 208;
    private static final int ROTATE_EDITS_DIALOG_REQUEST_CODE = 206;
    private static final int FORMAT_EDITS_DIALOG_REQUEST_CODE = 205;

    /**
     * 231 and 232 are item ids inside the add-page menu, not activity request codes; 233 is that
     * menu's dialog id.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 231;
    private static final int REQUEST_CODE_GET_FROM_PHOTOS = 232;
    private static final int REQUEST_CODE_PICTURE_MENU = 233;
    private static final int DELETE_PAGE_IN_SCAN_DIALOG_REQUEST_CODE = 212;

    /**
     * Activity request codes; 1000 is shared by the gallery picker and the filters screen, so both
     * return a "selectedPage" to scroll to.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE_FOR_THUMBNAILS = 45;
    private static final int REQUEST_CODE_CHOSE_FROM_PHOTOS_FOR_THUMBNAILS = 1000;
    private static final int REQUEST_CODE_RETAKE_PICTURE_FOR_THUMBNAILS = 1001;

    @BindView(R.id.pagesScrollView) DiscreteScrollView dsvPagesScrollView;
    @BindView(R.id.rotate_container) FrameLayout rotateContainer;
    @BindView(R.id.delete2_container) FrameLayout delete2Container;
    @BindView(R.id.retake2_container) FrameLayout retake2Container;
    @BindView(R.id.txtPageNumber) TextView tvPageNumber;
    @BindView(R.id.delete_container) FrameLayout deleteContainer;
    @BindView(R.id.retake_container) FrameLayout retakeContainer;
    @BindView(R.id.filters_container) FrameLayout filtersContainer;
    @BindView(R.id.crop_container) FrameLayout cropContainer;
    @BindView(R.id.clean_up_container) FrameLayout cleanUpContainer;
    /**
     * setFooterMode makes exactly one of these two footers visible: the full tool set or the
     * thumbnails-mode retake/delete footer.
     */
    @BindView(R.id.footerLayout) ConstraintLayout footerAllButtons;
    @BindView(R.id.footer2RetakeDelete) ConstraintLayout footer2RetakeDelete;
    @BindView(R.id.filters) ImageView ivFilters;
    @BindView(R.id.rotate) ImageView ivRotate;
    @BindView(R.id.delete) ImageView ivDelete;
    /**
     * Stays null until the first non-empty page list reaches updatePages.
     */
    private PageEditAdapter pagesAdapter;

    private int toolbarHeight = 0;
    private boolean fromDirectory;
    /**
     * When true, back and cancel open the delete-pages-in-scan dialog instead of closing the
     * screen.
     */
    private boolean shouldWarnAboutDeleting;

    /**
     * Both come from the custom action bar and stay null when there is no action bar, which is why
     * updatePages checks the text view for null.
     */
    private TextView currentFormatTextView;
    private LinearLayout currentFormatLayout;
    private LinearLayout pageCounter;

    /**
     * -1 means no retake is pending; a retake result stores the page index so that the next page
     * emission skips the diff content check once.
     */
    private int retakePageIndex = -1;

    private FlowViewModel pagesViewModel;
    private PdfExportViewModel exportViewModel;
    /**
     * Shared between the pager and the page load listener, which releases held change animations
     * once a page has loaded.
     */
    private PendingChangeAnimator changeAnimator = new PendingChangeAnimator();

    private int selectedPageIndex;
    /**
     * Passed to both view models and forwarded to every child screen so that they all work on the
     * same flow.
     */
    private int flow = 0;
    /**
     * Id of the current page's format, used to label the action bar and to mark the current entry
     * in the format picker.
     */
    private int selectedFormat = PageSize.Standart.getId();

    private boolean exporting;
    private boolean exportCompleted;

    private boolean isFromThumbnails;

    /**
     * Persisted in "applyToAllPrefs" with a default of true; the switch with id 35 in the format
     * picker updates it.
     */
    boolean applyToAllFormats;

    /**
     * Holds back change animations for a pending position until the page at that position has loaded.
     */
    public static class PendingChangeAnimator extends DefaultItemAnimator {
        /**
         * Parallel lists: index i in each holds the old and new holder of one held change.
         */
        private List<RecyclerView.ViewHolder> pendingOldHolders = new ArrayList<>();
        private List<RecyclerView.ViewHolder> pendingNewHolders = new ArrayList<>();

        /**
         * -1 disables holding, Integer.MAX_VALUE holds changes at every position, and any other
         * value holds changes only at that position.
         */
        private int pendingPosition = -1;

        /**
         * Resets pendingPosition to -1 and finishes the first held pair whose old holder's adapter
         * position equals position. Pairs for other positions stay held.
         */
        public void cancelPendingChange(int position) {
            pendingPosition = -1;

            // n is read once; this is fine because the loop breaks right after the only removal.
            for (int i = 0, n = pendingOldHolders.size(); i < n; ++i) {
                RecyclerView.ViewHolder oldHolder = pendingOldHolders.get(i);
                RecyclerView.ViewHolder newHolder = pendingNewHolders.get(i);

                if (oldHolder.getAdapterPosition() != position) continue;

                // Both holders must be reported finished so RecyclerView can release them; until
                // then they stay in their change state.
                dispatchChangeFinished(oldHolder, true);
                dispatchChangeFinished(newHolder, false);

                // After these removals the indices shift, so the loop must stop here.
                pendingOldHolders.remove(oldHolder);
                pendingNewHolders.remove(newHolder);
                break;
            }
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            // An in-place change with the same holder is never held.
            if (oldHolder == newHolder) {
                return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }

            int position = oldHolder.getAdapterPosition();

            // Delegates unless holding is on and either covers all positions or matches this
            // position; for example, pending 3 with position 5 animates normally.
            if (pendingPosition < 0 || (position != pendingPosition && pendingPosition != Integer.MAX_VALUE)) {
                return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }

            pendingOldHolders.add(oldHolder);
            pendingNewHolders.add(newHolder);
            // Returning false schedules no animation; the pair waits until cancelPendingChange
            // reports it finished.
            return false;
        }
    }

    /**
     * The extra keys written here are the ones onCreate and onNewIntent read back.
     */
    public static Intent createBaseIntent(Context context, boolean fromDirectory, boolean shouldWarnAboutDeleting) {
        Intent intent = DeviceUtils.createIntent(context, PageEditActivity.class);
        intent.putExtra("fromDirectoryKey", fromDirectory);
        intent.putExtra("shouldWarnAboutDeleting", shouldWarnAboutDeleting);

        return intent;
    }

    /**
     * Thumbnails mode switches footers and page counting; CLEAR_TOP clears any activities above an
     * existing instance in the task.
     */
    public static Intent createThumbnailsIntent(Context context, boolean fromDirectory, boolean shouldWarnAboutDeleting) {
        Intent intent = PageEditActivity.createBaseIntent(context, fromDirectory, shouldWarnAboutDeleting);
        intent.putExtra("isFromThumbnails", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        fromDirectory = intent.getBooleanExtra("fromDirectoryKey", false);
        shouldWarnAboutDeleting = intent.getBooleanExtra("shouldWarnAboutDeleting", false);
        isFromThumbnails = intent.getBooleanExtra("isFromThumbnails", false);
        selectedPageIndex = intent.getIntExtra("selectedPage", 0);
        flow = intent.getIntExtra("flow", 0);
        // The apply-to-all switch state survives restarts through private preferences.
        applyToAllFormats = getSharedPreferences("applyToAllPrefs", MODE_PRIVATE).getBoolean("applyToAllFormats", true);

        pageCounter = findViewById(R.id.pageCounter);

        pagesViewModel = ViewModelProviders.of(this).get(FlowViewModel.class);
        exportViewModel = ViewModelProviders.of(this).get(PdfExportViewModel.class);
        // Export state and progress only drive the loading overlay and its message.
        exportViewModel.getState().observe(this, this::onExportStatus);
        exportViewModel.getProgress().observe(this, this::onExportProgress);
        // Footer mode must follow reading isFromThumbnails from the intent.
        setFooterMode(isFromThumbnails);
        exportViewModel.setFlowIndex(flow);
        // Both view models get the flow index before the pages LiveData is observed.
        pagesViewModel.setFlowIndex(flow);
        // The lambda keeps the launching intent, so updatePages can apply and remove its
        // "selectedPage" extra.
        pagesViewModel.getPagesLiveData().observe(this, pageData -> updatePages(intent, pageData));

        // This runs after the intent flags are read because action bar visibility depends on
        // fromDirectory and isFromThumbnails.
        setupCustomActionBar();

        // The animator and the item-changed listener are set here; the adapter is attached only
        // when pages arrive.
        setupPagesScroller();

    }

    private void updatePages(Intent intent, List<PageData> pageData) {
        // An empty list closes the screen, for example after its last page is deleted.
        if (pageData.isEmpty()) {
            finish();
            return;
        }

        // The adapter gets clones, not the view model's own PageData objects.
        List<PageData> pages = new ArrayList<>(pageData.size());
        for (PageData page : pageData) {
            pages.add(page.clone());
        }
        // The first emission builds the adapter and its listeners; later emissions are diffed into
        // it.
        if (pagesAdapter == null) {
            pagesAdapter = new PageEditAdapter(pages, isFromThumbnails);
            pagesAdapter.setAddNewClickListener(this::showAddPageDialog);
            pagesAdapter.setLoadListener(new BasePageAdapter.PageLoadListener() {
                @Override
                public void onLoadReady(int position) {
                    // A loaded or failed page releases any change animation held for its position.
                    changeAnimator.cancelPendingChange(position);
                }

                @Override
                public void onLoadFailed(int position, Exception e) {
                    changeAnimator.cancelPendingChange(position);
                    Log.e(TAG, e.toString());
                }
            });
            dsvPagesScrollView.setAdapter(pagesAdapter);

        } else {
            // The static diff flag is set for this one update and cleared at once afterwards, so
            // other emissions still compare contents.
            if (retakePageIndex >= 0) {
                retakePageIndex = -1;
                PageDiffCallback.skipContentCheck = true;
            }
            pagesAdapter.updatePages(pages);
            PageDiffCallback.skipContentCheck = false;
        }

        // Reads the format from the current page unless the pager sits on the last adapter item;
        // Math.max turns a negative current item into page 0.
        int position = dsvPagesScrollView.getCurrentItem();
        if (position < pagesAdapter.getItemCount() - 1) {
            selectedFormat = pages.get(Math.max(position, 0)).getPageSizeId();
            if (currentFormatTextView != null) {
                currentFormatTextView.setText(PageSize.helper.findById(selectedFormat).getLabel());
            }
        }
        // The requested page is applied once. Removing its extra stops later emissions from
        // jumping back to it; the others stay for a screen rebuilt on this intent.
        if (intent.hasExtra("selectedPage")) {
            dsvPagesScrollView.scrollToPosition(intent.getIntExtra("selectedPage", 0));
        }
        intent.removeExtra("selectedPage");

        // The delete icon needs at least two pages.
        ivDelete.setEnabled(pages.size() > 1);

        updatePageNumberText();
        updateDeleteButtons();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed; footers and action bar views set up in onCreate are not
        // rebuilt here.
        fromDirectory = intent.getBooleanExtra("fromDirectoryKey", false);
        shouldWarnAboutDeleting = intent.getBooleanExtra("shouldWarnAboutDeleting", false);
        isFromThumbnails = intent.getBooleanExtra("isFromThumbnails", false);
        selectedPageIndex = intent.getIntExtra("selectedPage", 0);
        flow = intent.getIntExtra("flow", 0);
    }

    @Override
    public void onDialogResult(Object data, int requestCode) {
        super.onDialogResult(data, requestCode);
        if (requestCode == DELETE_DIALOG_REQUEST_CODE) {
            // Targets the next page, or the previous one when the current page is the last. With 3
            // pages and index 2, nextIndex 3 >= 3 gives target 1; index 0 gives 1.
            int index = dsvPagesScrollView.getCurrentItem();
            int nextIndex = index + 1;
            int targetIndex = nextIndex >= pagesViewModel.getPageCount() ? index - 1 : nextIndex;
            pagesViewModel.deletePage(index);
            dsvPagesScrollView.scrollToPosition(targetIndex);
        } else if (requestCode == ROTATE_EDITS_DIALOG_REQUEST_CODE) {
            rotateCurrentPage();
        } else if (requestCode == FORMAT_EDITS_DIALOG_REQUEST_CODE) {
            // For this dialog the result data is the chosen format id.
            int formatId = (int) data;
            changeFormat(formatId);
        } else if (requestCode == DELETE_PAGE_IN_SCAN_DIALOG_REQUEST_CODE) {
            // The OK result with CLEAR_PAGES_KEY set is delivered to the caller when this screen
            // finishes.
            Intent intent = new Intent();
            intent.putExtra(CameraActivity.CLEAR_PAGES_KEY, true);
            setResult(RESULT_OK, intent);

            // A null document name sends the flow down the deleteAllPages branch. Otherwise the pages
            // stored under that name are loaded and deleted through flow 0. In both branches
            // errors are only logged and the screen stays open.
            String docName = pagesViewModel.getPagesLiveData().getValue().get(0).getDocumentName();
            if (docName != null) {
                pagesViewModel.clearPages()
                        .andThen(DocumentsDatabase.Companion.getDatabase().getDocumentDao().getPagesByDocumentDate(docName))
                        .flatMap(this::buildDeleteSingle)
                        .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onDeleteStarted)
                        .doFinally(this::onDeleteCompleted)
                        .subscribe(this::onDeleteSucceeded, PageEditActivity::logDeleteDocumentPagesError);
            } else {
                pagesViewModel.deleteAllPages()
                        .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDeleteAllFinished, PageEditActivity::logDeleteScanPagesError);
            }
        }
    }

    private SingleSource<List<PageData>> buildDeleteSingle(List<PageData> pages) {
        // Always uses the page store of flow 0, whatever this screen's flow is.
        return pagesViewModel.flowManager.getPageStore(0).deletePages(pages);
    }

    private void onDeleteStarted(Disposable d) {
        // Bound through doOnSubscribe; doFinally hides the overlay on both success and error.
        showLoading();
    }

    private void onDeleteCompleted() {
        hideLoading();
    }

    private void onDeleteSucceeded(List<PageData> deletedPages) {
        // The screen closes only after the document's pages were deleted.
        finish();
    }

    private static void logDeleteDocumentPagesError(Throwable error) {
        Log.e("DELETE_PAGES_FROM_SCAN", "error1 - " + error.getMessage());
    }

    private void onDeleteAllFinished() {
        finish();
    }

    private static void logDeleteScanPagesError(Throwable error) {
        Log.e("DELETE_PAGES_FROM_SCAN", "error2 - " + error.getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new-page capture is committed before the null check, so it runs even when the camera
        // returns no data.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE_FOR_THUMBNAILS) {
            pagesViewModel.commit();
        }

        // The other request codes need extras from the returned intent.
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_CHOSE_FROM_PHOTOS_FOR_THUMBNAILS) {
            // The filters and gallery screens both return the page to show, and the controls are
            // updated for it.
            int index = data.getIntExtra("selectedPage", 0);
            dsvPagesScrollView.scrollToPosition(index);
            updatePageControls(index);
        } else if (requestCode == REQUEST_CODE_RETAKE_PICTURE_FOR_THUMBNAILS) {
            // Only stored here; the next pages emission consumes it in updatePages.
            retakePageIndex = data.getIntExtra("retakePage", 0);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    private void handleBackPressed() {
        if (shouldWarnAboutDeleting) {
            // A null document name picks the new-scan title; otherwise the title for new pages in
            // an existing document is used.
            String docName = pagesViewModel.getPagesLiveData().getValue().get(0).getDocumentName();
            String message = getString(docName == null ? R.string.delete_pages_in_scan_title : R.string.delete_new_pages_in_scan_title);
            DialogHelper.showDeletePagesInScanDialog(this, getSupportFragmentManager(), message);
        } else {
            finish();
        }
    }

    private void setFooterMode(boolean isFromThumbnails) {
        footer2RetakeDelete.setVisibility(isFromThumbnails
                ? View.VISIBLE
                : View.GONE);

        footerAllButtons.setVisibility(isFromThumbnails
                ? View.GONE
                : View.VISIBLE);
    }

    private void setupPagesScroller() {
        dsvPagesScrollView.setOrientation(DSVOrientation.HORIZONTAL);
        // A 130 ms page transition, with neighbouring pages scaled down to 90%.
        dsvPagesScrollView.setItemTransitionTimeMillis(130);
        dsvPagesScrollView.addOnItemChangedListener(this::onPageSelected);
        dsvPagesScrollView.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMinScale(0.9f)
                        .build()
        );

        dsvPagesScrollView.setItemAnimator(changeAnimator);

        // Stays off until updatePages sees at least two pages.
        ivDelete.setEnabled(false);
    }

    private void updatePageNumberText() {
        String text = getString(R.string.pageNumber);
        // Outside thumbnails mode the last adapter item is not counted: with 5 items and the first
        // shown, the text gets 1 and 4.
        int pages = isFromThumbnails
                ? pagesAdapter.getItemCount()
                : pagesAdapter.getItemCount() - 1;
        text = String.format(text, dsvPagesScrollView.getCurrentItem() + 1, pages);
        // The view is looked up again before every update.
        tvPageNumber = findViewById(R.id.txtPageNumber);
        tvPageNumber.setText(text);
    }

    private void updatePageControls(int currentItem) {
        // Outside thumbnails mode, the last item hides the page counter and disables the format
        // picker.
        if (isFromThumbnails || currentItem != pagesAdapter.getItemCount() - 1) {
            pageCounter.setVisibility(View.VISIBLE);
            currentFormatLayout.setEnabled(true);
        } else {
            pageCounter.setVisibility(View.GONE);
            currentFormatLayout.setEnabled(false);
        }
        // Reads the pager's current item rather than the argument, and skips the format label when
        // no page is returned.
        PageData page = pagesAdapter.getPage(dsvPagesScrollView.getCurrentItem());
        if (page != null) {
            selectedFormat = page.getPageSizeId();
            String formatLabel = PageSize.helper.findById(selectedFormat).getLabel();
            currentFormatTextView.setText(formatLabel);
        }

        updatePageNumberText();

        // On the last adapter item each editing tool is disabled and covered with a gray overlay;
        // with 4 items, item 3 is gray and items 0 to 2 are enabled.
        boolean isNotAddNewItem = currentItem < pagesAdapter.getItemCount() - 1;
        for (FrameLayout layout : Arrays.asList(filtersContainer, cropContainer, rotateContainer, cleanUpContainer, retakeContainer)) {
            layout.setEnabled(isNotAddNewItem);
            final Drawable drawable = isNotAddNewItem
                    ? null
                    : ContextCompat.getDrawable(this, R.drawable.half_transparent_gray);
            layout.setForeground(
                    drawable
            );
        }

        // Delete also needs more than two items: 3 items (two pages plus the last) allow it, 2 do
        // not.
        boolean canDelete = isNotAddNewItem && pagesAdapter.getItemCount() > 2;
        deleteContainer.setEnabled(canDelete);
        deleteContainer.setForeground(canDelete
                ? null
                : ContextCompat.getDrawable(this, R.drawable.half_transparent_gray)
        );
    }

    /**
     * The item ids are checked in onBottomMenuItemChosen under the menu id
     * REQUEST_CODE_PICTURE_MENU.
     */
    private void showAddPageDialog() {
        BottomMenuItemTextWithIcon takePictureItem = new BottomMenuItemTextWithIcon(
                getString(R.string.take_a_picture),
                R.drawable.capture_document,
                REQUEST_CODE_TAKE_PICTURE
        );

        BottomMenuItemTextWithIcon galleryItem = new BottomMenuItemTextWithIcon(
                getString(R.string.upload_from_gallery),
                R.drawable.get_from_photos,
                REQUEST_CODE_GET_FROM_PHOTOS
        );

        List<BottomMenuItem> items = Arrays.asList(
                takePictureItem,
                galleryItem
        );

        BottomMenuFragment.newBuilder(getSupportFragmentManager())
                .setDialogId(REQUEST_CODE_PICTURE_MENU)
                .setItems(items)
                .build()
                .show();
    }

    private void onPageSelected(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        updatePageControls(adapterPosition);
    }

    @OnClick
    void rotatePage() {
        App.logAnalyticsEvent("edit_pages", "rotate_click");

        // A page with edits needs a confirmation first, and that dialog's result rotates the page
        // via ROTATE_EDITS_DIALOG_REQUEST_CODE.
        if (pagesAdapter.getPage(dsvPagesScrollView.getCurrentItem()).edits.isEmpty()) {
            rotateCurrentPage();
        } else {
            DialogHelper.showRemoveSignaturesRotateDialog(this, getSupportFragmentManager());
        }
    }

    @OnClick
    void deletePage() {
        App.logAnalyticsEvent("edit_pages", "delete_page_click");

        // Thumbnails mode counts every item as a page, so one more than one suffices; otherwise
        // the last item is excluded and two pages are needed.
        boolean canDelete = isFromThumbnails ? pagesAdapter.getItemCount() > 1 : pagesAdapter.getItemCount() > 2;
        if (canDelete) {
            DialogHelper.showDeletePageDialog(this, getSupportFragmentManager());
        }
    }

    @OnClick
    void retakePage() {
        App.logAnalyticsEvent("edit_pages", "retake_click");

        // The camera opens only once the CAMERA permission is granted; a denial shows the
        // permission dialog.
        permissionManager.requestPermissions(this::onRetakeCameraPermissionDenied, this::launchRetakeCamera, Manifest.permission.CAMERA);
    }

    private void onRetakeCameraPermissionDenied() {
        showPermissionDialog(getString(R.string.camera_permission));
    }

    private void launchRetakeCamera() {
        // The current index goes out as "retakePage"; the result comes back under 1001 and sets
        // retakePageIndex.
        Intent intent = new Intent(this, CameraActivity.class)
                .putExtra("retakePage", (dsvPagesScrollView.getCurrentItem()))
                .putExtra("flow", flow)
                .putExtra("isFromThumbnails", true);

        startActivityForResult(intent, REQUEST_CODE_RETAKE_PICTURE_FOR_THUMBNAILS);
    }

    /**
     * The deleted count is ignored by both callers. Rotation and format changes run only if the
     * delete succeeds, and errors are only logged.
     */
    private Single<Integer> deleteCurrentPageSignatures() {
        // The page is chosen when the Single is built, not when its result arrives.
        int pageIndex = dsvPagesScrollView.getCurrentItem();
        PageData data = pagesViewModel.getPageAt(pageIndex);

        return TempDocDatabase.Companion.getDatabase()
                .pageDao()
                .deleteSignaturesForPage(data.id)
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void rotateCurrentPage() {
        // The position is captured before the async delete, as in changeFormat.
        final int position = dsvPagesScrollView.getCurrentItem();
        // Errors are only logged; the page is left unrotated.
        deleteCurrentPageSignatures().subscribe(integer -> onPageRotated(position), PageEditActivity::logRotateError);
    }

    private void onPageRotated(Integer adapterPosition) {
        // Each rotation turns the page shown when rotate was tapped by -90 degrees, after its edits
        // are cleared.
        int currentItem = adapterPosition;
        pagesViewModel.getPageAt(currentItem).edits.clear();
        pagesViewModel.rotatePage(currentItem, -90);
        // Only this item is notified, so the animator may hold its change until the image reloads.
        pagesAdapter.notifyItemChanged(currentItem);
    }

    private static void logRotateError(Throwable throwable) {
        Log.e("rotate", "" + throwable.getMessage());
    }

    @OnClick
    void crop() {
        App.logAnalyticsEvent("edit_pages", "crop_click");

        // Started without a result request; the crop screen gets the page index and flow.
        Intent intent = DeviceUtils.createIntent(this, PageCropActivity.class)
                .putExtra("extrasPageIndex", dsvPagesScrollView.getCurrentItem())
                .putExtra("flow", flow);
        startActivity(intent);
    }

    @OnClick
    void cleanUp() {
        App.logAnalyticsEvent("edit_pages", "cleanup_click");

        Intent intent = DeviceUtils.createIntent(this, CleanUpActivity.class);
        intent.putExtra("selectedPage", dsvPagesScrollView.getCurrentItem());
        intent.putExtra("flow", flow);
        startActivity(intent);
    }

    @OnClick
    void openFilters() {
        App.logAnalyticsEvent("edit_pages", "filters_click");

        int page = dsvPagesScrollView.getCurrentItem();
        Intent intent = DeviceUtils.createIntent(this, PageFiltersActivity.class)
                .putExtra("selectedPage", page)
                .putExtra("flow", flow);

        // Uses the shared code 1000, so the returned "selectedPage" scrolls the pager and
        // refreshes the controls.
        startActivityForResult(intent, REQUEST_CODE_CHOSE_FROM_PHOTOS_FOR_THUMBNAILS);
    }

    private void onCancelClicked(View view) {
        handleBackPressed();
    }

    private void onBackClicked(View view) {
        handleBackPressed();
    }

    private void onFormatClicked(View v) {
        // Outside thumbnails mode the analytics event is logged only for a real page; the picker
        // opens in every case.
        if (!isFromThumbnails) {
            if (pagesAdapter != null && dsvPagesScrollView != null && dsvPagesScrollView.getCurrentItem() < pagesAdapter.getItemCount() - 1) {
                App.logAnalyticsEvent("edit_pages", "format_click");
            }
        } else {
            App.logAnalyticsEvent("edit_pages", "format_click");
        }
        openFormatPicker();
    }

    private void onDoneClicked(View v) {
        done();
    }

    private void onNextClicked(View v) {
        done();
    }

    @Override
    public void onBottomMenuItemChosen(BottomMenuItem item, Bundle extras, int requestCode) {
        if (requestCode == FORMAT_SWITCHER_DIALOG_REQUEST_CODE) {
            int sizeId = ((BottomMenuItemTextWithIcon) item).getId();

            if (pagesAdapter.getPage(dsvPagesScrollView.getCurrentItem()).edits.isEmpty()) {
                changeFormat(sizeId);
            } else {
                DialogHelper.showRemoveSignaturesDialog(this, getSupportFragmentManager(), sizeId);
            }

        } else if (requestCode == REQUEST_CODE_PICTURE_MENU) {
            PermissionRequester requester = getPermissionManager();
            BottomMenuItemTextWithIcon textItem = (BottomMenuItemTextWithIcon) item;

            if (textItem.getId() == REQUEST_CODE_TAKE_PICTURE) {
                requester.requestPermissions(
                        this::onCameraPermissionDenied,
                        this::launchCameraForNewPage, Manifest.permission.CAMERA);
            } else if (textItem.getId() == REQUEST_CODE_GET_FROM_PHOTOS) {
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE;

                requester.requestPermissions(
                        this::onStoragePermissionDenied,
                        this::launchGalleryPicker, permission);
            }
        }
    }

    private void onCameraPermissionDenied() {
        showPermissionDialog(getString(R.string.camera_permission));
    }

    private void launchCameraForNewPage() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE_FOR_THUMBNAILS);
    }

    private void onStoragePermissionDenied() {
        showPermissionDialog(getString(R.string.external_storage_permission));
    }

    private void launchGalleryPicker() {
        Intent intent = DeviceUtils.createIntent(this, PhotosActivity.class)
                .putExtra("MEDIA_TYPE_FILTER", new String[]{"image/jpeg"});
        startActivityForResult(intent, REQUEST_CODE_CHOSE_FROM_PHOTOS_FOR_THUMBNAILS);
    }

    private void done() {
        // Continues only when getFlowCount returns -1; any other value shows the max-pages error
        // dialog.
        if (pagesViewModel.getFlowCount() == -1) {
            Intent intent;
            // Thumbnails mode reopens this screen in full mode at the same page, with the delete
            // warning on.
            if (isFromThumbnails) {
                intent = createBaseIntent(this, fromDirectory, true);
                intent.putExtra("isFromThumbnails", false);
                intent.putExtra("selectedPage", dsvPagesScrollView.getCurrentItem());
                intent.putExtra("flow", flow);
            } else {
                intent = DeviceUtils.createIntent(this, DocumentActivity.class);
            }

            // The current screen finishes before the next one starts.
            finish();
            startActivity(intent);
        } else {
            DialogHelper.showErrorDialog(getSupportFragmentManager(), this, getString(R.string.dialog_error_max_pages_exceed));
        }
    }

    public void setupCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar none of the custom views exist and the format views stay null.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.ab_back_spinner_retake, null);
        actionBar.setCustomView(mActionBarView);

        // Assumes the inflated bar's parent is a Toolbar.
        toolbarHeight = ((Toolbar) mActionBarView.getParent()).getMinimumHeight();

        TextView doneView = actionBar.getCustomView().findViewById(R.id.done);
        LinearLayout nextView = actionBar.getCustomView().findViewById(R.id.next);
        // Next is shown only in thumbnails mode and Done only outside it; back replaces cancel
        // when coming from a directory or thumbnails.
        nextView.setVisibility(isFromThumbnails ? View.VISIBLE : View.GONE);
        doneView.setVisibility(isFromThumbnails ? View.GONE : View.VISIBLE);

        TextView cancelView = actionBar.getCustomView().findViewById(R.id.cancel);
        ImageView backView = actionBar.getCustomView().findViewById(R.id.backButton);
        cancelView.setVisibility(fromDirectory || isFromThumbnails ? View.GONE : View.VISIBLE);
        backView.setVisibility(fromDirectory || isFromThumbnails ? View.VISIBLE : View.GONE);

        cancelView.setOnClickListener(this::onCancelClicked);
        backView.setOnClickListener(this::onBackClicked);

        currentFormatTextView = mActionBarView.findViewById(R.id.currentFormatTextView);
        currentFormatLayout = mActionBarView.findViewById(R.id.currentFormatLayout);
        currentFormatLayout.setOnClickListener(this::onFormatClicked);

        doneView.setOnClickListener(this::onDoneClicked);
        nextView.setOnClickListener(this::onNextClicked);
    }

    private void updateDeleteButtons() {
        // The full footer's delete needs more than two items and the thumbnails footer's delete
        // more than one: with 2 items only delete2 is enabled.
        boolean canDelete = pagesAdapter.getItemCount() > 2;

        deleteContainer.setEnabled(canDelete);
        deleteContainer.setForeground(canDelete
                ? null
                : ContextCompat.getDrawable(this, R.drawable.half_transparent_gray)
        );

        canDelete = pagesAdapter.getItemCount() > 1;
        delete2Container.setEnabled(canDelete);
        delete2Container.setForeground(canDelete
                ? null
                : ContextCompat.getDrawable(this, R.drawable.half_transparent_gray)
        );
    }

    private void changeFormat(int sizeId) {
        selectedFormat = sizeId;
        // The position is captured before the async delete, so the format goes to the page that
        // was shown when it was chosen.
        final int position = dsvPagesScrollView.getCurrentItem();
        deleteCurrentPageSignatures()
                .subscribe(integer -> applyFormatChange(position, sizeId, integer), PageEditActivity::logFormatError);
    }

    private void applyFormatChange(int position, int sizeId, Integer integer) {
        List<PageData> pages = pagesViewModel.getPageList();
        // Only the page whose edits the confirmation checked loses them.
        pages.get(position).edits.clear();
        // The adapter is given selectedFormat, which changeFormat set to sizeId, and the view
        // model is given sizeId; both honour applyToAllFormats.
        pagesAdapter.setPageFormat(selectedFormat, position, applyToAllFormats);
        pagesViewModel.setPageFormat(sizeId, position, applyToAllFormats);
        String formatLabel = PageSize.helper.findById(sizeId).getLabel();
        currentFormatTextView.setText(formatLabel);
        // A full refresh, because the change may cover every page when applyToAllFormats is on.
        pagesAdapter.notifyDataSetChanged();
    }

    private static void logFormatError(Throwable throwable) {
        Log.e("changeFormat", "" + throwable.getMessage());
    }

    private void openFormatPicker() {
        Bundle extras = new Bundle();
        PageSize.PageSizeHelper helper = PageSize.helper;
        // The current label and the apply-to-all state seed the menu, and the label is also passed
        // in the args under "formatKey".
        String formatLabel = helper.findById(selectedFormat).getLabel();
        extras.putString("formatKey", formatLabel);

        BottomMenuFragment.newBuilder(getSupportFragmentManager())
                .setDialogId(FORMAT_SWITCHER_DIALOG_REQUEST_CODE)
                .setTitle("Select Format")
                .setArgs(extras)
                .setItems(helper.buildFormatList(formatLabel, applyToAllFormats))
                .build()
                .show();
    }

    @Override
    public void onBottomMenuSwitchChanged(BottomMenuItemTextWithSwitch item, boolean isChecked, int requestCode) {
        // Only the switch with id 35 in the format picker changes the setting, and each toggle is
        // saved at once.
        if (requestCode == FORMAT_SWITCHER_DIALOG_REQUEST_CODE && item.getId() == 35) {
            applyToAllFormats = isChecked;
            getSharedPreferences("applyToAllPrefs", MODE_PRIVATE).edit().putBoolean("applyToAllFormats", isChecked).apply();
        }
    }

    private void onExportStatus(Integer status) {
        // 1 shows the loading overlay. 2 keeps the overlay and marks the export completed if one
        // was running. Any other value hides the overlay, and every value but 1 clears exporting.
        if (status == 1) {
            showLoadingWithMessage(getString(R.string.export_progress_label));
        } else {
            if (status == 2) {
                if (exporting) {
                    exportCompleted = true;
                }
            } else {
                hideLoading();
            }
            exporting = false;
        }
    }

    private void onExportProgress(Integer progress) {
        // The progress value is formatted into the loading message.
        setLoadingMessage(String.format(getString(R.string.export_progress_making), progress));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The completed flag is cleared each time the screen resumes.
        if (exportCompleted) {
            exportCompleted = false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = parent.getItemAtPosition(position).toString();
        // Shows a short toast with the chosen item's text.
        Toast.makeText(parent.getContext(), selectedItem, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
