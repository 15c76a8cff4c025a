package app.text.links;

import scala.collection.immutable.Seq;

public abstract class LinkifyHelpers {
   public static void prepare(SpanTarget target) {
   }

   /**
    * Folds the transformers over the root view and hands the result to the target.
    */
   public static final Object run(SpanTarget target) {
      Seq transformers = target.getTransformers();
      // The scheduler function supplies the starting value that the transformers are folded over.
      Object root = target.getScheduler().apply();
      return target.transform(transformers.foldLeft(root, new ApplySpanFunction(target)));
   }

   public static Object passThrough(SpanTarget target, Object targetView) {
      // Returns the view unchanged. LinkifyDelegate.linkifyText routes through here.
      return targetView;
   }
}
