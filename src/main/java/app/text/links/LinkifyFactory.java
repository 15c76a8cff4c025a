/*
 * Singleton whose create builds a delegate for one TextView, starting with no transformers and no
 * click resolvers; the static initializer sets INSTANCE.
 */
package app.text.links;

import android.widget.TextView;

import scala.collection.immutable.Seq$;

import linkify.LinkParams;
import linkify.TextViewLinkBuilder;

public final class LinkifyFactory {
   public static LinkifyFactory INSTANCE = null;

   private LinkifyFactory() {
      INSTANCE = this;
   }

   static {
      new LinkifyFactory();
   }

   public TextViewLinkBuilder create(LinkParams params, TextView targetView) {
      return new LinkifyDelegate(new ViewSupplier(targetView), Seq$.MODULE$.empty(), Seq$.MODULE$.empty(), params);
   }
}
