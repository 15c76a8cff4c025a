/*
 * TextView link builder that carries a view supplier, a list of view transformers and a list of
 * click resolvers. execute gets the view, folds the transformers over it, and then transform
 * rewrites the URL spans so the resolvers are consulted on click; it also turns on link movement
 * when clickable spans exist. addClickResolver returns a new delegate with the resolver appended
 * and leaves this one unchanged.
 */
package app.text.links;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import scala.collection.immutable.Seq;

import linkify.LinkBuilder;
import linkify.LinkParams;
import linkify.OnClickResolver;
import linkify.TextViewLinkBuilder;

import scala.Function0;
import scala.None$;
import scala.Option;
import scala.Some;

public class LinkifyDelegate extends TextViewLinkBuilder implements LinkTarget<TextView, TextViewLinkBuilder>, LinkifyHost<TextView, TextViewLinkBuilder> {
   /**
    * Returns the TextView that execute starts from; LinkifyFactory supplies a ViewSupplier here.
    */
   private final Function0<TextView> scheduler;
   private final Seq<Transformer<TextView>> transformers;
   private final Seq<OnClickResolver> configs;
   private final LinkParams config;

   public LinkifyDelegate(Function0<TextView> scheduler, Seq<Transformer<TextView>> transformers, Seq<OnClickResolver> configs, LinkParams config) {
      super(config);
      this.scheduler = scheduler;
      this.transformers = transformers;
      this.configs = configs;
      this.config = config;
      LinkifyHelpers.prepare(this);
      LinkifyInitializer.initialize(this);
      Linkifier.prepare(this);
   }

   public static TextViewLinkBuilder create(LinkParams params, TextView targetView) {
      return LinkifyFactory.INSTANCE.create(params, targetView);
   }

   @Override
   public Object linkifyText(Object targetView) {
      // Returns the view unchanged; Linkifier.linkifyText calls this before it reads the view's
      // text.
      return LinkifyHelpers.passThrough(this, targetView);
   }

   @Override
   public Function0<TextView> getScheduler() {
      return this.scheduler;
   }

   @Override
   public Seq<Transformer<TextView>> getTransformers() {
      return this.transformers;
   }

   @Override
   public Seq<OnClickResolver> getConfigs() {
      return this.configs;
   }

   @Override
   public final LinkBuilder addClickResolver(OnClickResolver onClickConfig) {
      return Linkifier.subscribe(this, onClickConfig);
   }

   @Override
   public final Object execute() {
      return LinkifyHelpers.run(this);
   }

   @Override
   public Option<Spanned> getSpanned(TextView targetView) {
      // Text that is not Spanned gives None, and Linkifier then leaves the view untouched.
      Option ourSpannedOrNoneNullable;
      CharSequence text = targetView.getText();
      if (text instanceof Spanned) {
         ourSpannedOrNoneNullable = new Some<>((Spanned) text);
      } else {
         ourSpannedOrNoneNullable = None$.MODULE$;
      }

      return ourSpannedOrNoneNullable;
   }

   @Override
   public TextView applySpanned(Spanned spanned, TextView targetView) {
      // Puts the span-rewritten text on the view and returns the same view instance.
      targetView.setText(spanned);
      return targetView;
   }

   public LinkParams getConfig() {
      return this.config;
   }

   @Override
   public TextView transform(TextView rootView) {
      // The cast holds because Linkifier returns either the input view or what applySpanned
      // returned, and both are the TextView passed in.
      TextView newRoot = (TextView) Linkifier.linkifyText(this, rootView);
      CharSequence text = newRoot.getText();
      if (text instanceof Spanned) {
         Spanned spanned = (Spanned) text;
         ClickableSpan[] clickableSpans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
         // Clickable spans only react to taps with a link movement method.
         if (clickableSpans.length > 0) {
            newRoot.setMovementMethod(LinkMovementMethod.getInstance());
         }
      }

      return newRoot;
   }

   @Override
   public TextViewLinkBuilder createSingle(Seq<OnClickResolver> configs) {
      // Keeps the supplier, transformers and params and changes only the resolver list;
      // Linkifier.subscribe reaches this through addClickResolver.
      return new LinkifyDelegate(this.getScheduler(), this.getTransformers(), configs, this.getConfig());
   }
}
