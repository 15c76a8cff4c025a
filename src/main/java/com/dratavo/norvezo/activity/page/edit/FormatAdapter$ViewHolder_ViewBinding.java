package com.dratavo.norvezo.activity.page.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dratavo.norvezo.R;

import butterknife.internal.Utils;

/**
 * Butter Knife Unbinder for FormatAdapter$ViewHolder; the constructor takes the holder and the
 * view holding R.id.tvFormat.
 */
public class FormatAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FormatAdapter$ViewHolder_ViewBinding(FormatAdapter$ViewHolder target, View source) {
    TextView tvFormat = Utils.findRequiredViewAsType(source, R.id.tvFormat, "field 'tvFormat'", TextView.class);
    // The holder has no field to receive the view, so binding always fails here.
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
