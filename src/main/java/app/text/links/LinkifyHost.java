package app.text.links;

import android.text.Spanned;

import ce.d0_2;

import linkify.LinkBuilder;
import linkify.OnClickResolver;

import yd.Option;

public interface LinkifyHost<T, C extends LinkBuilder<T>> extends SpanTarget<T, C> {
    C createSingle(d0_2<OnClickResolver> onClickResolverConfigs);

    Object linkifyText(Object rootView);

    /**
     * None means the text has no spans to rewrite, so it is left as is.
     */
    Option<Spanned> getSpanned(T targetView);

    T applySpanned(Spanned spanned, T original);

    d0_2<OnClickResolver> getConfigs();
}
