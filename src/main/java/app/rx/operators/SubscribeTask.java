/*
 * Runnable that subscribes the given observer to the source when it runs, so the subscription
 * happens on the thread that runs it.
 */
package app.rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;

final class SubscribeTask<T> implements Runnable {
    final MaybeObserver<? super T> downstream;
    final MaybeSource<T> source;

    SubscribeTask(MaybeObserver<? super T> downstream, MaybeSource<T> source) {
        this.downstream = downstream;
        this.source = source;
    }

    @Override
    public void run() {
        source.subscribe(downstream);
    }
}
