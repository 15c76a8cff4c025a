/*
 * Subclasses supply only onNext; subscribe, error and completion events are ignored unless
 * overridden.
 */
package app.dialog;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

}
