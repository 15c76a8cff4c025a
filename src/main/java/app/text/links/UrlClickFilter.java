/*
 * Click predicate for one URL that returns true when any of the host's click resolvers handles the
 * clicked view and URL; FilteredClickSpan then skips the URL's own action.
 */
package app.text.links;

import android.view.View;

import java.io.Serializable;

import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class UrlClickFilter extends AbstractFunction1 implements Serializable {
   private final UrlSpanReplacer replacer;
   public final String url;

   public UrlClickFilter(UrlSpanReplacer replacer, String url) {
      replacer.getClass();
      this.replacer = replacer;
      this.url = url;
   }

   public final boolean matches(View view) {
      // find stops at the first resolver that returns true, so later resolvers are not asked.
      return this.replacer.getHost().getConfigs().find(new ViewUrlMatcher(this, view)).isDefined();
   }

   @Override
   public final Object apply(Object value) {
      return BoxesRunTime.boxToBoolean(this.matches((View) value));
   }
}
