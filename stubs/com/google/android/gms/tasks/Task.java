// Stand-in for Play services' Task (com.google.android.gms.tasks.Task), which Maven Central does not serve:
// the result of work run in the background; listeners hear of it on the main thread, as Play services' do.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) mainThread.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) mainThread.post(() -> listener.onFailure(exception));
        return this;
    }

    /** Called once by Tasks when the work ends; tells the listeners added so far on the main thread. */
    void complete(TResult result, Exception exception) {
        List<OnSuccessListener<? super TResult>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            onSuccess = new ArrayList<>(successListeners);
            onFailure = new ArrayList<>(failureListeners);
        }
        mainThread.post(() -> {
            if (exception == null) {
                for (OnSuccessListener<? super TResult> listener : onSuccess) listener.onSuccess(result);
            } else {
                for (OnFailureListener listener : onFailure) listener.onFailure(exception);
            }
        });
    }
}
