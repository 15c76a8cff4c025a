/*
 * Zero-argument function that returns the TextView given at construction on every call; it is the
 * starting view for execute.
 */
package app.text.links;

import android.widget.TextView;

import java.io.Serializable;

import scala.runtime.AbstractFunction0;

public final class ViewSupplier extends AbstractFunction0<TextView> implements Serializable {
   private final TextView view;

   public ViewSupplier(TextView view) {
      this.view = view;
   }

   @Override
   public final TextView apply() {
      return this.view;
   }
}
