/*
 * Base RecyclerView adapter for document pages that keeps the page list plus per-position OCR
 * state and leaves view creation and binding to subclasses. OCR results arrive through
 * setPageState keyed by adapter position; later calls change that entry's language, flag and
 * selection, and subclasses draw it with addOcrResults. Signature views in a container are handled
 * by actionListener, which keeps one selected, and editDeleteListener, which forwards to the
 * delegate set by setItemSelectionListener. updatePages swaps the list through DiffUtil, and
 * setPageFormat changes pages in place before telling RecyclerView.
 */
package app.scan.pages;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.activity.ocr.GraphicOverlay;
import com.dratavo.norvezo.activity.ocr.TextGraphic;

import app.dao.PageAnnotation;
import app.pages.FilterRegistry;
import app.pages.PageDiffCallback;
import model.PageData;
import app.norvezo.ui.OcrResultContainer;
import app.norvezo.ui.TextSelectionListener;
import ocr.OcrResult;
import app.signature.SignatureActionListener;
import app.signature.SignatureData;
import app.signature.SignatureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePageAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

	protected List<PageData> pages;
	/**
	 * Keyed by adapter position, not by page, so updatePages leaves each entry at its old position
	 * even when pages move.
	 */
	protected HashMap<Integer, OcrResultContainer> pageStates = new HashMap<>();
	protected Map<Integer, List<Integer>> highlightIndices = new HashMap<>();

	protected GraphicOverlay.OcrBlockClickListener ocrBlockClickListener;
	protected TextSelectionListener stopSelectionListener;

	protected PageAnnotation signatureToPlace;
	protected boolean selecting;

	protected boolean ocrEnabled;
	protected Map<PageData, Integer> filterOverrides;

	private FilterRegistry filterRegistry;

	protected SignatureView.MoveListener selectionStateListener;

	/**
	 * Only this constructor sets filterOverrides; with the other one it stays null, so readers must
	 * null-check it.
	 */
	public BasePageAdapter(List<PageData> pages, Map<PageData, Integer> filterOverrides) {
		this(pages);
		this.filterOverrides = filterOverrides;
	}
    private SignatureView.EditDeleteListener selectionDelegate;

	protected PageLoadListener loadListener;

	/**
	 * Holds the view id last passed to actionListener, not an adapter position.
	 */
	protected int selectedPosition;

	// Keeps only the chosen signature selected and deselects the others in the container
	protected SignatureActionListener actionListener = new SignatureActionListener() {
		@Override
		public void onSignatureAction(FrameLayout container, int selectedId) {
			selectedPosition = selectedId;
			// Children that are not SignatureView, and the one whose id matches, are skipped;
			// every other selected signature is deselected.
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
		        if(v instanceof SignatureView) {
			        if(v.getId() == selectedId) {
				        continue;
			        }
                    SignatureView sv = (SignatureView) v;
                    if(sv.getIsSelected()) {
                        ((SignatureView) v).setIsSelected(false);
                    }
                }
			}
		}
	};

	protected SignatureView.EditDeleteListener editDeleteListener = new SignatureView.EditDeleteListener() {
		@Override
		public void onEdit(SignatureData sig, SignatureView view, FrameLayout container) {
			// Forwards to the listener from setItemSelectionListener, which has to be set before a
			// signature can be edited or deleted.
			selectionDelegate.onEdit(sig, view, container);
		}

		@Override
		public void onDelete(SignatureData sig, SignatureView view, FrameLayout container) {
			// The view leaves the container before the delegate is called, so the delegate sees
			// the container without it.
			container.removeView(view);
			selectionDelegate.onDelete(sig, view, container);
		}
	};

	public BasePageAdapter(List<PageData> pages) {
		this.pages = pages;
		// The App component has to exist before any adapter is built, because the registry comes
		// from it.
		this.filterRegistry = App.getAppComponent().getFilterRegistry();
	}

	protected void addOcrResults(GraphicOverlay overlay, OcrResultContainer pageData) {
        List<OcrResult.TextBlock> textBlocks = pageData.getMlText().getTextBlocks();
		// Earlier graphics leave the overlay first, also when there are no blocks.
		overlay.clearGraphics();
		// An empty result is logged and leaves the overlay blank, since it was already cleared.
		if (textBlocks.size() == 0) {
			Log.e("addOcrResults", "No text found");
			return;
		}

        OcrResult.TextBlock text;

		for (int i = 0; i < textBlocks.size(); i++) {
			text = textBlocks.get(i);
            // Bounds are scaled by the page image size, and the selection flag is looked up by the
            // block's text string.
            TextGraphic textGraphic = new TextGraphic(overlay, text.getBounds(), text.getText(), pageData.getImageWidth(),
                    pageData.getImageHeight(), pageData.isSelected(text.getText()));
			overlay.addGraphic(textGraphic);
		}
	}

	public void clearOcr(int pageNumber){
		OcrResultContainer state = pageStates.get(pageNumber);
		if(state != null) {
			state.clearSelection();
		}
	}

	public PageData getPage(int position){
		return pages.get(position);
	}

	public String getPageLanguage(int position) {
		// Returns null both when the position has no state and when the stored language is empty.
		return ((pageStates.get(position) != null) && !TextUtils.isEmpty(pageStates.get(position).getLanguage())) ? pageStates.get(position).getLanguage() : null;
	}

	public int getPageFlag(int position) {
		// Returns the stored flag icon, or -1 when there is no state or no flag icon.
		return ((pageStates.get(position) != null) && pageStates.get(position).getFlagIcon() != null) ? pageStates.get(position).getFlagIcon() : -1;
	}

	public String getPageText(int pageNumber){
		if(pageStates.get(pageNumber) == null){
			return "";
		}
		// Returns an empty string for a position with no OCR state.
		return pageStates.get(pageNumber).getMlText().getText();
	}

	public boolean hasPageState(int pageNumber){
		return pageStates.get(pageNumber) != null;
	}

	public List<String> toggleSelectAll(int pageNumber){
		// Selection mode ends in both branches.
		selecting = false;
		List<String> highlights = new ArrayList<>();
		OcrResultContainer state = pageStates.get(pageNumber);
		//if all blocks is selected, we unselect everything
        if(state != null && state.isAllSelected()) {
			state.clearSelection();
			notifyItemChanged(pageNumber);
			return highlights;
		}

		// With no state an empty list is returned, but the item is still rebound.
		highlights = state != null ? state.selectAllTexts() : highlights;
		notifyItemChanged(pageNumber);
		return highlights;
	}

	public void updatePages(List<PageData> pages) {
		// The diff compares the new list with the current one, so it must run before the swap;
		// dispatch comes after the swap so getItemCount already reports the new size.
		DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new PageDiffCallback(pages, this.pages));
		this.pages = pages;
		diff.dispatchUpdatesTo(this);
	}

	public void setItemSelectionListener(SignatureView.EditDeleteListener listener) {
        this.selectionDelegate = listener;
    }

	public void setOcrBlockClickListener(GraphicOverlay.OcrBlockClickListener listener) {
		this.ocrBlockClickListener = listener;
	}

	public void setPageState(OcrResultContainer text, int position){
		pageStates.put(position, text);
		// Rebinding makes the subclass draw the new OCR state for this position.
		notifyItemChanged(position);
	}

	public void setLoadListener(PageLoadListener toFragmentListener) {
		this.loadListener = toFragmentListener;
	}

	public void setPageLanguage(String language, int position) {
		OcrResultContainer pageData = pageStates.get(position);
		// Language and flag changes do not rebind the item, so the caller must refresh the view if
		// needed.
		if (pageData != null) {
			pageData.setLanguage(language);
		}
	}

	public void setPageFlag(int flagResId, int position) {
		OcrResultContainer pageData = pageStates.get(position);
		if (pageData != null) {
			pageData.setFlagIcon(flagResId);
		}
	}

	public void setSelecting(boolean selecting, int pageNumber) {
		this.selecting = selecting;
		notifyItemChanged(pageNumber);
	}

	public void setSignatureToPlace(PageAnnotation signature, boolean ocrApplied) {
		this.signatureToPlace = signature;
		this.ocrEnabled = ocrApplied;
	}

	public void setSelectionStateListener(SignatureView.MoveListener selectionStateListener) {
		this.selectionStateListener = selectionStateListener;
	}

	public void setStopSelectionListener(TextSelectionListener stopSelectionListener) {
		this.stopSelectionListener = stopSelectionListener;
	}

	public void setPageFormat(int formatId, int page, boolean applyToAllPages) {
	    // A page index past the end returns quietly; with three pages, page 3 is ignored.
	    if (page > pages.size() - 1) {
	        return;
        }
		if (applyToAllPages) {
			for (PageData p : pages) {
				p.setNewCameraFormatId(formatId);
			}
			// Every page changed, so the whole list is rebound instead of one item.
			notifyDataSetChanged();
		} else {
			pages.get(page).setNewCameraFormatId(formatId);
			notifyItemChanged(page);
		}
	}

	public void setPageHighlights(List<String> highlightedText, int currentPage) {
		OcrResultContainer pageData = pageStates.get(currentPage);
		if (pageData != null) {
			pageData.selectTexts(highlightedText);
		}
		// The item is rebound even when the position has no OCR state.
		notifyItemChanged(currentPage);
	}

	public void toggleText(String text, int currentPage) {
		OcrResultContainer pageData = pageStates.get(currentPage);
		if (pageData != null) {
			// Toggling does not rebind the item, so the overlay changes only after a later notify.
			pageData.toggleText(text);
		}
	}

	@Override
	public int getItemCount() {
		return pages.size();
	}

	/**
	 * Told with the adapter position when a subclass finishes or fails to load a page image.
	 */
	public interface PageLoadListener {
		void onLoadReady(int position);

		void onLoadFailed(int position, Exception e);
	}

}
