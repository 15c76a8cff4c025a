/*
 * Receives the upstream Maybe signal, stores the value or error in fields and schedules itself;
 * run then emits that stored signal downstream on the scheduler's thread. The atomic reference
 * holds the upstream disposable first and then the scheduled task, so dispose cancels whichever is
 * current.
 */
package app.rx.operators;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.MaybeObserver;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * Stores the upstream signal and replays it downstream from the scheduler.
 */
final class ObserveOnObserver<T> extends AtomicReference<Disposable>
        implements MaybeObserver<T>, Disposable, Runnable {

    final MaybeObserver<? super T> downstream;

    final Scheduler scheduler;

    T value;
    Throwable error;

    ObserveOnObserver(MaybeObserver<? super T> observer, Scheduler scheduler) {
        this.downstream = observer;
        this.scheduler = scheduler;
    }

    @Override
    public void dispose() {
        io.reactivex.internal.disposables.DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return io.reactivex.internal.disposables.DisposableHelper.isDisposed(get());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // setOnce accepts only the first upstream disposable, so downstream onSubscribe is called
        // at most once.
        if (io.reactivex.internal.disposables.DisposableHelper.setOnce(this, d)) {
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onSuccess(T value) {
        this.value = value;
        // The field is written before scheduling so the task can read it. If this observer was
        // already disposed, replace disposes the new task.
        io.reactivex.internal.disposables.DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void onError(Throwable e) {
        this.error = e;
        io.reactivex.internal.disposables.DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void run() {
        Throwable t = this.error;
        // An error wins over a value, and a null value with no error means the upstream completed
        // empty; each field is cleared once read.
        if (t != null) {
            this.error = null;
            downstream.onError(t);
        } else {
            T v = value;
            if (v != null) {
                value = null;
                downstream.onSuccess(v);
            } else {
                downstream.onComplete();
            }
        }
    }

    @Override
    public void onComplete() {
        io.reactivex.internal.disposables.DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }
}
