/*
 * Wraps a Callable as a Maybe that runs it once per subscription: a non-null result becomes
 * onSuccess, null becomes onComplete, and a thrown exception becomes onError. Disposal is checked
 * before and after the call, so a cancelled subscriber receives no signal.
 */
package app.rx.operators;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * Calls a Callable and emits its resulting single value or signals its exception.
 *
 * @param <T> the value type
 */
public final class CallableSingle<T> extends Maybe<T> implements Callable<T> {

    final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public T call() throws Exception {
        return callable.call();
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        // The empty disposable only records disposal and cannot interrupt a call already running.
        Disposable d = io.reactivex.disposables.Disposables.empty();
        observer.onSubscribe(d);

        if (d.isDisposed()) {
            return;
        }

        T value;

        try {
            value = callable.call();
        } catch (Throwable ex) {
            // Fatal errors are rethrown. A non-fatal error that arrives after disposal goes to the
            // global RxJava error handler.
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
            } else {
                io.reactivex.plugins.RxJavaPlugins.onError(ex);
            }
            return;
        }

        if (!d.isDisposed()) {
            if (value == null) {
                observer.onComplete();
            } else {
                observer.onSuccess(value);
            }
        }
    }
}
