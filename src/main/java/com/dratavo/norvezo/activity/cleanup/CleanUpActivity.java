/*
 * Shows a flow's pages in a horizontal carousel and lets the user pick the original or cleaned
 * version of each page, or of all pages at once. Pages arrive from the PageViewModel's LiveData
 * into onPagesLoaded, which builds or refreshes the thumbnail adapter. Scrolling calls showPage,
 * which sets the two toggles from the view model's clean-up map. Toggle clicks write the choice
 * back through setCleaned or setCleanedForAll and refresh the adapter. Apply commits the choices
 * with applyCleanUp and closes the screen; close just finishes.
 */
package com.dratavo.norvezo.activity.cleanup;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.edit.PageEditActivity;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import app.pages.PageDiffCallback;

import model.PageData;

import viewmodel.PageViewModel;

import ui.activity.BaseActivity;

import ui.selection.DirtyFlag;

import app.scan.pages.BasePageAdapter;
import app.scan.pages.PageThumbnailAdapter;

public class CleanUpActivity extends BaseActivity {

    private PageThumbnailAdapter pagesAdapter;
    /**
     * Used by the carousel and cancelled per position from the adapter's load listener, so a
     * pending change animation ends once that thumbnail loads or fails.
     */
    private final PageEditActivity.PendingChangeAnimator itemAnimator = new PageEditActivity.PendingChangeAnimator();
    private PageViewModel pageViewModel;
    private DiscreteScrollView scrollView;
    private ToggleButton originalToggle;
    private ToggleButton cleanedToggle;
    private View toggledHighlight;
    private final ArrayList<ToggleButton> toggleButtons = new ArrayList<>();

    /**
     * Per-page overrides of the cleaned state, taken from the view model in onCreate; a page with
     * an entry here ignores its own isCleanedUp flag in showPage.
     */
    private Map<PageData, Boolean> cleanUpMap;

    /**
     * Slides the shared highlight view to the given toggle's x position over 200 ms, so it sits
     * behind the selected option.
     */
    private void animateHighlightTo(ToggleButton view) {
        ObjectAnimator.ofFloat(toggledHighlight, "x", view.getX()).setDuration(200).start();
    }

    private void setupScrollView() {
        scrollView.setOrientation(DSVOrientation.HORIZONTAL);
        scrollView.setItemTransitionTimeMillis(130);
        // Each settled item change refreshes the page number and toggle state for the new
        // position.
        scrollView.addOnItemChangedListener((holder, position) -> onPageSelected(this, holder, position));
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .build());
        scrollView.setItemAnimator(itemAnimator);
    }

    private static void onPageSelected(CleanUpActivity activity, RecyclerView.ViewHolder holder, int position) {
        activity.showPage(position);
    }

    /**
     * Saves the switch state, read back with a default of true in onCreate. Turning the switch on
     * re-clicks whichever toggle is checked, so the current page's choice spreads to every page at
     * once.
     */
    private static void onApplyToAllChanged(CleanUpActivity activity, CompoundButton buttonView, boolean isChecked){
        activity.getSharedPreferences("applyToAllPrefs", MODE_PRIVATE).edit().putBoolean("applyToAllCleaned", isChecked).apply();
        if (isChecked) {
            if (activity.cleanedToggle.isChecked()) {
                activity.cleanedToggle.callOnClick();
            } else if (activity.originalToggle.isChecked()) {
                activity.originalToggle.callOnClick();
            }
        }
    }

    private static void onCleanedToggleClick(CleanUpActivity activity, View v) {
        activity.cleanedToggle.setChecked(true);
        activity.originalToggle.setChecked(false);
        activity.animateHighlightTo(activity.cleanedToggle);

        // With apply-to-all on, the whole adapter is refreshed; otherwise only the current item
        // is. Either way the refresh happens only when the view model reports a change.
        if (activity.applyToAll.isChecked()) {
            if (activity.pageViewModel.setCleanedForAll(activity.scrollView.getCurrentItem(), true)) {
                activity.pagesAdapter.notifyDataSetChanged();
            }
        } else {
            if (activity.pageViewModel.setCleaned(activity.scrollView.getCurrentItem(), true)) {
                activity.pagesAdapter.notifyItemChanged(activity.scrollView.getCurrentItem());
            }
        }
    }

    private static void onOriginalToggleClick(CleanUpActivity activity, View v) {
        activity.cleanedToggle.setChecked(false);
        activity.originalToggle.setChecked(true);
        activity.animateHighlightTo(activity.originalToggle);

        if (activity.applyToAll.isChecked()) {
            if (activity.pageViewModel.setCleanedForAll(activity.scrollView.getCurrentItem(), false)) {
                activity.pagesAdapter.notifyDataSetChanged();
            }
        } else {
            if (activity.pageViewModel.setCleaned(activity.scrollView.getCurrentItem(), false)) {
                activity.pagesAdapter.notifyItemChanged(activity.scrollView.getCurrentItem());
            }
        }
    }

    /**
     * Choices are committed only here; closing without apply finishes without calling
     * applyCleanUp.
     */
    private static void onApplyClick(CleanUpActivity activity, View v) {
        activity.pageViewModel.applyCleanUp();
        activity.finish();
    }

    private static void onCloseClick(CleanUpActivity activity, View v) {
        activity.finish();
    }

    private static void onPagesLoaded(CleanUpActivity activity, List<PageData> list) {
        // An empty page list leaves nothing to show, so the screen closes.
        if (list.isEmpty()) {
            activity.finish();
            return;
        }

        // The adapter is given clones rather than the LiveData's own objects.
        List<PageData> pageDataList = new ArrayList<>(list.size());
        for (PageData pd : list) {
            pageDataList.add(pd.clone());
        }

        // The first emission creates the adapter, wires the load listener and attaches it to the
        // carousel; later emissions only swap in the new list.
        if(activity.pagesAdapter == null) {
            activity.pagesAdapter = new PageThumbnailAdapter(pageDataList);
            activity.pagesAdapter.setFlagOverrides(activity.pageViewModel.getCleanUpMap());
            activity.pagesAdapter.setLoadListener(new BasePageAdapter.PageLoadListener() {
                @Override
                public void onLoadFailed(int position, Exception e) {
                    activity.itemAnimator.cancelPendingChange(position);
                }

                @Override
                public void onLoadReady(int position) {
                    activity.itemAnimator.cancelPendingChange(position);
                }
            });
            activity.scrollView.setAdapter(activity.pagesAdapter);
        } else {
            activity.pagesAdapter.updatePages(pageDataList);
            // The static skipContentCheck flag is reset to false once the update has been handed
            // over.
            PageDiffCallback.skipContentCheck = false;
        }

        // The extra is removed below, so a later emission cannot jump back to this page.
        if (activity.getIntent().hasExtra("selectedPage")) {
            activity.scrollView.scrollToPosition(activity.getIntent().getIntExtra("selectedPage", 0));
        }
        // the selected page is applied only once
        activity.getIntent().removeExtra("selectedPage");

        // E.g. current item 0 of 5 pages gives the string arguments 1 and 5.
        activity.updatePageNumber();
    }

    private static void onApplyEnabledChanged(CleanUpActivity activity, DirtyFlag flag) {
        activity.applyTextView.setEnabled(flag.isDirty());
    }

    /**
     * Sets the toggles for pageIndex and moves the highlight to match; pageIndex indexes the view
     * model's page list, which must line up with the carousel positions.
     */
    private void showPage(int pageIndex) {
        updatePageNumber();
        PageData page = pageViewModel.getPageList().get(pageIndex);
        boolean isCleanedPage;
        // An entry in the clean-up map takes precedence over the page's stored isCleanedUp value.
        if (cleanUpMap.containsKey(page)) {
            isCleanedPage = cleanUpMap.get(page);
        } else {
            isCleanedPage = page.isCleanedUp;
        }
        originalToggle.setChecked(!isCleanedPage);
        cleanedToggle.setChecked(isCleanedPage);

        if (isCleanedPage) {
            animateHighlightTo(cleanedToggle);
        } else {
            animateHighlightTo(originalToggle);
        }
    }

    private void updatePageNumber(){
        // Positions are zero-based, so one is added; this needs pagesAdapter to be set already.
        String pageNumber =  getString(R.string.pageNumber, scrollView.getCurrentItem() + 1, pagesAdapter.getItemCount());
        ((TextView) findViewById(R.id.txtPageNumber)).setText(pageNumber);
    }

    private TextView applyTextView;
    private SwitchMaterial applyToAll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_up);

        applyTextView = findViewById(R.id.applyTextView);
        scrollView = findViewById(R.id.scrollView);
        originalToggle = findViewById(R.id.original);
        cleanedToggle = findViewById(R.id.cleaned);
        toggledHighlight = findViewById(R.id.toggled_highlight);
        applyToAll = findViewById(R.id.switchView);
//        restore value of checkbox

        applyToAll.setChecked(getSharedPreferences("applyToAllPrefs", MODE_PRIVATE).getBoolean("applyToAllCleaned", true));

        applyToAll.setOnCheckedChangeListener((buttonView, isChecked) -> onApplyToAllChanged(this, buttonView, isChecked));
        toggleButtons.add(originalToggle);
        toggleButtons.add(cleanedToggle);

        cleanedToggle.setOnClickListener(v -> onCleanedToggleClick(this, v));

        originalToggle.setOnClickListener(v -> onOriginalToggleClick(this, v));

        findViewById(R.id.applyTextView).setOnClickListener(v -> onApplyClick(this, v));

        findViewById(R.id.close_icon).setOnClickListener(v -> onCloseClick(this, v));

        setupScrollView();

        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // The clean-up map is fetched while the flow index is 0, before the index from the "flow"
        // extra (default 0) is applied.
        pageViewModel.setFlowIndex(0);
        cleanUpMap = pageViewModel.getCleanUpMap();
        pageViewModel.setFlowIndex(getIntent().getIntExtra("flow", 0));
        // Observers are registered last, after every view and listener they touch has been set up.
        pageViewModel.getPagesLiveData().observe(this, list -> onPagesLoaded(this, list));
        pageViewModel.getApplyEnabledLiveData().observe(this, flag -> onApplyEnabledChanged(this, flag));
    }
}
