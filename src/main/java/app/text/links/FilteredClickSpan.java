package app.text.links;

import android.text.style.ClickableSpan;
import android.view.View;

import scala.runtime.BoxesRunTime;
import scala.Function1;

public final class FilteredClickSpan extends ClickableSpan {
   private final ClickableSpan span;
   private final Function1<View, Object> filter;

   public FilteredClickSpan(ClickableSpan span, Function1<View, Object> filter) {
      this.span = span;
      // The filter receives the clicked view, and its result decides whether the wrapped span
      // still runs.
      this.filter = filter;
   }

   @Override
   public void onClick(View widget) {
      // The wrapped span only runs when the filter did not handle the click.
      if (!BoxesRunTime.unboxToBoolean(this.filter.apply(widget))) {
         this.span.onClick(widget);
      }

   }
}
