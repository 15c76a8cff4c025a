/*
 * Shows each page as a card. Glide loads the preview with the page's filter, crop, format and
 * rotation transforms, and an overlay over the preview holds the page's signatures. The available
 * area is measured from the parent when the first holder is created, then fitted to each page's
 * format on bind. Saved signatures are looked up off the main thread and added to the overlay when
 * the lookup finishes. A touch adds the pending signature and reports it to the signature saver.
 */
package app.signature;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.dao.PageAnnotation;
import model.PageData;
import app.scan.pages.BasePageAdapter;
import app.settings.PageSize;
import app.transform.CleanUpTransform;
import app.transform.FilterTransform;
import app.transform.PerspectiveCropTransform;
import app.transform.PrepareFormatTransform;
import app.transform.RotateTransform;
import app.zoom.MotionListener;
import app.zoom.PageEventListener;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.database.DocumentsDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

public class SignaturePageAdapter extends BasePageAdapter<PageViewHolder> {

    /**
     * Called for each signature placed by touch, with no null check, so setSignatureSaver must run
     * before a signature can be placed.
     */
    private PageEventListener signatureSaver;
    /**
     * Becomes true in the first onCreateViewHolder, so the page area is measured only once and
     * later changes in the parent's size are not picked up.
     */
    private boolean sizeReady = false;

    /**
     * The page area is 80 percent of the parent's width and its full height; a 1000 by 1600 parent
     * gives 800 by 1600 and a pageRatio of 0.5. Before the first holder they stay 0, 0 and 1.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    private float pageRatio = 1;

    public SignaturePageAdapter(List<PageData> pages) {
        super(pages);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(PageViewHolder holder, int position) {
        PageData data = pages.get(position);
        ImageView imageView = holder.getPageLayout().getPreview();
        // Fits the page into the measured area for its format and rotation; target.x and target.y
        // are the width and height shared by the page, overlay and preview.
        PageSize pageSize = PageSize.helper.findById(data.getPageFormat());
        final Point target = pageSize.fitToBounds(data.getRotation(), pageHeight, pageWidth);

        // The listener captures this bind's position, target and page, but reads signatureToPlace
        // at the time of each touch, not when it is bound.
        holder.getPageLayout().setupPage(signatureSaver, position, new MotionListener() {
            @Override
            public void onMotion(MotionEvent event, boolean forceMotion) {
                // A touch places a signature only when signatureToPlace is set. A null view means the
                // point fell outside the signature, and then nothing is selected or saved.
                if (signatureToPlace != null) {
                    // Null data makes this a new placement, so no saved state is applied to the
                    // view.
                    SignatureView signatureView = addSignatureView(holder, position, target, data.id, event.getX(), event.getY(), signatureToPlace, null, forceMotion);
                    if (signatureView != null) {
                        signatureView.setIsSelected(true);
                        signatureSaver.onSignaturePlaced(position, signatureView.getSignatureData());
                    }
                }
            }
        });

        View imageLayout = (View) imageView.getParent();

        // The item fills the list while the page layout sits centered at the fitted size, so the
        // page keeps its format's proportions inside the available area.
        holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) target.x, (int) target.y);
        layoutParams.gravity = Gravity.CENTER;
        holder.getPageLayout().setLayoutParams(layoutParams);

        // The overlay and the preview get the same size as the page layout, so an overlay pixel
        // position maps onto the same point of the preview.
        holder.getPageLayout().getOverlayView().getLayoutParams().width = (int) target.x;
        holder.getPageLayout().getOverlayView().getLayoutParams().height = (int) target.y;

        ((FrameLayout.LayoutParams) holder.getPageLayout().getOverlayView().getLayoutParams()).gravity = Gravity.CENTER;

        holder.getPageLayout().getPreview().getLayoutParams().width = (int) target.x;
        holder.getPageLayout().getPreview().getLayoutParams().height = (int) target.y;
        // FIT_XY stretches the bitmap to fill that size exactly, without letterboxing.
        holder.getPageLayout().getPreview().setScaleType(ImageView.ScaleType.FIT_XY);

        // Posted so the overlay asks for layout again after the size changes above.
        imageView.post(() -> refreshOverlay(holder));

        // Transforms are passed in list order, with rotation last; clean-up is added only when
        // data.isCleanedUp is set.
        List<BitmapTransformation> transforms = new ArrayList<>();
        transforms.add(new FilterTransform(data.getFilter()));
        if (data.isCleanedUp) {
            transforms.add(new CleanUpTransform(data.id));
        }
        transforms.add(new PerspectiveCropTransform(data.getCropPoints(), data.getWidth(), data.getHeight()));
        transforms.add(new PrepareFormatTransform(data.getPageFormat()));
        transforms.add(new RotateTransform(data.getRotation()));

        // Skipping the memory cache makes Glide run the transforms again on each bind, instead of
        // handing back a bitmap already held in memory.
        RequestOptions options = RequestOptions.skipMemoryCacheOf(true)
                .transform(transforms.toArray(new BitmapTransformation[transforms.size()]));

        Glide.with(imageView.getContext())
                .asBitmap()
                .load(data.getImageSource())
                .apply(options)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(position, e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadReady(position);
                        }
                        return false;
                    }
                })
                .into(imageView);

        // Each saved signature's annotation is looked up on the database scheduler, the results
        // are gathered into one list and shown on the main thread. Any error is only logged, and
        // showSignatures is then not called. A lookup for the holder's earlier page is dropped.
        if (holder.signatureLoad != null) holder.signatureLoad.dispose();
        // Each element of data.signatures becomes one SignatureContainer. toList emits one list
        // after every lookup is done, and an empty signatures list gives an empty list, which
        // still clears the overlay.
        holder.signatureLoad = Observable.just(data.signatures)
                .flatMapIterable(SignaturePageAdapter::toIterable)
                .flatMap(SignaturePageAdapter::loadSignature)
                .toList()
                .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(signatureContainers -> showSignatures(holder, position, target, data, signatureContainers), SignaturePageAdapter::logSignatureError);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_page_card_sign, parent, false);
        // Measured here because the parent has been laid out by the time holders are created;
        // before layout its width and height read as 0.
        if (!sizeReady) {
            pageWidth = (int) (parent.getWidth() * 0.80f);
            pageHeight = parent.getHeight();
            pageRatio = (float) pageWidth / pageHeight;
            sizeReady = true;
        }
        return new PageViewHolder(itemView);
    }

    private void showSignatures(PageViewHolder holder, int position, Point target, PageData data, List<SignatureContainer> signatureContainers) {
        // Old signature views are removed at once, so a rebound holder never shows another page's
        // signatures. The new ones are added in a posted task, which runs after messages already
        // queued, such as the overlay relayout posted in onBindViewHolder.
        holder.getPageLayout().getOverlayView().removeAllViews();
        holder.getPageLayout().getOverlayView().post(() -> {
            addSignatureViews(signatureContainers, holder, position, target, data);
        });
    }

    private void addSignatureViews(List<SignatureContainer> signatureContainers, PageViewHolder holder, int position, Point target, PageData data) {
        for (SignatureContainer signatureContainer : signatureContainers) {
            PageAnnotation signatureItem = signatureContainer.component1();
            SignatureData signatureData = signatureContainer.component2();
            // Saved positions are scaled by the overlay size. For example, an x ratio of 0.25 on an 800
            // px wide overlay gives x = 200.
            addSignatureView(
                    holder,
                    position,
                    target,
                    data.id,
                    signatureData.getXRatio() * holder.getPageLayout().getOverlayView().getWidth(),
                    signatureData.getYRatio() * holder.getPageLayout().getOverlayView().getHeight(),
                    signatureItem,
                    signatureData,
                    true
            );
        }
    }

    /**
     * Runs on the subscribing thread, here the database executor, and blocks it until the
     * annotation is read. A failing lookup, or a null annotation rejected by SignatureContainer,
     * ends the chain in logSignatureError.
     */
    private static ObservableSource<SignatureContainer> loadSignature(SignatureData dataItem) {
        PageAnnotation signature = DocumentsDatabase.Companion.getInstance()
                .getDocumentDao()
                .getPageAnnotation(dataItem.getSignatureId())
                .blockingGet();
        return Observable.just(new SignatureContainer(signature, dataItem));
    }

    /**
     * Returns the list unchanged so that flatMapIterable can emit its elements one by one.
     */
    private static Iterable<SignatureData> toIterable(List<SignatureData> list) {
        return list;
    }

    /**
     * String.valueOf turns a null message into the text null rather than failing.
     */
    private static void logSignatureError(Throwable throwable) {
        Log.e("showing signatures", String.valueOf(throwable.getMessage()));
    }

    /**
     * Refresh overlay views.
     *
     * @param holder PageViewHolder
     */
    private static void refreshOverlay(PageViewHolder holder) {
        holder.getPageLayout().getOverlayView().requestLayout();
    }

    /**
     * Add and initialise SignatureView
     *
     * @param holder    PageViewHolder
     * @param position  page index
     * @param target    target page size
     * @param pageId    id of the page
     * @param x         X coord of view
     * @param y         Y coord of view
     * @param signature signature to place
     * @param data      saved signature data, if present
     * @return the view, or null if it was not placed
     */
    private SignatureView addSignatureView(PageViewHolder holder,
                                           int position,
                                           Point target,
                                           int pageId,
                                           float x,
                                           float y,
                                           PageAnnotation signature,
                                           SignatureData data,
                                           boolean forceMotionEvent) {
        // Creates the view with a fresh id and records that id under the page position. The view
        // is then added to the overlay at the page size and given the annotation's rect size and
        // the overlay size. It is kept only if the point lies inside it.
        final SignatureView signatureView = new SignatureView(holder.itemView.getContext());
        int id = View.generateViewId();
        // highlightIndices keeps one list of view ids for each page position; the list is created
        // on first use and put back after the new id is added.
        List<Integer> idsList = highlightIndices.get(position);
        if (idsList == null) {
            idsList = new ArrayList<>();
        }
        idsList.add(id);
        highlightIndices.put(position, idsList);
        signatureView.setId(id);
        signatureView.setLayoutParams(new ViewGroup.LayoutParams((int) target.x, (int) target.y));
        holder.getPageLayout().getOverlayView().addView(signatureView);
        signatureView.setSignature(signature,
                signature.getRect().width(),
                signature.getRect().height(),
                (int) target.x, (int) target.y, pageId, position, data,
                holder.getPageLayout().getOverlayView().getWidth(),
                holder.getPageLayout().getOverlayView().getHeight());
        // When the point is outside, the view is taken back out of the overlay and null is
        // returned, so callers must check for null.
        if (!signatureView.isInside(x, y)) {
            holder.getPageLayout().getOverlayView().removeView(signatureView);
            return null;
        }
        // forceMotionEvent is passed through unchanged: true for saved signatures, and for touches
        // whatever the motion listener received.
        signatureView.moveTo(x, y, forceMotionEvent);
        signatureView.updateSignatureKey();
        signatureView.setMoveListener(selectionStateListener);

        // Saved data is applied after moveTo, together with the overlay size; new placements skip
        // this step.
        if (data != null) {
            signatureView.applyData(data, holder.getPageLayout().getOverlayView().getWidth(), holder.getPageLayout().getOverlayView().getHeight());
        }

        signatureView.setSignatureSelectedListener(actionListener);
        signatureView.setEditDeleteListener(editDeleteListener);
        return signatureView;
    }

    public void setSignatureSaver(PageEventListener signatureSaver) {
        this.signatureSaver = signatureSaver;
    }
}
