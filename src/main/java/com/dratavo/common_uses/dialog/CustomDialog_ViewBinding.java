/*
 * Binds CustomDialog's annotated fields to views in the inflated layout and wires click listeners
 * to its handler methods; unbind reverses all of this. The title, message and both buttons are
 * required, and a missing one makes lookup fail. The text field and the close cross are optional
 * and stay null when the layout lacks them.
 */
package com.dratavo.common_uses.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratavo.norvezo.R;

public class CustomDialog_ViewBinding implements Unbinder {
  private CustomDialog target;

  private View negativeButtonView;

  private View positiveButtonView;

  private View crossView;

  public CustomDialog_ViewBinding(final CustomDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.negativeButton, "field 'negativeButton' and method 'onClickNegative'");
    target.negativeButton = Utils.castView(view, R.id.negativeButton, "field 'negativeButton'", TextView.class);
    negativeButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNegative();
      }
    });
    view = Utils.findRequiredView(source, R.id.positiveButton, "field 'positiveButton' and method 'onClickPositive'");
    target.positiveButton = Utils.castView(view, R.id.positiveButton, "field 'positiveButton'", TextView.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPositive();
      }
    });
    target.etText = Utils.findOptionalViewAsType(source, R.id.etText, "field 'etText'", EditText.class);
    view = source.findViewById(R.id.cross);
    target.closeCross = view;
    // Only an existing cross gets a listener and is remembered, which is why unbind checks
    // crossView for null.
    if (view != null) {
      crossView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickCross();
        }
      });
    }
  }

  @Override
  public void unbind() {
    CustomDialog target = this.target;
    // A second unbind call fails here because target is cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.negativeButton = null;
    target.positiveButton = null;
    target.etText = null;
    target.closeCross = null;

    // Clearing the listeners stops the views from holding the anonymous listeners, which reference
    // the dialog.
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    if (crossView != null) {
      crossView.setOnClickListener(null);
      crossView = null;
    }
  }
}
