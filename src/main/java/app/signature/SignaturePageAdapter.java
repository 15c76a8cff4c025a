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

import f1.q_2;

import o9.Observable;
import o9.m_2;

import q9.AndroidSchedulers;

import rd.d_2;

import w1.RequestListener;
import w1.RequestOptions;

import x1.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pages with their saved signatures and lets a touch place a new one. The page area is
 * measured once, from the first parent, and reused for every page.
 */
public class SignaturePageAdapter extends BasePageAdapter<PageViewHolder> {

    private PageEventListener signatureSaver;
    private boolean sizeReady = false;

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
        // Fits the page into the measured area for its format and rotation; target.a and target.b
        // are the width and height shared by the page, overlay and preview.
        PageSize pageSize = PageSize.helper.b(data.k());
        final d_2 target = pageSize.fitToBounds(data.m(), pageHeight, pageWidth);

        holder.getPageLayout().setupPage(signatureSaver, position, new MotionListener() {
            @Override
            public void onMotion(MotionEvent event, boolean forceMotion) {
                // A touch places a signature only when ocrOptions is set. A null view means the
                // point fell outside the signature, and then nothing is selected or saved.
                if (ocrOptions != null) {
                    SignatureView signatureView = addSignatureView(holder, position, target, data.m, event.getX(), event.getY(), ocrOptions, null, forceMotion);
                    if (signatureView != null) {
                        signatureView.setIsSelected(true);
                        signatureSaver.onPageLoaded(position, signatureView.getSignatureData());
                    }
                }
            }
        });

        View imageLayout = (View) imageView.getParent();

        holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) target.a, (int) target.b);
        layoutParams.gravity = Gravity.CENTER;
        holder.getPageLayout().setLayoutParams(layoutParams);

        holder.getPageLayout().getOverlay_2().getLayoutParams().width = (int) target.a;
        holder.getPageLayout().getOverlay_2().getLayoutParams().height = (int) target.b;

        ((FrameLayout.LayoutParams) holder.getPageLayout().getOverlay_2().getLayoutParams()).gravity = Gravity.CENTER;

        holder.getPageLayout().getPreview().getLayoutParams().width = (int) target.a;
        holder.getPageLayout().getPreview().getLayoutParams().height = (int) target.b;
        // FIT_XY stretches the image to exactly the fitted size, the same size as the overlay.
        holder.getPageLayout().getPreview().setScaleType(ImageView.ScaleType.FIT_XY);

        // Posted so the overlay refreshes after the new sizes have been laid out.
        imageView.post(() -> refreshOverlay(holder));

        // Transforms are passed in list order, with rotation last; clean-up is added only when
        // data.z is set.
        List<n1.e_2> transforms = new ArrayList<>();
        transforms.add(new FilterTransform(data.i()));
        if (data.z) {
            transforms.add(new CleanUpTransform(data.m));
        }
        transforms.add(new PerspectiveCropTransform(data.b(), data.f(), data.d()));
        transforms.add(new PrepareFormatTransform(data.k()));
        transforms.add(new RotateTransform(data.m()));

        RequestOptions options = RequestOptions.p0(true)
                .j0(transforms.toArray(new n1.e_2[transforms.size()]));

        z0.c_2.t(imageView.getContext())
                .d()
                .D0(data.o())
                .a(options)
                .B0(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(q_2 e, Object model, i_2 target, boolean isFirstResource) {
                        // Only reports to loadListener, and only when one is set.
                        if (loadListener != null) {
                            loadListener.onLoadFailed(position, e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, i_2 target, c1.a_2 dataSource, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadReady(position);
                        }
                        return false;
                    }
                })
                .y0(imageView);

        // Each saved signature's annotation is looked up on the database scheduler, the results
        // are gathered into one list and shown on the main thread. Any error is only logged, and
        // showSignatures is then not called.
        Observable.A(data.A)
                .v(SignaturePageAdapter::toIterable)
                .p(SignaturePageAdapter::loadSignature)
                .M()
                .u(DocumentsDatabase.o.a())
                .q(AndroidSchedulers.a())
                .s(signatureContainers -> showSignatures(holder, position, target, data, signatureContainers), SignaturePageAdapter::logSignatureError);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_page_card_sign, parent, false);
        // Measured only once, from the first parent. For example, a 1000x1600 parent gives
        // pageWidth 800, pageHeight 1600 and pageRatio 0.5. Later size changes of the parent are
        // not picked up.
        if (!sizeReady) {
            pageWidth = (int) (parent.getWidth() * 0.80f);
            pageHeight = parent.getHeight();
            pageRatio = (float) pageWidth / pageHeight;
            sizeReady = true;
        }
        return new PageViewHolder(itemView);
    }

    private void showSignatures(PageViewHolder holder, int position, d_2 target, PageData data, List<SignatureContainer> signatureContainers) {
        // Clears views from an earlier bind of this holder so a rebind does not stack duplicates.
        // The new views are added in a post because their positions scale with the overlay's
        // laid-out size.
        holder.getPageLayout().getOverlay_2().removeAllViews();
        holder.getPageLayout().getOverlay_2().post(() -> {
            addSignatureViews(signatureContainers, holder, position, target, data);
        });
    }

    private void addSignatureViews(List<SignatureContainer> signatureContainers, PageViewHolder holder, int position, d_2 target, PageData data) {
        for (SignatureContainer signatureContainer : signatureContainers) {
            PageAnnotation signatureItem = signatureContainer.component1();
            SignatureData signatureData = signatureContainer.component2();
            // Saved positions are scaled by the overlay size. For example, b() of 0.25 on an 800
            // px wide overlay gives x = 200.
            addSignatureView(
                    holder,
                    position,
                    target,
                    data.m,
                    signatureData.b() * holder.getPageLayout().getOverlay_2().getWidth(),
                    signatureData.c() * holder.getPageLayout().getOverlay_2().getHeight(),
                    signatureItem,
                    signatureData,
                    true
            );
        }
    }

    /**
     * Blocking database read; it runs on the scheduler the chain subscribes on, not on the main
     * thread.
     */
    private static m_2<SignatureContainer> loadSignature(SignatureData dataItem) {
        PageAnnotation signature = DocumentsDatabase.o.b()
                .getDocumentDao()
                .k(dataItem.m())
                .c();
        return Observable.A(new SignatureContainer(signature, dataItem));
    }

    /**
     * Lets the list be flattened into its items.
     */
    private static Iterable<SignatureData> toIterable(List<SignatureData> list) {
        return list;
    }

    private static void logSignatureError(Throwable throwable) {
        // String.valueOf turns a null message into "null", since Log rejects a null message.
        Log.e("showing signatures", String.valueOf(throwable.getMessage()));
    }

    /**
     * Refresh overlay views.
     *
     * @param holder PageViewHolder
     */
    private static void refreshOverlay(PageViewHolder holder) {
        holder.getPageLayout().getOverlay_2().b();
    }

    /**
     * Add and initialise SignatureView
     *
     * @param holder    PageViewHolder
     * @param position  page index
     * @param target    target page size
     * @param rotation  page rotation
     * @param x         X coord of view
     * @param y         Y coord of view
     * @param signature signature to place
     * @param data      saved signature data, if present
     * @return the view, or null if it was not placed
     */
    private SignatureView addSignatureView(PageViewHolder holder,
                                           int position,
                                           d_2 target,
                                           int rotation,
                                           float x,
                                           float y,
                                           PageAnnotation signature,
                                           SignatureData data,
                                           boolean forceMotionEvent) {
        // Each view covers the whole page and gets a fresh id, which is recorded in
        // highlightIndices under the page position.
        final SignatureView signatureView = new SignatureView(holder.itemView.getContext());
        int id = View.generateViewId();
        List<Integer> idsList = highlightIndices.get(position);
        if (idsList == null) {
            idsList = new ArrayList<>();
        }
        idsList.add(id);
        highlightIndices.put(position, idsList);
        signatureView.setId(id);
        signatureView.setLayoutParams(new ViewGroup.LayoutParams((int) target.a, (int) target.b));
        holder.getPageLayout().getOverlay_2().addView(signatureView);
        signatureView.setSignature(signature,
                signature.getRect().width(),
                signature.getRect().height(),
                (int) target.a, (int) target.b, rotation, position, data,
                holder.getPageLayout().getOverlay_2().getWidth(),
                holder.getPageLayout().getOverlay_2().getHeight());
        // If the point lies outside the placed signature, the view is removed again and the caller
        // gets null.
        if (!signatureView.isInside(x, y)) {
            holder.getPageLayout().getOverlay_2().removeView(signatureView);
            return null;
        }
        signatureView.moveTo(x, y, forceMotionEvent);
        signatureView.updateDataKey();
        signatureView.setMoveListener(selectionStateListener);

        // Saved data, when given, is applied last, after the move to x, y.
        if (data != null) {
            signatureView.applyData(data, holder.getPageLayout().getOverlay_2().getWidth(), holder.getPageLayout().getOverlay_2().getHeight());
        }

        signatureView.setSignatureSelectedListener(signatureSelectedListener);
        signatureView.setEditDeleteListener(editDeleteListener);
        return signatureView;
    }

    public void setSignatureSaver(PageEventListener signatureSaver) {
        this.signatureSaver = signatureSaver;
    }
}
