/*
 * Shows a three-column grid that holds either the albums or the images of one album, and forwards
 * selection changes to the host. openedBucketId holds the level the fragment is on: onBucketClick
 * sets it, and closeBucket (the back press) clears it. The host calls loadMedia, which asks
 * MediaLoader for buckets or for one bucket's images, and the result arrives in onMediaLoaded. The
 * loader is attached in onCreateView and detached in onDestroyView.
 */
package com.dratavo.norvezo.activity.photos.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.photos.PhotosActivity;

import java.util.List;

import media.MediaItem;
import media.MediaLoader;

/**
 * The gallery: first the albums (buckets), then the images of the album tapped, where images are
 * selected. Back inside an album returns to the albums and keeps the selection.
 */
public class GalleryFragment extends Fragment implements GalleryAdapter.SelectionListener, MediaLoader.Listener {

    /**
     * Told by the fragment about the selection; the host activity implements it.
     */
    public interface GalleryFragmentListener {
        void onMaxSelectionReached();

        void onSelectedCountChanged(int count);
    }

    /**
     * These are the view types passed to adapter.setItems, which say whether the items are albums
     * or images.
     */
    private static final int BUCKETS = 0;
    private static final int MEDIA = 1;

    View mEmptyView;
    RecyclerView rvItems;

    private final GalleryAdapter adapter = new GalleryAdapter();
    private final MediaLoader mediaLoader = new MediaLoader();
    private GalleryFragmentListener listener;
    private Unbinder unbinder;
    /**
     * 0 while the album list shows.
     */
    private long openedBucketId = 0;

    /**
     * It starts disabled, so back goes to the host while the albums show; onBucketClick enables
     * it.
     */
    private final OnBackPressedCallback closeBucketCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            closeBucket();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null and selection events
        // are dropped.
        if (context instanceof GalleryFragmentListener) {
            listener = (GalleryFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);
        rvItems.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter.setListener(this);
        rvItems.setAdapter(adapter);
        mediaLoader.attach(requireActivity(), this);
        // It is registered with this fragment as its lifecycle owner, so the dispatcher removes it
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, closeBucketCallback);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the attach in onCreateView, so a recreated view attaches the loader
        // again.
        mediaLoader.detach();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks from reaching a host the fragment has left.
        listener = null;
    }

    public void setMaxSelection(int maxSelection) {
        adapter.setMaxSelection(maxSelection);
    }

    public void setMediaTypeFilter(String[] mimeTypes) {
        mediaLoader.setMimeTypes(mimeTypes);
    }

    /**
     * Loads the albums, or the images of the opened album.
     */
    public void loadMedia() {
        if (isBucketOpened()) {
            mediaLoader.loadBucket(openedBucketId);
        } else {
            mediaLoader.loadBuckets();
        }
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    /**
     * The selected images in the order they were tapped.
     */
    public List<Uri> getSelectedUris() {
        return adapter.getSelectedUris();
    }

    public boolean isBucketOpened() {
        return openedBucketId != 0;
    }

    private void closeBucket() {
        // The id is cleared before loadMedia so that it loads the albums, and the callback is
        // disabled so the next back press goes to the host.
        openedBucketId = 0;
        closeBucketCallback.setEnabled(false);
        loadMedia();
        updateToolbar();
    }

    private void updateToolbar() {
        if (getActivity() instanceof PhotosActivity) {
            ((PhotosActivity) getActivity()).setupToolbar();
        }
    }

    @Override
    public void onMediaLoaded(List<? extends MediaItem> data) {
        // The view type follows the state when the data arrives; onBucketClick sets the id before
        // loading, so that album's images show as MEDIA.
        adapter.setItems(isBucketOpened() ? MEDIA : BUCKETS, data);
        mEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // GalleryAdapter.SelectionListener

    @Override
    public void onSelectionCountChanged(int count) {
        if (listener != null) {
            listener.onSelectedCountChanged(count);
        }
    }

    @Override
    public void onMaxSelectionReached() {
        if (listener != null) {
            listener.onMaxSelectionReached();
        }
    }

    @Override
    public void onBucketClick(long bucketId, String bucketName) {
        // The id is set before loadMedia, so loadMedia takes the loadBucket path.
        openedBucketId = bucketId;
        closeBucketCallback.setEnabled(true);
        loadMedia();
        // Only a PhotosActivity host is told to rebuild its toolbar for the new level.
        updateToolbar();
    }
}
