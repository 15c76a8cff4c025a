/*
 * Fills and clears the view fields of a ViewHolder. The constructor looks up each of the five
 * views by id in the source view, checks its type and assigns it. unbind nulls every field and
 * drops its reference to the holder, so a second unbind throws instead of running again.
 */
package com.dratavo.norvezo.activity.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.ocr.GraphicOverlay;

public class ViewHolder_ViewBinding implements Unbinder {
  private ViewHolder target;

  public ViewHolder_ViewBinding(ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field from the description
    // string when the id is absent or the view has another type.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.graphicOverlay = Utils.findRequiredViewAsType(source, R.id.graphic_overlay, "field 'graphicOverlay'", GraphicOverlay.class);
    target.signsContainer = Utils.findRequiredViewAsType(source, R.id.signViewsContainer, "field 'signsContainer'", FrameLayout.class);
    target.addNewLayout = Utils.findRequiredViewAsType(source, R.id.add_new_layout, "field 'addNewLayout'", LinearLayoutCompat.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even this call leaves the binding
    // marked as cleared.
    this.target = null;

    target.image = null;
    target.graphicOverlay = null;
    target.signsContainer = null;
    target.addNewLayout = null;
    target.rootView = null;
  }
}
