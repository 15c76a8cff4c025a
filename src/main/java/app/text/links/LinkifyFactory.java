package app.text.links;

import android.widget.TextView;

import ce.c0_2;

import linkify.LinkParams;
import linkify.TextViewLinkBuilder;

public final class LinkifyFactory {
   public static LinkifyFactory INSTANCE = null;

   private LinkifyFactory() {
      INSTANCE = this;
   }

   static {
      // The constructor assigns INSTANCE, so it is non-null once this class has loaded.
      new LinkifyFactory();
   }

   public TextViewLinkBuilder create(LinkParams params, TextView targetView) {
      return new LinkifyDelegate(new ViewSupplier(targetView), c0_2.n.a(), c0_2.n.a(), params);
   }
}
