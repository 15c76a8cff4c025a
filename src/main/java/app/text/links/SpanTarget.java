package app.text.links;

import ce.d0_2;

import linkify.LinkBuilder;

import yd.Function0;

public interface SpanTarget<T, C extends LinkBuilder<T>> {
    /**
     * Supplies the starting value for LinkifyHelpers.run, and is called once per run.
     */
    Function0<T> getScheduler();

    d0_2<Transformer<T>> getTransformers();

    T transform(T rootView);
}
