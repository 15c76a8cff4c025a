package app.rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;

/**
 * Signals the on-success or on-error values on a specified scheduler.
 *
 * @param <T> the value type
 */
public final class ObserveOnSingle<T> extends UpstreamSingle<T, T> {
    final Scheduler scheduler;

    public ObserveOnSingle(MaybeSource<T> source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        // Only delivery of signals moves to the scheduler. The upstream subscription itself
        // happens on the calling thread.
        ObserveOnObserver<T> parent = new ObserveOnObserver<T>(observer, scheduler);
        source.subscribe(parent);
    }
}
