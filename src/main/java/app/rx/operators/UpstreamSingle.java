package app.rx.operators;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

/**
 * Base class for implementing a single-valued upstream-dependent operator.
 *
 * @param <T> the value type of the upstream source
 * @param <R> the value type of this base type's downstream
 */
abstract class UpstreamSingle<T, R> extends Maybe<R> {

    /**
     * The upstream source.
     */
    protected final MaybeSource<T> source;

    /**
     * Constructor that stores the upstream source.
     *
     * @param source the upstream source, not null (not verified)
     */
    UpstreamSingle(MaybeSource<T> source) {
        // Subclasses subscribe to this field from subscribeActual. It is set once and never
        // reassigned.
        this.source = source;
    }
}
