/*
 * Holds the index of the active flow and sends page reads and edits to that flow's PageStore from
 * the PageManager. Each call resolves the store anew through currentFlow, so setFlowIndex affects
 * all later calls.
 */
package app.scan.pages;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import app.pages.PageManager;
import app.pages.PageStore;
import app.pages.PaperSizeRegistry;
import model.PageData;
import io.reactivex.Completable;

import java.util.List;

public class FlowViewModel extends ViewModel {
	public static final String TAG = "e";

	public PageManager flowManager;
	PaperSizeRegistry pageStore;
	Context context;

	protected int flowIndex = 0;

    //For DI purposes
    public FlowViewModel() {
		// flowManager, context and pageStore are set by the App component here; flowManager must
		// be set before any call, since every method goes through it.
		App.getAppComponent().inject(this);
	}

	public Completable deleteAllPages() {
		return currentFlow().removeAllPages();
	}

	public Completable clearPages() {
		return currentFlow().clearPages();
	}

	public PageData getPageAt(int position) {
		PageData data = null;
		try {
			data = currentFlow().getPage(position);
		} catch (IndexOutOfBoundsException ex) {
			String message = String.format("%s Flow: %d, data size: %d, requested index: %d", ex.getMessage(), flowIndex, currentFlow().size(), position);
			IndexOutOfBoundsException boom = new IndexOutOfBoundsException(message);
			App.logError(TAG, boom);
			Toast.makeText(context, R.string.dialog_error_try_newdoc, Toast.LENGTH_LONG).show();
		}
		return data;
	}

	public LiveData<List<PageData>> getPagesLiveData() {
		// Flow 1 with no pages shows flow 0's pages instead; the store at flowIndex is used in
		// every other case.
		PageStore rep = (flowIndex == 1) && currentFlow().getPages().isEmpty() ? flowManager.getPageStore(0) : currentFlow();
		return rep.getPagesLiveData();
	}

	private PageStore currentFlow() {
		return flowManager.getPageStore(flowIndex);
	}

	public int getPageCount() {
		return currentFlow().size();
	}

	public List<PageData> getPageList() {
		return currentFlow().getPagesLiveData().getValue();
	}

	public int getFlowCount() {
		// The count is whatever refreshAll reports, so asking for it also refreshes every flow.
		return flowManager.refreshAll();
	}

	public void setFlowIndex(int index) {
		this.flowIndex = index;
	}

	public void deletePage(int pageNumber) {
        currentFlow().deletePage(pageNumber);
	}

	public void rotatePage(int page, int angle) {
		PageData pageToRotate = getPageAt(page);
		if (pageToRotate == null) {
			return;
		}
		// The angle is added without wrapping, so 270 plus 90 stores 360.
		pageToRotate.setRotation(pageToRotate.getRotation() + angle);
		// The page was changed in place, so observers hear of it only through this refresh.
		currentFlow().refreshLiveData();
	}


	public void commit() {
		currentFlow().refreshLiveData();
	}

	public void setPageFormat(int formatId, int position, boolean applyToAll) {
		this.flowManager.setPageFormat(formatId, position, applyToAll);
	}

}
