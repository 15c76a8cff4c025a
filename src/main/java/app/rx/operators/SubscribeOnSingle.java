/*
 * Defers subscribing to the source until a task runs on the scheduler, so the subscription work
 * happens on that scheduler's thread.
 */
package app.rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;

/**
 * Subscribes the upstream source on the specified scheduler.
 *
 * @param <T> the element type
 */
public final class SubscribeOnSingle<T> extends UpstreamSingle<T, T> {
    final Scheduler scheduler;

    public SubscribeOnSingle(MaybeSource<T> source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        SubscribeOnObserver<T> parent = new SubscribeOnObserver<T>(observer);
        // The downstream receives its disposable before scheduling, so it can cancel the pending
        // task.
        observer.onSubscribe(parent);

        parent.sequence.replace(scheduler.scheduleDirect(new SubscribeTask<T>(parent, source)));
    }
}
