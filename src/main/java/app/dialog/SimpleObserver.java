package app.dialog;

import reactive.Observer;

import disposables.Disposable;

/**
 * Empty subscribe, error and completion callbacks, so subclasses override only what they need.
 */
public class SimpleObserver<T> implements Observer<T> {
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
