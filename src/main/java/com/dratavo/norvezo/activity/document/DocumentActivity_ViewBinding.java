/*
 * Binds DocumentActivity's two annotated fields by looking up the required page grid and content
 * layout by id in the given source view. unbind clears both fields and drops the target, so a
 * second unbind throws IllegalStateException.
 */
package com.dratavo.norvezo.activity.document;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;

public class DocumentActivity_ViewBinding implements Unbinder {
  private DocumentActivity target;

  public DocumentActivity_ViewBinding(DocumentActivity target, View source) {
    this.target = target;

    target.rvPages = Utils.findRequiredViewAsType(source, R.id.pages, "field 'rvPages'", RecyclerView.class);
    target.clContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'clContent'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    DocumentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPages = null;
    target.clContent = null;
  }
}
