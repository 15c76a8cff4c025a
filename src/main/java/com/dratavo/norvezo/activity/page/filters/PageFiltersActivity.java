/*
 * Shows scanned pages in a horizontal carousel and lets the user pick one of four filter modes for
 * the current page or, with the apply-to-all switch on, for every page. Pages arrive from
 * SelectionViewModel's live data, are cloned into a PageThumbnailAdapter, and each selection or
 * filter change refreshes the page counter and moves a highlight under the checked toggle. Filter
 * choices are stored as pending ids in the view model; Apply commits them through
 * applyPendingFilterIds, while Cancel only closes. Both paths go through finish, which returns the
 * current page index to the caller. The adapter stays null until the first pages emission, so
 * everything that reads it depends on that emission having arrived.
 */
package com.dratavo.norvezo.activity.page.filters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import model.PageData;
import app.scan.pages.PageThumbnailAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.selection.DirtyFlag;
import ui.selection.SelectionViewModel;

public class PageFiltersActivity extends AppCompatActivity {
    public static final String TAG = "PageFiltersActivity";

    /**
     * Result code sent by finish on every exit, whether or not pending filters were applied.
     */
    public static final int RESULT_FILTERS_APPLIED = 1000;

    @BindView(R.id.pagesScrollView)
    DiscreteScrollView dsvPagesScrollView;
    @BindView(R.id.tvPageNumber)
    TextView tvPageNumber;
    @BindView(R.id.tbOriginal)
    ToggleButton tbOriginal;
    @BindView(R.id.tbColored)
    ToggleButton tbColored;
    @BindView(R.id.tbGrayscale)
    ToggleButton tbGrayscale;
    @BindView(R.id.tbBw)
    ToggleButton tbBw;
    @BindView(R.id.toggled_highlight)
    View vToggledHighlight;

    private PageThumbnailAdapter adapter;
    /**
     * One animator instance is kept so onFilterToggle can tell it which position to cross-fade
     * before notifying the adapter.
     */
    private CrossFadeItemAnimator itemAnimator = new CrossFadeItemAnimator();
    private List<ToggleButton> filterButtons;
    private TextView applyButton;
    private SwitchMaterial applyToAllSwitch;
    private SelectionViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        ButterKnife.bind(this);
        applyToAllSwitch = findViewById(R.id.switchView);
        // The apply-to-all choice persists across launches in private preferences and defaults to
        // on when never set.
        boolean applyToAll = getSharedPreferences("applyToAllPrefs", Context.MODE_PRIVATE).getBoolean("applyToAllFilters", true);
        applyToAllSwitch.setChecked(applyToAll);
        // The listener is attached after setChecked, so restoring the saved value does not trigger
        // onApplyToAllChanged and rewrite every page's filter.
        applyToAllSwitch.setOnCheckedChangeListener(this::onApplyToAllChanged);
        setupToolbar();

        dsvPagesScrollView.setOrientation(DSVOrientation.HORIZONTAL);
        dsvPagesScrollView.setItemTransitionTimeMillis(130);
        dsvPagesScrollView.addOnItemChangedListener(this::onPageSelected);

        dsvPagesScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .build());

        dsvPagesScrollView.setItemAnimator(itemAnimator);

        // Tags are the mode values compared with viewModel.getFilterId. A button whose tag matches no
        // page mode can never be highlighted.
        tbOriginal.setTag(0);
        tbColored.setTag(1);
        tbGrayscale.setTag(2);
        tbBw.setTag(3);

        filterButtons = new ArrayList<>(Arrays.asList(tbOriginal, tbColored, tbGrayscale, tbBw));

        viewModel = ViewModelProviders.of(this).get(SelectionViewModel.class);
        // The flow index from the launching intent, defaulting to 0, is given to the view model
        // before observing, so the first pages emission already reflects it.
        viewModel.setFlowIndex(getIntent().getIntExtra("flow", 0));

        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.getPagesLiveData().observe(this, this::onPagesLoaded);
        viewModel.getSelectionLiveData().observe(this, this::updateApplyButtonState);
    }

    public void setupToolbar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.ab_cancel_title_apply);

            TextView tvAbTitle = ab.getCustomView().findViewById(R.id.title);
            tvAbTitle.setText(getString(R.string.filters_title));

            TextView cancel = ab.getCustomView().findViewById(R.id.cancel);
            cancel.setOnClickListener(this::onCancelClicked);

            applyButton = ab.getCustomView().findViewById(R.id.apply);
            applyButton.setOnClickListener(this::onApplyClicked);
        }
    }

    @OnClick({R.id.tbOriginal, R.id.tbColored, R.id.tbGrayscale, R.id.tbBw})
    void onFilterToggle(ToggleButton view) {
        // The tags set in onCreate are the mode values; for example, tapping tbGrayscale gives tag
        // 2.
        int tag = (Integer) view.getTag();

        // With apply-to-all on, every adapter position gets the tapped mode and the whole carousel
        // is rebound without the cross-fade.
        if (applyToAllSwitch.isChecked()) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                viewModel.setFilterId(i, tag);
            }
            adapter.notifyDataSetChanged();
        } else {
            int pos = dsvPagesScrollView.getCurrentItem();
            // false from setFilterId means nothing was updated, so the animation and toggle refresh
            // are skipped.
            if (!viewModel.setFilterId(pos, tag))
                return;
            // The pending position must be set before notifyItemChanged so that the animator's
            // animateChange for this rebind recognises the item and fades it in.
            itemAnimator.setPendingPosition(pos);
            adapter.notifyItemChanged(pos);
        }

        // The toggle button flips its own checked state when clicked; this call overwrites all
        // four states from the page's stored mode, so only one stays checked.
        updateFilterToggles();
    }

    private void updateApplyButtonState(DirtyFlag dirty) {
        // The view model's dirty flag enables Apply only while there are changes to commit.
        applyButton.setEnabled(dirty.isDirty());
    }

    private void refreshUi() {
        updatePageNumber();
        updateFilterToggles();
    }

    private void updatePageNumber() {
        // The carousel index is zero-based, so the first of five pages is shown with the arguments
        // 1 and 5.
        String pageNumber = String.format(getString(R.string.pageNumber), dsvPagesScrollView.getCurrentItem() + 1, adapter.getItemCount());
        tvPageNumber.setText(pageNumber);
    }

    private void updateFilterToggles() {
        ToggleButton currentToggle = null;
        int position = dsvPagesScrollView.getCurrentItem();
        final PageData page;
        try {
            // A failed lookup, for example when the current index is past the adapter's list, is
            // logged with the index and leaves the toggles as they are.
            page = adapter.getPage(position);
        } catch (Exception e) {
            App.logError(TAG, new RuntimeException(e.toString() + " current item: " + position));
            return;
        }
        int filterMode = viewModel.getFilterId(page);
        for (ToggleButton tb : filterButtons) {
            // Exactly the button whose tag equals the page's mode is checked; the last match is
            // remembered for the highlight.
            boolean checked = (Integer) tb.getTag() == filterMode;
            tb.setChecked(checked);
            if (checked)
                currentToggle = tb;
        }
        animateHighlightTo(currentToggle);
    }

    private void animateHighlightTo(ToggleButton toggleButton) {
        if (toggleButton == null) {
            throw new RuntimeException("Update toggle buttons error: Current page filter not defined.");
        }

        // Slides the highlight's x position to the checked button's x over 200 ms, animating from
        // wherever the highlight currently is.
        ObjectAnimator.ofFloat(vToggledHighlight, "x", toggleButton.getX())
                .setDuration(200L)
                .start();
    }

    private void applyFilters() {
        // Pending filter ids are committed to the view model before closing; Cancel skips this
        // step and goes straight to finish.
        viewModel.applyPendingFilterIds();
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onApplyClicked(View view) {
        applyFilters();
    }

    private void onApplyToAllChanged(CompoundButton btn, boolean checked) {
        SharedPreferences preferences = getSharedPreferences("applyToAllPrefs", Context.MODE_PRIVATE);
        // The new state is saved before anything else, so it persists even if the page lookup
        // below fails.
        preferences.edit().putBoolean("applyToAllFilters", checked).apply();
        // Turning the switch on copies the current page's mode to all pages; turning it off only
        // saves the preference and leaves each page's mode unchanged.
        if (checked) {
            int position = dsvPagesScrollView.getCurrentItem();
            final PageData page;
            try {
                page = adapter.getPage(position);
            } catch (Exception e) {
                App.logError(TAG, new RuntimeException(e.toString() + " current item: " + position));
                return;
            }
            int currentFilter = viewModel.getFilterId(page);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                viewModel.setFilterId(i, currentFilter);
            }
            adapter.notifyDataSetChanged();
            updateFilterToggles();
        }
    }

    private void onPageSelected(RecyclerView.ViewHolder vh, int i) {
        refreshUi();
    }

    private void onPagesLoaded(List<PageData> pages) {
        // The adapter works on clones of the emitted pages rather than the observed objects, and a
        // later emission swaps in fresh clones through updatePages instead of creating a new
        // adapter.
        List<PageData> copy = new ArrayList<>(pages.size());
        for (PageData page : pages) {
            copy.add(page.clone());
        }
        if (adapter == null) {
            // The adapter is built with the view model's pending filter ids, which setFilterId
            // updates, so thumbnails reflect choices that have not yet been applied.
            adapter = new PageThumbnailAdapter(copy, viewModel.getPendingFilterIds());
            dsvPagesScrollView.setAdapter(adapter);
        } else {
            adapter.updatePages(copy);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("selectedPage")) {
            int page = intent.getIntExtra("selectedPage", 0);
            // The requested start page is used once; clearing the extras stops a later pages
            // emission from scrolling back to it.
            dsvPagesScrollView.scrollToPosition(page);
            intent.replaceExtras(new Bundle());
        }
        refreshUi();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The currently shown page index is returned so the caller can reopen at the same page.
        int selectedPage = dsvPagesScrollView.getCurrentItem();
        intent.putExtra("selectedPage", selectedPage);
        setResult(RESULT_FILTERS_APPLIED, intent);
        super.finish();
    }

    // Fades in the new image of the page whose filter was just changed.
    private static class CrossFadeItemAnimator extends DefaultItemAnimator {
        /**
         * -1 means no item is waiting for a cross-fade; only one position is tracked at a time.
         */
        private int pendingPosition = -1;

        public void setPendingPosition(int position) {
            pendingPosition = position;
        }

        @Override
        public boolean animateChange(final RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            // Only a change that uses a separate new holder for the pending position is
            // cross-faded; everything else falls through to the default change animation.
            if (oldHolder != newHolder) {
                int position = oldHolder.getAdapterPosition();
                if (pendingPosition >= 0 && position == pendingPosition) {
                    // Reset before animating, so any later change at the same position uses the
                    // default animation unless a new position is set.
                    pendingPosition = -1;
                    final View oldView = oldHolder.itemView;
                    final View newView = newHolder.itemView;
                    // The new view starts fully transparent and fades to opaque over 500 ms on top
                    // of the old one, which is left untouched until the end.
                    newView.setAlpha(0);
                    ViewPropertyAnimator viewAnimator = newView.animate().setDuration(500);
                    viewAnimator
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    dispatchChangeStarting(newHolder, true);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view's property animator is reused by later animate()
                                    // calls, so the listener is removed here to keep it from
                                    // firing for unrelated animations.
                                    viewAnimator.setListener(null);
                                    newView.setAlpha(1);
                                    oldView.setAlpha(1);
                                    // Both holders are reported finished so RecyclerView can
                                    // recycle the old one; alpha values are restored first so
                                    // neither view is left faded.
                                    dispatchChangeFinished(oldHolder, true);
                                    dispatchChangeFinished(newHolder, false);
                                }
                            })
                            .start();
                    // false tells RecyclerView that no runPendingAnimations call is needed,
                    // because this animation has already started.
                    return false;
                }
            }
            return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        }
    }
}
