/*
 * Operations Linkifier needs from a host: read and write a view's Spanned text, list the click
 * resolvers, and build a new builder from a resolver list.
 */
package app.text.links;

import android.text.Spanned;

import scala.collection.immutable.Seq;

import linkify.LinkBuilder;
import linkify.OnClickResolver;

import scala.Option;

public interface LinkifyHost<T, C extends LinkBuilder<T>> extends SpanTarget<T, C> {
    C createSingle(Seq<OnClickResolver> onClickResolverConfigs);

    Object linkifyText(Object rootView);

    Option<Spanned> getSpanned(T targetView);

    T applySpanned(Spanned spanned, T original);

    Seq<OnClickResolver> getConfigs();
}
