/*
 * Connects PhotosActivity's view fields and its import click handler to the inflated layout, and
 * later detaches them. The constructor looks each view up by id, failing if a view is absent or of
 * the wrong type, and routes clicks on the import bar to importItems. unbind may run only once and
 * clears every reference the constructor set.
 */
package com.dratavo.norvezo.activity.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;

public class PhotosActivity_ViewBinding implements Unbinder {
  private PhotosActivity target;

  private View importItemsView;

  public PhotosActivity_ViewBinding(final PhotosActivity target, View source) {
    this.target = target;

    target.vgContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'vgContentView'", ViewGroup.class);
    target.tvItemsNum = Utils.findRequiredViewAsType(source, R.id.tvItemsNum, "field 'tvItemsNum'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.importItems, "field 'llImportItems' and method 'importItems'");
    target.llImportItems = Utils.castView(view, R.id.importItems, "field 'llImportItems'", LinearLayout.class);
    importItemsView = view;
    // The debouncing listener ignores repeat clicks that arrive before the next frame, so a quick
    // double tap calls importItems once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.importItems();
      }
    });
  }

  @Override
  public void unbind() {
    PhotosActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vgContentView = null;
    target.tvItemsNum = null;
    target.llImportItems = null;

    importItemsView.setOnClickListener(null);
    importItemsView = null;
  }
}
