/*
 * Predicate over click resolvers, bound to one clicked view and the URL of its span. It asks a
 * resolver whether it handles that pair and boxes the answer, so Scala's find can use it as a
 * function.
 */
package app.text.links;

import android.view.View;

import java.io.Serializable;

import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;
import linkify.OnClickResolver;

public final class ViewUrlMatcher extends AbstractFunction1 implements Serializable {
   private final UrlClickFilter filter;
   private final View view;

   public ViewUrlMatcher(UrlClickFilter filter, View view) {
      filter.getClass();
      this.filter = filter;
      this.view = view;
   }

   public final boolean matches(OnClickResolver onClickResolver) {
      return onClickResolver.resolve(this.view, this.filter.url);
   }

   @Override
   public final Object apply(Object value) {
      return BoxesRunTime.boxToBoolean(this.matches((OnClickResolver) value));
   }
}
