/*
 * Holds the views of one page item in a RecyclerView: the page image, the graphic overlay drawn
 * over it, the signViewsContainer frame, the add_new_layout and the root layout. The constructor
 * binds every field by id from the item view, so each one is set before the holder is used.
 */
package com.dratavo.norvezo.activity.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.ocr.GraphicOverlay;

public class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.graphic_overlay)
    public GraphicOverlay graphicOverlay;
    @BindView(R.id.signViewsContainer)
    public FrameLayout signsContainer;
    @BindView(R.id.add_new_layout)
    public LinearLayoutCompat addNewLayout;
    @BindView(R.id.rootView)
    public ConstraintLayout rootView;

    public ViewHolder(View itemView) {
        super(itemView);
        // ButterKnife finds ViewHolder_ViewBinding by name, and its constructor assigns each
        // field. It throws if a required view is missing.
        ButterKnife.bind(this, itemView);
    }
}
