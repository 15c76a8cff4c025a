/*
 * Declares a language identifier that returns a Task with the detected language for a text, and
 * whose close runs on ON_DESTROY when it is registered as a lifecycle observer.
 */
package app.languageid;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import com.google.android.gms.tasks.Task;

public interface LanguageIdentifier extends Closeable, LifecycleObserver {
    Task<String> identifyLanguage(String text);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
