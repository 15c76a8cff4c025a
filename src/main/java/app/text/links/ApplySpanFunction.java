/*
 * Fold step that takes the accumulated value and a transformer, and returns the transformer
 * applied to that value.
 */
package app.text.links;

import java.io.Serializable;

import scala.runtime.AbstractFunction2;
import linkify.LinkBuilder;

public final class ApplySpanFunction extends AbstractFunction2<Object, Transformer<Object>, Object> implements Serializable {
   public ApplySpanFunction(SpanTarget<Object, LinkBuilder<Object>> target) {
   }

   @Override
   public final Object apply(Object t, Transformer<Object> u) {
      return u.apply(t);
   }
}
