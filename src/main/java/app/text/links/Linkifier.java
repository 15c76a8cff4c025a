/*
 * Static helpers for a LinkifyHost. One builds a new builder with one more click resolver
 * appended. The other rewrites the URL spans in a view's text so that the resolvers get the first
 * chance at each click. Text that is not Spanned, or a host with no resolvers, passes through
 * unchanged.
 */
package app.text.links;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

import scala.collection.immutable.Seq;

import linkify.LinkBuilder;
import linkify.OnClickResolver;

import spans.SpannableConverter;
import spans.SpannedConverter;

import scala.MatchError;
import scala.None$;
import scala.Option;
import scala.Some;
import scala.collection.ArrayOps$;

public abstract class Linkifier {
   public static void prepare(LinkifyHost host) {
   }

   public static final LinkBuilder subscribe(LinkifyHost host, OnClickResolver config) {
      // appended returns a new sequence and leaves the host's own list as it was; createSingle
      // builds a separate builder from that new sequence.
      return host.createSingle((Seq) host.getConfigs().appended(config));
   }

   public static Object linkifyText(LinkifyHost host, Object targetView) {
      Object linkified = host.linkifyText(targetView);
      Option spannedOption = host.getSpanned(linkified);
      if (spannedOption instanceof Some) {
         Spanned original = (Spanned)((Some)spannedOption).get();
         Seq configs = host.getConfigs();
         if (configs.nonEmpty()) {
            Spannable spannable = SpannableConverter.INSTANCE.toSpannable(SpannedConverter.INSTANCE.convert(original));
            // Every URL span is swapped for one that asks the resolvers first.
            ArrayOps$.MODULE$.foreach$extension(original.getSpans(0, original.length(), URLSpan.class), new UrlSpanReplacer(host, original, spannable));
            linkified = host.applySpanned(spannable, linkified);
         }
      } else if (!None$.MODULE$.equals(spannedOption)) {
         // Any result other than Some or None, including null, raises MatchError.
         throw new MatchError(spannedOption);
      }

      return linkified;
   }
}
