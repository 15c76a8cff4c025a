/*
 * Runs the signature drawing screen. It wires the color pickers, thickness picker and the undo,
 * redo, clear and done controls to a DrawView. On first creation it loads an annotation from the
 * Room-backed DocumentsDatabase on its executor and handles the result on the main thread. The
 * buttons' enabled state follows the DrawView's stroke and redo LiveData. Done saves the drawing
 * as a new annotation, then either returns the passed data id as a result (editing) or starts
 * SignatureDocumentActivity.
 */
package com.dratavo.norvezo.activity.signature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.room.EmptyResultSetException;

import ui.activity.BaseActivity;
import app.bottommenu.BottomMenuAdapter;
import app.bottommenu.BottomMenuFragment;
import app.bottommenu.BottomMenuItem;
import app.bottommenu.BottomMenuItemThickness;
import app.bottommenu.DeviceUtils;
import app.dao.PageAnnotation;
import app.dao.DocumentDao;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.database.DocumentsDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.collections.CollectionsKt;

/**
 * Activity for drawing signature
 */
public class SignatureActivity extends BaseActivity implements BottomMenuAdapter.OnBottomMenuItemChosen {

    /**
     * Shared Companion instance, used by callers for createIntent and internally for
     * getLastSignatureId.
     */
    public static final Companion Companion = new Companion();
    private static final String scanSettingsKey;

    static {
        // Intent extra key for the scan-settings flag: written by createIntent, read in onCreate
        // and onSignatureSaved.
        scanSettingsKey = "isFromScanSettings";
    }

    /**
     * The three picker colors are resolved at construction and later compared by value with saved
     * or loaded colors to decide which picker to select.
     */
    private final int blueColor = ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_1C78C4);
    private final int redColor = ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_CD4E4D);
    private final int blackColor = ContextCompat.getColor(App.getAppComponent().getContext(), R.color.color_414141_newDesign);
    private DrawView drawView;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private TextView doneTextView;
    private ImageView clearIcon;
    private ImageView redImageView;
    private ImageView blueImageView;
    private ImageView blackImageView;
    private PageAnnotation signature;
    private boolean isEditingSignature;
    private boolean isFromScanSettings;
    public Map<Integer, View> viewCache;
    /**
     * Thickness in dp, always one of the dialog values 2 to 10 when picked there; it is converted
     * with DeviceUtils.dpToPx before reaching the DrawView.
     */
    private int thickness = 2;
    /**
     * Stays empty unless the activity is editing; returned to the caller in onSignatureSaved.
     */
    private String signatureDataId = "";

    public SignatureActivity() {
        super();

        this.viewCache = new LinkedHashMap<>();

    }

    public static final String getScanSettingsKey() {
        return scanSettingsKey;
    }

    /**
     * Each listener captures the full list so onColorClicked can resize all three views. This must
     * run before any callOnClick on a picker, otherwise those calls have no listener to trigger.
     */
    private final void setupColorPickers() {
        final float width = getResources().getDimension(R.dimen.sign_color_width);
        final float selectedWidth = getResources().getDimension(R.dimen.sign_color_width_selected);
        final List<ImageView> colorViewsList = CollectionsKt.listOf(redImageView, blackImageView, blueImageView);
        for (final ImageView colorView : colorViewsList) {
            colorView.setOnClickListener(v -> SignatureActivity.onColorClicked(colorViewsList, this, colorView, selectedWidth, width, v));
        }
    }

    // Enlarges and selects the clicked color view, shrinks the others and applies its color to the drawing
    private static final void onColorClicked(List<? extends ImageView> colorViews, SignatureActivity signatureActivity, ImageView clickedView, float selectedSize, float size, View view) {
        for (ImageView colorView : colorViews) {
            float newSize = colorView == clickedView ? selectedSize : size;
            // Sizes are truncated to whole pixels, and requestLayout is needed for the changed
            // LayoutParams to take effect.
            colorView.getLayoutParams().height = (int) newSize;
            colorView.getLayoutParams().width = (int) newSize;
            colorView.setSelected(colorView == clickedView);
            colorView.requestLayout();
        }
        DrawView drawView = signatureActivity.drawView;

        int color;
        // The color is chosen by view identity; any view that is neither the red nor the blue
        // picker maps to black.
        if (clickedView == signatureActivity.redImageView) {
            color = signatureActivity.redColor;
        } else {
            color = clickedView == signatureActivity.blueImageView ? signatureActivity.blueColor : signatureActivity.blackColor;
        }

        drawView.setColor(color);
    }

    /**
     * Observers use the activity as lifecycle owner, so they stop with it. With a null bundle
     * (first creation) nothing else is restored; after recreation, color and thickness come from
     * onSaveInstanceState.
     */
    private final void restoreDrawState(DrawView drawView, Bundle bundle) {
        drawView.getStrokesLiveData().observe(this, (strokes) -> SignatureActivity.onStrokesChanged(this, strokes));
        drawView.getRedoActionsLiveData().observe(this, (redoActions) -> SignatureActivity.onRedoActionsChanged(this, redoActions));
        if (bundle != null) {
            // Stored in dp: a saved 4 becomes dpToPx(4) pixels on the DrawView.
            this.thickness = bundle.getInt("thicknessKey");
            drawView.setThickness(DeviceUtils.dpToPx(this.thickness, this));
            int chosenColor = bundle.getInt("colorKey");
            drawView.setColor(chosenColor);
            // The picker click calls setColor again, so only red and blue survive from the saved
            // value. Example: a saved color equal to neither red nor blue clicks black, which
            // replaces it with blackColor.
            if (chosenColor == redColor) {
                redImageView.callOnClick();
            } else if (chosenColor == blueColor) {
                blueImageView.callOnClick();
            } else {
                blackImageView.callOnClick();
            }
        }
    }

    private static final void onStrokesChanged(SignatureActivity signatureActivity, ArrayList strokes) {
        // undoIcon has the layout id redo_icon. Done, undo and clear are enabled only while at
        // least one stroke exists.
        signatureActivity.doneTextView.setEnabled(!strokes.isEmpty());
        signatureActivity.undoIcon.setEnabled(!strokes.isEmpty());
        signatureActivity.clearIcon.setEnabled(!strokes.isEmpty());
    }

    private static final void onRedoActionsChanged(SignatureActivity signatureActivity, ArrayList redoActions) {
        // redoIcon (id do_icon) triggers redo, so it is enabled only while there are actions to redo.
        signatureActivity.redoIcon.setEnabled(!redoActions.isEmpty());
    }

    private static final void onClearClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.drawView.clear();
    }

    private static final void onUndoClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.drawView.undo();
    }

    private static final void onRedoClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.drawView.redo();
    }

    private static final void onCloseClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.finish();
    }

    private static final void onDoneClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.saveSignature();
    }

    /**
     * Looks up the annotation with this id through the DAO; a failed query reaches
     * onSignatureLoadError and the pad stays empty.
     */
    private static final SingleSource<PageAnnotation> loadSignature(Integer signatureId) {
        return DocumentsDatabase.Companion.getInstance().getDocumentDao().getPageAnnotation(signatureId.intValue());
    }

    private static final void onSignatureLoaded(SignatureActivity signatureActivity, PageAnnotation pageAnnotation) {
        signatureActivity.signature = pageAnnotation;
        // The stored stroke width is in pixels, so it is converted back to dp to keep the
        // thickness dialog's selection in step.
        signatureActivity.thickness = DeviceUtils.pxToDp(pageAnnotation.getStrokeWidth(), signatureActivity);
        DrawView drawView = signatureActivity.drawView;

        // Loading runs before the picker click, so the click's setColor applies after the loaded
        // data. A color matching none of the three colors triggers no click, and black stays
        // selected from onCreate.
        drawView.loadSignatureData(pageAnnotation);
        int signatureColor = pageAnnotation.getColor();
        if (signatureColor == signatureActivity.redColor) {
            signatureActivity.redImageView.callOnClick();
        } else if (signatureColor == signatureActivity.blackColor) {
            signatureActivity.blackImageView.callOnClick();
        } else if (signatureColor == signatureActivity.blueColor) {
            signatureActivity.blueImageView.callOnClick();
        }
        Log.e("getSignature", "size = " + pageAnnotation.getPaths().size());
    }

    private static final void onSignatureLoadError(Throwable error) {
        Log.e("getSignature", String.valueOf(error.getMessage()));
    }

    private static final void onThicknessClicked(SignatureActivity signatureActivity, View view) {
        signatureActivity.showThicknessDialog();
    }

    // Stores the drawn signature under the id that follows the current one
    private static final CompletableSource insertSignature(SignatureActivity signatureActivity, Integer currentSignatureId) {
        DocumentDao documentDao = DocumentsDatabase.Companion.getInstance().getDocumentDao();
        DrawView drawView = signatureActivity.drawView;

        // Example: if the last stored annotation has page number 3, the new one is built with 4.
        // With nothing stored, getLastSignatureId yields 1, so the first saved signature gets 2.
        int nextId = currentSignatureId.intValue() + 1;
        PageAnnotation builtSignature = drawView.toPageAnnotation(nextId);

        return documentDao.saveAnnotation(builtSignature);
    }

    /**
     * Runs on the main thread after the insert completes. docDate is null when the extra is
     * absent. The document intent is built in both branches but started only when not editing.
     */
    private static final void onSignatureSaved(SignatureActivity signatureActivity) {
        String docDate = signatureActivity.getIntent().getStringExtra("docDateKey");
        boolean scanSettings = signatureActivity.getIntent().getBooleanExtra(getScanSettingsKey(), false);
        Intent documentIntent = SignatureDocumentActivity.Companion.createIntent(signatureActivity, scanSettings, docDate);
        if (signatureActivity.isEditingSignature) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("signatureDataIdKey", signatureActivity.signatureDataId);
            // The caller receives the data id it passed in.
            signatureActivity.setResult(RESULT_OK, resultIntent);
        } else {
            signatureActivity.startActivity(documentIntent);
        }
        signatureActivity.finish();
    }

    private static final void onSaveSignatureError(Throwable error) {
        Log.e("insertSignatureError", String.valueOf(error.getMessage()));
    }

    // Opens the thickness picker; 235 identifies its result in onBottomMenuItemChosen
    private final void showThicknessDialog() {
        int currentThickness = this.thickness;
        BottomMenuFragment.Companion companion = BottomMenuFragment.Companion;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Item ids are the dp values 2, 4, 6, 8 and 10, each marked selected when equal to the
        // current thickness. If a loaded thickness converts to another value, no item is marked.
        companion.newBuilder(fragmentManager).setDialogId(235).setTitle("THICKNESS").setItems(CollectionsKt.listOf(new BottomMenuItemThickness(2, (int) getResources().getDimension(R.dimen.thickness_2), currentThickness == 2), new BottomMenuItemThickness(4, (int) getResources().getDimension(R.dimen.thickness_4), currentThickness == 4), new BottomMenuItemThickness(6, (int) getResources().getDimension(R.dimen.thickness_6), currentThickness == 6), new BottomMenuItemThickness(8, (int) getResources().getDimension(R.dimen.thickness_8), currentThickness == 8), new BottomMenuItemThickness(10, (int) getResources().getDimension(R.dimen.thickness_10), currentThickness == 10))).build().show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Single<Integer> signatureIdSingle;
        super.onCreate(bundle);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.signature_activity);
        this.isFromScanSettings = getIntent().getBooleanExtra(getScanSettingsKey(), false);
        this.drawView = (DrawView) findViewById(R.id.drawview);
        this.redImageView = (ImageView) findViewById(R.id.redImageView);
        this.blueImageView = (ImageView) findViewById(R.id.blueImageView);
        this.blackImageView = (ImageView) findViewById(R.id.blackImageView);
        setupColorPickers();

        // Selects black as the default; this works only because setupColorPickers has already
        // attached the listeners.
        blackImageView.callOnClick();
        this.undoIcon = (ImageView) findViewById(R.id.redo_icon);
        this.redoIcon = (ImageView) findViewById(R.id.do_icon);

        // Nothing can be redone before the first undo, so redo starts disabled.
        redoIcon.setEnabled(false);
        this.doneTextView = (TextView) findViewById(R.id.done_button);
        this.clearIcon = (ImageView) findViewById(R.id.clearIconImageView);
        // The pad starts empty: done, undo and clear are off until the first stroke.
        onStrokesChanged(this, new ArrayList());

        clearIcon.setOnClickListener(v -> onClearClicked(this, v));
        undoIcon.setOnClickListener(v -> onUndoClicked(this, v));

        redoIcon.setOnClickListener(v -> onRedoClicked(this, v));
        ((ImageView) findViewById(R.id.close_icon)).setOnClickListener(v -> onCloseClicked(this, v));

        doneTextView.setOnClickListener(v -> onDoneClicked(this, v));
        // Editing mode depends only on signatureIdKey. The data id comes from a separate extra,
        // and getStringExtra gives null if that extra is missing.
        boolean hasExtra = getIntent().hasExtra("signatureIdKey");
        this.isEditingSignature = hasExtra;
        if (hasExtra) {
            this.signatureDataId = getIntent().getStringExtra("signatureDataIdKey");
        }
        if (getIntent().hasExtra("signatureIdKey")) {
            signatureIdSingle = Single.just(getIntent().getIntExtra("signatureIdKey", 1));
        } else {
            // Without a given id, the last stored annotation is opened, or id 1 when none exists.
            signatureIdSingle = Companion.getLastSignatureId();
        }

        // The database is read only on first creation. After recreation, restoreDrawState restores
        // just color and thickness from the bundle.
        if (bundle == null) {
            signatureIdSingle.flatMap(signatureId -> loadSignature(signatureId)).subscribeOn(DocumentsDatabase.Companion.getExecutor()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadedSignature -> onSignatureLoaded(this, loadedSignature), error -> onSignatureLoadError(error));
        }

        // Called last among the view setup steps, because it clicks pickers and observes data that
        // update the views found above.
        restoreDrawState(drawView, bundle);
        ((LinearLayout) findViewById(R.id.thicknessLayout)).setOnClickListener(v -> onThicknessClicked(this, v));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("colorKey", drawView.getColor());
        // Saved in dp to match what restoreDrawState reads back and converts to pixels.
        bundle.putInt("thicknessKey", DeviceUtils.pxToDp(drawView.getThickness(), this));
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBottomMenuItemChosen(BottomMenuItem item, Bundle bundle, int requestCode) {
        // 235 is the dialog id set in showThicknessDialog, and that dialog holds only
        // BottomMenuItemThickness items, so the cast holds. The item id is the dp thickness.
        if (requestCode == 235) {
            this.thickness = ((BottomMenuItemThickness) item).getId();
            drawView.setThickness(DeviceUtils.dpToPx(this.thickness, this));
        }
    }

    private final void saveSignature() {
        // The last id is read again at save time, so a new annotation is inserted even when
        // editing. Errors are only logged and the activity stays open.
        Companion.getLastSignatureId().flatMapCompletable(currentSignatureId -> insertSignature(this, currentSignatureId)).subscribeOn(DocumentsDatabase.Companion.getExecutor()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> onSignatureSaved(this), error -> onSaveSignatureError(error));
    }

    /**
     * Companion class for SignatureActivity.
     *
     * This companion class provides a factory function to create intents for launching the SignatureActivity.
     * It also looks up the id of the last stored signature.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a Single that emits the id of the last stored signature, or 1 when none is stored.
         */
        public final Single<Integer> getLastSignatureId() {
            // An EmptyResultSetException from the DAO becomes an empty list; any other error still
            // reaches the subscriber.
            Single signatureId = DocumentsDatabase.Companion.getInstance().getDocumentDao().getAllAnnotations().onErrorResumeNext(error -> onSignaturesLoadError(error)).flatMap(list -> toSignatureId((List) list));

            return signatureId;
        }

        // An empty result set is treated as an empty list of signatures
        private static final SingleSource onSignaturesLoadError(Throwable throwable) {
            if (throwable instanceof EmptyResultSetException) {
                return Single.just(new ArrayList());
            }

            return Single.error(throwable);
        }

        private static final SingleSource toSignatureId(List signaturesList) {
            // Takes the page number of the list's last element. Example: page numbers [1, 2, 5]
            // give 5, and an empty list gives 1.
            return Single.just(signaturesList.isEmpty() ? 1 : Integer.valueOf(((PageAnnotation) signaturesList.get(signaturesList.size() - 1)).getPageNumber()));
        }

        /**
         * Generates an Intent to start the SignatureActivity.
         *
         * @param context   The context to use for the intent.
         * @param isFromScanSettings  Whether the intent was created from the scan settings screen.
         * @param docDate           The date of the document to be signed (optional).
         */
        public final Intent createIntent(Context context, boolean isFromScanSettings, String docDate) {
            // The intent carries no signatureIdKey, so an activity started through it opens in
            // new-signature mode.
            Intent intent = new Intent(context, SignatureActivity.class);
            intent.putExtra(getScanSettingsKey(), isFromScanSettings);
            if (docDate != null) {
                intent.putExtra("docDateKey", docDate);
            }

            return intent;
        }

        public final String getScanSettingsKey() {
            return SignatureActivity.getScanSettingsKey();
        }
    }
}
