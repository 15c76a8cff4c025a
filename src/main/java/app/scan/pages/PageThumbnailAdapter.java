/*
 * Binds each page to a card whose image is sized to fit the page format within fixed dimension
 * bounds. After the page's signatures load asynchronously, a Glide request runs the filter,
 * optional clean-up, perspective crop, rotation and optional signature stamping in that order and
 * reports the outcome to loadListener. When OCR state exists for the position, its text blocks are
 * drawn on the card's overlay; otherwise the overlay is cleared and hidden.
 */
package app.scan.pages;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.ViewHolder;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.GlideException;
import org.opencv.core.Point;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import model.PageData;
import app.norvezo.ui.OcrResultContainer;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import app.settings.PageSize;
import com.bumptech.glide.request.target.Target;
import app.transform.AddSignaturesTransform;
import app.transform.CleanUpTransform;
import app.transform.FilterTransform;
import app.transform.PerspectiveCropTransform;
import app.transform.RotateTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageThumbnailAdapter extends BasePageAdapter<ViewHolder> {

	/**
	 * Per-page clean-up setting that replaces page.isCleanedUp for any page it contains.
	 */
	private Map<PageData, Boolean> flagOverrides;

	public PageThumbnailAdapter(List<PageData> pages) {
		super(pages);
	}

	public PageThumbnailAdapter(List<PageData> pages, Map<PageData, Integer> filterOverrides) {
		super(pages, filterOverrides);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final PageData page = pages.get(position);
		final ImageView pageView = holder.image;
		View root = (View) pageView.getParent();
		Point sizeDst = PageSize.helper.findById(page.getPageFormat())
				.fitToBounds(page.getRotation(),
						(int)pageView.getContext().getResources().getDimension(R.dimen.page_size_h),
						(int)pageView.getContext().getResources().getDimension(R.dimen.page_size_w));
		int w = (int) sizeDst.x;
		int h = (int) sizeDst.y;

		// The fitted size is set before the image loads, so the card takes its final shape while
		// the bitmap is still loading.
		pageView.getLayoutParams().width = w;
		pageView.getLayoutParams().height = h;

		// The preview load starts only once signatures arrive; if that fails, the error is logged
		// and no image is requested.
		AddSignaturesTransform.companion.loadSignatures(page).subscribe(
				(sig) -> loadPreview(page, pageView, position, sig),
				e -> logSignatureError(e)
		);


		OcrResultContainer pageState = pageStates.get(position);
		if (pageState != null) {
			holder.graphicOverlay.setVisibility(View.VISIBLE);
			holder.graphicOverlay.setOcrBlockClick(ocrBlockClickListener);
			addOcrResults(holder.graphicOverlay, pageState);
			holder.graphicOverlay.setSelecting(selecting);
			holder.graphicOverlay.setStopSelectionListener(stopSelectionListener);
		} else {
			// A recycled holder may still show an earlier page's blocks, so they are cleared
			// before the overlay is hidden.
			holder.graphicOverlay.clearGraphics();
			holder.graphicOverlay.setVisibility(View.GONE);
		}
	}

	private static void logSignatureError(Throwable e) {
		Log.e("getting signatures", String.valueOf(e.getMessage()));
	}

	private void loadPreview(PageData page, ImageView pageView, int position, List signatures) {
		List<Transformation> transformations = new ArrayList<>();
		// An entry in filterOverrides takes precedence over the page's own filter value.
		Transformation filter = new FilterTransform(filterOverrides != null && filterOverrides.containsKey(page) ? filterOverrides.get(page) : page.getFilter());
		transformations.add(filter);

		boolean clean;
		// An entry in flagOverrides takes precedence over the page's own clean-up flag.
		if (flagOverrides != null && flagOverrides.containsKey(page)) {
			clean = flagOverrides.get(page);
		} else {
			clean = page.isCleanedUp;
		}

		if (clean) {
			Transformation cleanUp = new CleanUpTransform(page.id);
			transformations.add(cleanUp);
		}

		// Glide runs transforms in list order, so the crop uses the filtered bitmap and rotation
		// comes after the crop.
		Transformation crop = new PerspectiveCropTransform(page.getCropPoints(), page.getWidth(), page.getHeight());
		transformations.add(crop);

		Transformation rotate = new RotateTransform(page.getRotation());
		transformations.add(rotate);

		// Signatures go last, so they are drawn onto the cropped and rotated image.
		if (!signatures.isEmpty()) {
			Transformation sig = new AddSignaturesTransform(page.id, signatures);
			transformations.add(sig);
		}

		// Each entry must be a BitmapTransformation, or toArray throws ArrayStoreException;
		// skipping the memory cache means every bind reruns the transforms.
		RequestOptions transformationOptions = RequestOptions.skipMemoryCacheOf(true)
				.transform(transformations.toArray(new BitmapTransformation[transformations.size()]));

		Glide.with(pageView.getContext())
				.asBitmap()
				.load(page.getImageSource())
				.apply(transformationOptions)
				.listener(new RequestListener() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
						// Returning false lets Glide carry on with its normal failure and success
						// handling for the view.
						if(loadListener != null)
						    loadListener.onLoadFailed(position, e);
						return false;
					}

					@Override
					public boolean onResourceReady(Object resource, Object model, Target target,
													DataSource dataSource, boolean isFirstResource) {
						if(loadListener != null)
						    loadListener.onLoadReady(position);
						return false;
					}
				})
				.into(pageView);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_card, parent, false);
		return new ViewHolder(v);
	}

	public void setFlagOverrides(Map<PageData, Boolean> flagOverrides) {
		this.flagOverrides = flagOverrides;
	}

}
