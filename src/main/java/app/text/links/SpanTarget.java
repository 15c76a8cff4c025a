package app.text.links;

import scala.collection.immutable.Seq;

import linkify.LinkBuilder;

import scala.Function0;

/**
 * Contract used by LinkifyHelpers.run: a root view supplier, transformers folded over that view,
 * then a final transform.
 */
public interface SpanTarget<T, C extends LinkBuilder<T>> {
    Function0<T> getScheduler();

    Seq<Transformer<T>> getTransformers();

    T transform(T rootView);
}
