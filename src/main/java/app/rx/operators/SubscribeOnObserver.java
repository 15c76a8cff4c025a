package app.rx.operators;

import java.util.concurrent.atomic.AtomicReference;

import o9.MaybeObserver;
import r9.Disposable;

import u9.SequentialDisposable;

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
        // Disposes both the upstream subscription and the scheduled subscribe task. Either may
        // still be pending at this point.
        u9.DisposableHelper.dispose(this);
        sequence.dispose();
    }

    @Override
    public boolean isDisposed() {
        return u9.DisposableHelper.isDisposed(get());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Downstream already received this object in subscribeActual, so the upstream disposable
        // is only stored and not passed on.
        u9.DisposableHelper.h(this, d);
    }

    @Override
    public void onSuccess(T value) {
        // Signals pass through on whatever thread the source emits on.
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
