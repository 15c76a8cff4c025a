/*
 * Extends SpanTarget with no extra methods and is the parameter type LinkifyInitializer accepts.
 */
package app.text.links;

import linkify.LinkBuilder;

public interface LinkTarget<T, C extends LinkBuilder<T>> extends SpanTarget<T, C> {
}
