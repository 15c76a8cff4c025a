/*
 * Sits between the upstream Maybe and the downstream observer when subscription happens on a
 * scheduler. It holds two disposables: the upstream one in its own atomic reference and the
 * scheduled subscribe task in sequence. dispose cancels both, so cancelling before the task runs
 * stops the subscription. Signals pass straight through.
 */
package app.rx.operators;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.SequentialDisposable;

/**
 * Forwards the signals downstream and disposes the scheduled subscription task when disposed.
 *
 * @param <T> the value type
 */
final class SubscribeOnObserver<T> extends AtomicReference<Disposable>
        implements MaybeObserver<T>, Disposable {

    final MaybeObserver<? super T> downstream;

    final SequentialDisposable sequence;

    SubscribeOnObserver(MaybeObserver<? super T> downstream) {
        this.downstream = downstream;
        this.sequence = new SequentialDisposable();
    }

    @Override
    public void dispose() {
        io.reactivex.internal.disposables.DisposableHelper.dispose(this);
        sequence.dispose();
    }

    @Override
    public boolean isDisposed() {
        return io.reactivex.internal.disposables.DisposableHelper.isDisposed(get());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // If dispose has already run, setOnce disposes the incoming upstream disposable at once.
        io.reactivex.internal.disposables.DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }
}
