/*
 * Looks up the TextView with id tvFormat in a given view and stores it in a
 * FormatAdapter$ViewHolder; unbind clears that field and may run only once.
 */
package com.dratavo.norvezo.activity.page.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dratavo.norvezo.R;

import butterknife.internal.Utils;

public class FormatAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FormatAdapter$ViewHolder target;

  public FormatAdapter$ViewHolder_ViewBinding(FormatAdapter$ViewHolder target, View source) {
    this.target = target;
    // Butterknife throws if source has no view with this id or it is not a TextView.
    target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tvFormat, "field 'tvFormat'", TextView.class);
  }

  @Override
  public void unbind() {
    FormatAdapter$ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above.
    this.target = null;
    target.tvFormat = null;
  }
}
