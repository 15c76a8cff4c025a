/*
 * Called once for each URLSpan in the original text. It swaps that span in the spannable for a
 * FilteredClickSpan with the same range and flags, so the resolvers are asked before the URL's own
 * click action runs.
 */
package app.text.links;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.io.Serializable;

import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class UrlSpanReplacer extends AbstractFunction1 implements Serializable {
   private final LinkifyHost host;
   private final Spanned text;
   private final Spannable spannable;

   public UrlSpanReplacer(LinkifyHost host, Spanned text, Spannable spannable) {
      host.getClass();
      this.host = host;
      this.text = text;
      this.spannable = spannable;
   }

   public final void replaceUrlSpan(URLSpan span) {
      String url = span.getURL();
      FilteredClickSpan filteredSpan = new FilteredClickSpan(span, new UrlClickFilter(this, url));
      // Range and flags are read from the original text, where the span is attached, and not from
      // the spannable being edited.
      int start = this.text.getSpanStart(span);
      int end = this.text.getSpanEnd(span);
      int flags = this.text.getSpanFlags(span);
      this.spannable.removeSpan(span);
      this.spannable.setSpan(filteredSpan, start, end, flags);
   }

   @Override
   public final Object apply(Object value) {
      this.replaceUrlSpan((URLSpan) value);
      return BoxedUnit.UNIT;
   }

   public LinkifyHost getHost() {
      return this.host;
   }
}
