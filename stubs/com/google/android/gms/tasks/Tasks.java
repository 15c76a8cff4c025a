// Stand-in for Play services' Tasks (com.google.android.gms.tasks.Tasks), which Maven Central does not serve:
// call(executor, work) runs the work on the executor and gives its Task, as Play services' Tasks.call does.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> work) {
        Task<TResult> task = new Task<>();
        executor.execute(() -> {
            TResult result;
            try {
                result = work.call();
            } catch (Throwable e) {
                // a missing native library (an Error) fails the task too, as an exception
                task.complete(null, e instanceof Exception ? (Exception) e : new RuntimeException(e));
                return;
            }
            task.complete(result, null);
        });
        return task;
    }
}
