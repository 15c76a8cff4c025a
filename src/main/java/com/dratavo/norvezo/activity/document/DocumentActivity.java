/*
 * Shows the pages of one scanned document in a grid and drives saving, renaming, page add, delete
 * and reorder, and the signing, text recognition, email, print and export actions. onCreate loads
 * pages from the temporary database into a DatabasePageStore and hands it to the view model's
 * repository; only then is the view model's LiveData observed, and onPagesLoaded builds or
 * refreshes the PageAdapter. The new-document button runs a two-stage save on the database
 * executor: saveDocument resolves a document date, creates or renames the document row and
 * replaces its stored pages; saveMergedDocument then moves signatures onto the stored pages and
 * opens the directory. The export view model's state and progress drive the shared loading
 * overlay, and dialog results come back through onDialogResult by numeric id.
 */
package com.dratavo.norvezo.activity.document;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.camera.CameraActivity;
import com.dratavo.norvezo.activity.directory.DirectoryActivity;
import com.dratavo.norvezo.activity.email.EmailActivity;
import com.dratavo.norvezo.activity.ocr.OcrActivity;
import com.dratavo.norvezo.activity.page.edit.PageEditActivity;
import com.dratavo.norvezo.activity.photos.PhotosActivity;
import com.dratavo.norvezo.activity.signature.SignatureActivity;
import com.dratavo.norvezo.activity.signature.SignatureDocumentActivity;
import com.dratavo.norvezo.database.DocumentsDatabase;
import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;

import ui.activity.BaseActivity;

import app.bottommenu.BottomMenuAdapter;
import app.bottommenu.BottomMenuFragment;
import app.bottommenu.BottomMenuItem;
import app.bottommenu.BottomMenuItemTextWithIcon;
import app.bottommenu.DeviceUtils;
import app.bottommenu.PermissionRequester;

import app.signature.SignatureData;

import renamedialog.DialogHelper;
import renamedialog.RenameDocumentDialog;

import app.dao.DocumentDate;
import app.dao.PageAnnotation;
import app.dao.DocumentDao;

import app.export.PdfExportViewModel;

import app.pages.DatabasePageStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.PageData;

import io.reactivex.CompletableSource;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import touch.PageDragCallback;

import views.HintMaskView;

public class DocumentActivity extends BaseActivity implements BottomMenuAdapter.OnBottomMenuItemChosen {

    /**
     * Request code for the photo picker; onActivityResult does not check it and refreshes the grid
     * for any returning activity.
     */
    private static final int REQUEST_ADD_PHOTO = 1000;

    /**
     * Instance-state key for the current title; setupActionBar prefers it over the name in the
     * intent, so a rename survives recreation.
     */
    private static final String KEY_NEW_DOC_NAME_EDITED = "newDocNameEditedKey";

    @BindView(R.id.pages) RecyclerView rvPages;
    @BindView(R.id.content) CoordinatorLayout clContent;

    private HintMaskView maskView;
    private DocumentViewModel documentViewModel;
    private PdfExportViewModel exportViewModel;
    private TextView titleView;
    /**
     * Read from default shared preferences in onCreate and set when the hint mask detaches, so the
     * reorder hint is not shown again once seen.
     */
    private boolean rearrangeHintCompleted;
    private PageAdapter pageAdapter;
    /**
     * Grid column count chosen in setupPagesList (2, 3 or 4) and also handed to PageAdapter.
     */
    private int spanCount;
    /**
     * Current title: restored state first, then the intent's name, then a generated unique
     * default; saveDocument writes it into the document row.
     */
    private String documentName;
    private LinearLayout recognizeContainer;
    private LinearLayout signContainer;
    private LinearLayout editContainer;
    private LinearLayout emailContainer;
    private LinearLayout printContainer;
    /**
     * Set only when an export finishes (state 2) while an edit or print action is pending; cleared
     * on the next onResume.
     */
    private boolean exportFinished;
    /**
     * Raised by the edit and print clicks just before the export starts, and lowered by any export
     * state other than 1.
     */
    private boolean externalActionPending;
    boolean fromDirectory;

    /**
     * Packs the three extras under the keys that onCreate and setupActionBar read back; docDate is
     * later used for renaming and signing.
     */
    public static Intent createIntent(Context context, boolean isFromDirectory, String docDate,
                                      String docName) {
        Intent intent = DeviceUtils.createIntent(context, DocumentActivity.class);
        intent.putExtra("fromDirectoryKey", isFromDirectory);
        intent.putExtra("docDateKey", docDate);
        intent.putExtra("docNameKey", docName);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        ButterKnife.bind(this);

        fromDirectory = getIntent().getBooleanExtra("fromDirectoryKey", false);
        recognizeContainer = findViewById(R.id.recognize_container);
        signContainer = findViewById(R.id.sign_container);
        editContainer = findViewById(R.id.edit_container);
        emailContainer = findViewById(R.id.email_container);
        printContainer = findViewById(R.id.print_container);
        recognizeContainer.setOnClickListener(this::onOcrClick);
        signContainer.setOnClickListener(this::onSignClick);
        editContainer.setOnClickListener(this::onEditInDrataVoClick);
        emailContainer.setOnClickListener(this::onEmailClick);
        printContainer.setOnClickListener(this::onPrintClick);
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        exportViewModel = ViewModelProviders.of(this).get(PdfExportViewModel.class);
        exportViewModel.getState().observe(this, this::onExportStateChanged);

        exportViewModel.getProgress().observe(this, this::showExportProgress);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        rearrangeHintCompleted = prefs.getBoolean("rearrangeHintCompleted", false);
        // Pages are observed only after the temporary load emits; a load error is only logged, so
        // observePages is not called and no adapter is attached.
        TempDocDatabase.Companion.loadPages().subscribe(this::onTempDocsLoaded,
                DocumentActivity::logTempDocError);

        setupActionBar(savedInstanceState);
        setupPagesList();
    }

    /**
     * Replaces the action bar with a custom title view that holds the title and the new-document
     * button; nothing is set up if there is no action bar.
     */
    public void setupActionBar(Bundle savedInstanceState) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setCustomView(R.layout.ab_title_subtitle_apply);
            String docName = getIntent().getStringExtra("docNameKey");
            String docDate = getIntent().getStringExtra("docDateKey");

            TextView newDocumentButton = actionBar.getCustomView().findViewById(R.id.newDoc);
            newDocumentButton.setOnClickListener(this::onNewDocClick);

            titleView = actionBar.getCustomView().findViewById(R.id.title);
            titleView.setOnClickListener(v -> onTitleClick(docDate, v));

            // Saved state wins over the intent so a name changed in this session is kept across
            // recreation.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_NEW_DOC_NAME_EDITED)) {
                documentName = savedInstanceState.getString(KEY_NEW_DOC_NAME_EDITED);
                titleView.setText(documentName);
            } else if (!TextUtils.isEmpty(docName)) {
                titleView.setText(docName);
                documentName = docName;
            } else {
                // With no saved or passed name, the default is "Scan " plus today's date as
                // month/day/year in US format, made unique against all stored documents once they
                // load asynchronously.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                String defaultName = "Scan " + dateFormat.format(new Date());
                DocumentsDatabase.Companion.getDatabase().getDocumentDao().getAllDocuments()
                        .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((docs) -> applyDefaultName(defaultName, docs), (DocumentActivity::logSettingsError));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (exportFinished) {
            exportFinished = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An empty name is not saved, so on restore the title falls back to the intent name or a
        // new default.
        if (!TextUtils.isEmpty(documentName)) {
            outState.putString(KEY_NEW_DOC_NAME_EDITED, documentName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBottomMenuItemChosen(BottomMenuItem menuItem, Bundle bundle, int requestCode) {
        // 123 is the dialog id set in showAddPageOptions and 124/125 are its item ids; the cast
        // relies on that menu containing only BottomMenuItemTextWithIcon items.
        if (requestCode == 123) {
            PermissionRequester permissionRequester = getPermissionManager();
            BottomMenuItemTextWithIcon textItem = (BottomMenuItemTextWithIcon) menuItem;
            if (textItem.getId() == 124) {
                permissionRequester.requestPermissions(
                        DocumentActivity.this::onCameraDenied,
                        DocumentActivity.this::openCamera,
                        "android.permission.CAMERA");
            } else if (textItem.getId() == 125) {
                // From Android 13 image reads need READ_MEDIA_IMAGES; older versions use
                // READ_EXTERNAL_STORAGE.
                String readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
                permissionRequester.requestPermissions(
                        DocumentActivity.this::onStorageDenied,
                        DocumentActivity.this::openPhotoPicker,
                        readPermission);
            }
        }
    }

    /**
     * Returns the same raw list, typed as PageData for flatMapIterable; no copy is made.
     */
    private static Iterable<PageData> asIterable(List list) {
        return list;
    }

    /**
     * Stores the given value as the page's document date, so every saved page gets the same date
     * key.
     */
    private static PageData applyDocumentDate(String docDate, PageData pageData) {
        // Mutates the page in place and returns the same object so it can be used inside map.
        pageData.setDocumentDate(docDate);
        return pageData;
    }

    // replaces the stored pages of the document with the given ones
    private static CompletableSource saveChanges(DocumentDao repo, List pages) {
        // The first page's date can serve as the key for all pages because applyDocumentDate
        // stamped every page with the same date; saveDocument's empty check keeps get(0) valid.
        PageData firstPage = (PageData) pages.get(0);
        String docDate = firstPage.getDocumentDate();
        // Deletes the stored pages first, then writes the edited ones; the deferred call makes
        // updatePages run only after the deletion and the id reset in deleteOldPages.
        return repo.getPagesByDocumentDate(docDate)
                .flatMapCompletable(oldPages -> deleteOldPages(repo, oldPages, pages))
                .andThen(io.reactivex.Completable.defer(() -> updatePages(repo, pages)));
    }

    private static CompletableSource deleteOldPages(DocumentDao repo, List oldPages, List pages) {
        // A page not yet stored in this document still carries its scan database id, which here may
        // be another document's page: it is stored under a new id.
        List<Integer> oldIds = new ArrayList<>();
        // Example: stored ids 5 and 6, edited ids 5 and 9 gives 9 reset to 0 while 5 keeps its id,
        // and both stored rows 5 and 6 are deleted.
        for (PageData old : (List<PageData>) oldPages) oldIds.add(old.id);
        for (PageData page : (List<PageData>) pages) if (!oldIds.contains(page.id)) page.id = 0;
        return repo.deletePages(oldPages);
    }

    private static CompletableSource updatePages(DocumentDao repo, List pages) {
        // Writes the whole list in one DAO call after the old rows are gone.
        return repo.updatePages(pages);
    }

    // moves the signatures of the edited page onto the stored page at the same position
    private static PageData mergePageSignatures(List pages, DocumentDao repo, List signatures, PageData page) {
        // page is a stored page read back after the save; its index picks the edited page at the
        // same position, so the edited list must have an entry at every stored index.
        PageData newPage = (PageData) pages.get(page.index);
        // Runs on the database executor and blocks it until the edited page's stored signatures
        // are deleted.
        int deletedSignatures = repo.deleteSignaturesForPage(newPage.id).toObservable().blockingFirst();
        for (SignatureData signature : newPage.signatures) {
            // Each signature is re-pointed to the stored page's id, which may differ from the
            // edited page's id after deleteOldPages reset it.
            signature.setPageNumber(page.id);
        }
        // Appends to the list shared across the whole map pass; it is read only after toList
        // completes.
        signatures.addAll(newPage.signatures);
        return page;
    }

    private static CompletableSource insertSignatures(DocumentDao repo, List signatures, List pages) {
        // Inserts every signature collected by mergePageSignatures in one call.
        return repo.insertSignatures(signatures);
    }

    private void saveDocument() {
        // Saves whatever the view model currently holds, including reorders and deletions made on
        // this screen.
        final List pages = documentViewModel.getPages();
        // Null or empty page lists save nothing, which also keeps the pages.get(0) in saveChanges
        // valid.
        if (pages == null || pages.isEmpty()) return;

        // The first non-empty page date identifies the document; pages from a document that is
        // already stored carry it.
        String docDate = null;
        for (PageData page : (List<PageData>) pages) {
            if (!TextUtils.isEmpty(page.getDocumentDate())) {
                docDate = page.getDocumentDate();
                break;
            }
        }
        Date date = new Date();
        if (TextUtils.isEmpty(docDate)) {
            // A new document gets the current time in milliseconds as a decimal string, which
            // resolveSaveError later parses back with Long.parseLong.
            docDate = String.valueOf(date.getTime());
        }

        DocumentDao repo = DocumentsDatabase.Companion.getDatabase().getDocumentDao();

        String finalDocDate = docDate;
        // Reads the document row (creating it if missing), updates its name, stamps the date on
        // each page, gathers them and replaces the stored pages, all on the database executor. The
        // overlay is shown at subscription and hidden on success or error; saveMergedDocument runs
        // only on success, and errors are only logged.
        repo.getDocument(docDate)
                .onErrorResumeNext(error -> resolveSaveError(finalDocDate, pages, repo, error))
                .flatMapObservable(document -> mergeDocumentName(pages, document))
                .flatMapIterable(DocumentActivity::asIterable)
                .map(result -> applyDocumentDate(finalDocDate, result))
                .toList()
                .flatMapCompletable(documents -> saveChanges(repo, documents))
                .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSaveStarted)
                .doFinally(DocumentActivity.this::onSaveDone)
                .subscribe(() -> saveMergedDocument(repo, finalDocDate, pages),
                        DocumentActivity::logActivityError);
    }

    private void closeScreen() {
        // Finishes without saving; used by back, by an empty page list and by dialog result 0.
        finish();
    }

    /**
     * For an EmptyResultSetException, rendered pages are created and the document row is written before the
     * document is read again; any other error is passed on unchanged.
     */
    private SingleSource<DocumentDate> resolveSaveError(String docDate, List pages, DocumentDao repo,
                                 Throwable error) {
        // Room raises EmptyResultSetException when a single-row query finds nothing, which here
        // means the document has not been stored yet.
        if (error instanceof androidx.room.EmptyResultSetException) {
            // Fire-and-forget: its errors are swallowed and the chain does not wait for it;
            // docDate must be numeric or parseLong throws.
            exportViewModel.createRenderedPage(Long.parseLong(docDate), pages.size()).onErrorComplete().subscribe();
            // Writes the row with the current title, then reads it back so the chain continues
            // with a stored document.
            return repo.insertDocument(new DocumentDate(docDate, documentName)).andThen(repo.getDocument(docDate));
        }
        return Single.error(error);
    }

    private ObservableSource<List> mergeDocumentName(List source, DocumentDate documentDate) {
        // The row is written only when the stored name differs from the current title; either way
        // the page list is emitted once, unchanged.
        if (!documentDate.getName().equals(documentName)) {
            documentDate.setName(documentName);
            DocumentDao documentDao = DocumentsDatabase.Companion.getDatabase().getDocumentDao();
            return documentDao.updateDocument(documentDate).andThen(io.reactivex.Observable.just(source));
        }

        return io.reactivex.Observable.just(source);
    }

    /**
     * Receives the save chain's disposable and shows the loading overlay; onSaveDone hides it.
     */
    private void onSaveStarted(Disposable disposable) {
        showLoading();
    }

    private void onSaveDone() {
        hideLoading();
    }

    private void onTempDocsLoaded(List newDocs) {
        // Logs the temporary page count at error level for every load.
        Log.e("DOC_ACTIVITY", "new temp list size = " + newDocs.size());
        DatabasePageStore pageStore = new DatabasePageStore(this);
        // A fresh store per load, filled with every temporary page, replaces whatever store the
        // repository held.
        pageStore.addAllPages(newDocs);
        documentViewModel.repository.setStore(pageStore);
        observePages();
    }

    private static void logActivityError(Throwable throwable) {
        Log.e("Doc Activity", String.valueOf(throwable));
    }

    private static void logTempDocError(Throwable throwable) {
        Log.e("DOC_ACTIVITY", String.valueOf(throwable.getMessage()));
    }

    /**
     * Runs only after the save chain completes. It collects the signatures of the edited pages
     * into signatures, inserts them, and then leaves for the directory.
     */
    private void saveMergedDocument(DocumentDao repo, String docDate, List editedPages) {
        // Filled as a side effect by mergePageSignatures during the map pass.
        List signatures = new ArrayList();
        // Reads the pages back after the save, so pages stored under new ids are seen with those
        // ids.
        repo.getPagesByDocumentDate(docDate).toObservable()
                .flatMapIterable(DocumentActivity::asIterable)
                .map(page -> mergePageSignatures(editedPages, repo, signatures, page))
                .toList()
                .flatMapCompletable(pages ->
                        insertSignatures(repo, signatures, pages)
                )
                .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onMergeStarted)
                .doFinally(DocumentActivity.this::onMergeDone)
                .subscribe(DocumentActivity.this::openDirectoryAfterSave,
                        DocumentActivity::logSaveError);
    }

    private void onMergeStarted(Disposable disposable) {
        // The merge stage shows its own overlay because the save stage's doFinally has already
        // hidden it.
        showLoading();
    }

    private void onMergeDone() {
        hideLoading();
    }

    private void openDirectoryAfterSave() {
        // Clears the view model so the next document session starts empty, then replaces this
        // screen with the directory.
        App.logAnalyticsEvent("doc_settings", "saved_to_directory");
        documentViewModel.clearAll();
        startActivity(DeviceUtils.createIntent(DocumentActivity.this, DirectoryActivity.class));
        finish();
    }

    private static void logSaveError(Throwable throwable) {
        Log.e("throwable", "" + throwable.getMessage());
    }

    private static void logSettingsError(Throwable throwable) {
        Log.e("Doc Setting", "" + throwable.getMessage());
    }

    /**
     * Turns the last signature id into its stored annotation for startSignature.
     */
    private static SingleSource<PageAnnotation> loadPageAnnotation(Integer id) {
        return DocumentsDatabase.Companion.getDatabase()
                .getDocumentDao()
                .getPageAnnotation(id);
    }

    private PageAdapter createPagesAdapter(List<PageData> pages) {
        // The window width is passed only on large screens; other screens pass -1.
        PageAdapter pageAdapter = new PageAdapter(pages, spanCount,
                getResources().getBoolean(R.bool.large_screen) ?
                getWindow().getDecorView().getWidth() : -1);
        // Clicks open the page editor at that position; delete clicks open a confirmation dialog
        // whose result returns as id 208.
        pageAdapter.setPageClickListener(DocumentActivity.this::openPageEdit);
        pageAdapter.setPageDeleteListener(DocumentActivity.this::onDeletePageClick);
        return pageAdapter;
    }

    private void openPageEdit(int pagePosition) {
        // The editor receives only the grid position, under "selectedPage".
        Intent intent = PageEditActivity.createBaseIntent(this, true, false);
        intent.putExtra("selectedPage", pagePosition);
        startActivity(intent);
    }

    private void startSignature() {
        // If a stored signature exists the document signing screen opens; if Room finds none,
        // onSignatureError opens SignatureActivity instead.
        SignatureActivity.Companion.getLastSignatureId()
                .flatMap(DocumentActivity::loadPageAnnotation)
                .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DocumentActivity.this::startSignatureDocument, DocumentActivity.this::onSignatureError);
    }


    private void observePages() {
        // Bound to this activity's lifecycle; called once for each completed temporary load.
        documentViewModel.getPagesLiveData().observe(this, DocumentActivity.this::onPagesLoaded);
    }

    private void onNewDocClick(View view) {
        // Saving here also leads to the directory on success, through saveMergedDocument.
        saveDocument();
    }

    private void onTitleClick(String docDate, View view) {
        // The dialog gets the document date from the intent and the current title; its result
        // arrives in onDialogResult with id 202.
        DialogHelper.showRenameDialog(getSupportFragmentManager(), docDate, documentName);
    }

    private void applyDefaultName(String defaultName, List docs) {
        // Passes 0, the base name and all stored documents to getUniqueName; the result becomes
        // both the title and documentName.
        String docName = DirectoryActivity.Companion.getUniqueName(0, defaultName, docs);
        titleView.setText(docName);
        documentName = docName;
    }

    private void setupPagesList() {
        int padding = (int) getResources().getDimension(R.dimen.dimen_16dp);
        // Vertical padding is half the horizontal padding.
        rvPages.setPadding(padding, padding / 2, padding, padding / 2);
        rvPages.setItemAnimator(new DefaultItemAnimator());
        boolean wideScreen = getResources().getBoolean(R.bool.large_screen);
        if (wideScreen) {
            // Large screens use 4 columns in landscape and 3 in portrait; other screens use 2.
            spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
        } else {
            spanCount = 2;
        }
        rvPages.setLayoutManager(new GridLayoutManager(this, spanCount));
    }

    private void setupPageDragging() {
        // Needs the adapter, so it runs once, right after the adapter is first created.
        PageDragCallback pagesDragCallback = new PageDragCallback(pageAdapter);
        pagesDragCallback.setOnPageMovedListener(DocumentActivity.this::onPagesReordered);
        new ItemTouchHelper(pagesDragCallback).attachToRecyclerView(rvPages);
    }

    private void onPagesReordered(int fromPosition, int toPosition) {
        App.logAnalyticsEvent("doc_settings", "pages_reordered");
        // The view model is updated first so the stored order matches the grid.
        documentViewModel.movePage(fromPosition, toPosition);
        int minPosition = Math.min(fromPosition, toPosition);
        // Rebinds from the lower position to the end with payload 1; e.g. moving 4 to 1 in six
        // pages rebinds positions 1 to 5 (count 6 - 1 = 5).
        pageAdapter.notifyItemRangeChanged(minPosition, pageAdapter.getItemCount() - minPosition, 1);
    }

    private void onAddPageRequested() {
        showAddPageOptions();
    }

    void showAddPageOptions() {
        // Dialog id 123 and item ids 124 and 125 must match the checks in onBottomMenuItemChosen.
        BottomMenuItemTextWithIcon takePictureAction =
                new BottomMenuItemTextWithIcon(getString(R.string.take_a_picture),
                        R.drawable.capture_document,
                        124);

        BottomMenuItemTextWithIcon uploadFromGalleryAction =
                new BottomMenuItemTextWithIcon(getString(R.string.upload_from_gallery),
                        R.drawable.get_from_photos,
                        125);

        List<BottomMenuItemTextWithIcon> menuItems =
                Arrays.asList(takePictureAction, uploadFromGalleryAction);

        BottomMenuFragment.newBuilder(this.getSupportFragmentManager())
                .setDialogId(123)
                .setItems(menuItems)
                .build()
                .show();
    }

    private void onPagesLoaded(List<PageData> pages) {
        // An empty list closes the screen, for example after the last page is deleted.
        if (pages == null || pages.isEmpty()) {
            closeScreen();
            return;
        }

        if (pageAdapter == null) {
            // The adapter, add-page listener and drag helper are created once; later lists only
            // replace its contents, each time with a copy of the view model's list.
            pageAdapter = createPagesAdapter(new ArrayList<>(pages));
            pageAdapter.setAddPageListener(() -> onAddPageRequested());
            rvPages.setAdapter(pageAdapter);
            setupPageDragging();
        } else {
            pageAdapter.setPages(new ArrayList<>(pages));
        }

        // The hint targets grid position 1, so at least two pages are needed.
        final boolean canPagesBeReordered = pages.size() > 1;
        if (canPagesBeReordered && !rearrangeHintCompleted) {
            // ensure it is shown only once
            rvPages.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Unregisters on the first layout change, so each registration runs the hint
                    // setup once.
                    rvPages.removeOnLayoutChangeListener(this);
                    setupRearrangeHint();
                }
            });
        }
    }

    private void onEmailClick(View view) {
        App.logAnalyticsEvent("doc_settings", "email_click");
        startActivity(DeviceUtils.createIntent(this, EmailActivity.class));
    }

    private void onOcrClick(View v) {
        App.logAnalyticsEvent("doc_settings", "ocr_click");
        startActivity(DeviceUtils.createIntent(this, OcrActivity.class));
    }

    private void onSignClick(View v) {
        App.logAnalyticsEvent("doc_settings", "sign_click");
        startSignature();
    }

    private void onEditInDrataVoClick(View v) {
        App.logAnalyticsEvent("doc_settings", "edit_in_dratavo_click");
        // Set before the export starts so onExportStateChanged can tell this export came from an
        // external action.
        externalActionPending = true;
        exportViewModel.shareInApp(this, "com.dratavo.norvezo.action.EDIT", documentName);
    }

    private void onPrintClick(View v) {
        App.logAnalyticsEvent("doc_settings", "print_click");
        externalActionPending = true;
        exportViewModel.printPdf(this);
    }

    private void onExportStateChanged(Integer state) {
        // 1 shows the overlay; 2 leaves it showing and marks the export finished only if an action
        // was pending; any other value hides it.
        if (state == 1) {
            showLoadingWithMessage(getString(R.string.export_progress_label));
        } else {
            if (state == 2) {
                if (externalActionPending) {
                    exportFinished = true;
                }
            } else {
                hideLoading();
            }
            // Cleared for every state except 1.
            externalActionPending = false;
        }
    }

    private void showExportProgress(Integer progress) {
        String message = getString(R.string.export_progress_making);
        // The progress value is inserted into the localized message with String.format.
        setLoadingMessage(String.format(message, progress));
    }

    @Override
    public void onDialogResult(Object result, int id) {
        // 208 deletes a page, 0 closes the screen, and 202 applies a rename.
        if (id == 208) {
            // Registered before the delete so the removal rebinds every following item and then
            // unregisters; e.g. deleting position 2 of six pages leaves five and rebinds positions
            // 2 to 4 (count 5 - 2 = 3).
            pageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    pageAdapter.notifyItemRangeChanged(positionStart, pageAdapter.getItemCount() - positionStart, 1);
                    pageAdapter.unregisterAdapterDataObserver(this);
                }
            });
            // The position comes from the adapter's selection, not from the value passed to
            // onDeletePageClick.
            documentViewModel.deletePage(pageAdapter.getSelectedPosition());
        } else if (id == 0) {
            closeScreen();
        } else if (id == 202) {
            RenameDocumentDialog.RenameRequest request = (RenameDocumentDialog.RenameRequest) result;
            // Loads all stored documents so the requested name can be made unique; the overlay
            // covers the load.
            DocumentsDatabase.Companion.getDatabase()
                    .getDocumentDao()
                    .getAllDocuments()
                    .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onRenameStarted)
                    .doFinally(this::hideLoading)
                    .subscribe(docs -> onDocumentRenamed(request, docs),
                            DocumentActivity::logRenameError);
        }
    }

    /**
     * Uses request code 201; onActivityResult refreshes the pages when the signing screen returns.
     */
    private void startSignatureDocument(PageAnnotation pageAnnotation) {
        String docDate = getIntent().getStringExtra("docDateKey");
        Intent intent = SignatureDocumentActivity.Companion.createIntent(this, false, docDate);
        startActivityForResult(intent, 201);
    }

    private void onDeletePageClick(int position) {
        // The clicked position is not passed on; onDialogResult reads the adapter's selected
        // position instead.
        DialogHelper.showDeletePageDialog(this, getSupportFragmentManager());
    }

    private void onCameraDenied() {
        showPermissionDialog(getString(R.string.camera_permission));
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    private void onStorageDenied() {
        showPermissionDialog(getString(R.string.external_storage_permission));
    }

    private void openPhotoPicker() {
        Intent intent = DeviceUtils.createIntent(this, PhotosActivity.class)
                .putExtra("MEDIA_TYPE_FILTER", new String[]{"image/jpeg"});
        startActivityForResult(intent, REQUEST_ADD_PHOTO);
    }

    private void onDocumentRenamed(RenameDocumentDialog.RenameRequest request, List docs) {
        // Only the title and the field change; the document row is updated on the next save by
        // mergeDocumentName.
        String docName = DirectoryActivity.Companion.getUniqueName(0, request.name, docs);
        titleView.setText(docName);
        documentName = docName;
    }

    private void onRenameStarted(Disposable disposable) {
        showLoading();
    }


    private static void logRenameError(Throwable throwable) {
        Log.e("deleteError", "" + throwable.getMessage());
    }

    private void setupRearrangeHint() {
        // A mask that already exists blocks a second one while the first is still on screen.
        if (maskView != null) return;

        View secondItem = rvPages.getLayoutManager().findViewByPosition(1);

        // The hint rectangle starts from the second item's bounds, then is inset: top and bottom
        // by the margin, right by half of it; e.g. margin 8 turns top 100, bottom 300, right 500
        // into 108, 292, 496.
        Rect hintRect = new Rect(
                secondItem.getLeft(),
                secondItem.getTop(),
                secondItem.getRight(),
                secondItem.getBottom()
        );
        int marginTopRight = getResources().getDimensionPixelSize(R.dimen.document_item_marginTopRight);
        hintRect.top = hintRect.top + marginTopRight;
        hintRect.right = hintRect.right - (marginTopRight / 2);
        hintRect.bottom = hintRect.bottom - marginTopRight;

        maskView = new HintMaskView(this);
        maskView.setMaskBounds(hintRect);
        int groupMargin = rvPages.getPaddingLeft();
        maskView.setTextGroupMarginRight(groupMargin);
        // The content is disabled while the full-size mask covers it.
        clContent.setEnabled(false);
        clContent.addView(maskView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        maskView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                maskView.removeOnAttachStateChangeListener(this);
                // Detaching the mask is taken as the hint having been seen, so the flag is set in
                // memory and persisted.
                rearrangeHintCompleted = true;
                // save info that hint has been seen
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putBoolean("rearrangeHintCompleted", true)
                        .apply();
            }
        });
    }

    private void onSignatureError(Throwable throwable) {
        // An EmptyResultSetException (no signature stored yet) opens SignatureActivity; other errors are only logged.
        if (throwable instanceof androidx.room.EmptyResultSetException) {
            startActivity(new Intent(this, SignatureActivity.class));
        } else {
            Log.e("getSignature", "" + throwable.getMessage());
        }
    }
}
