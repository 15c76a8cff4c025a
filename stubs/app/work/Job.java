// Stand-in for the uploader of a job-scheduling upload library (Google's data-transport runtime), which Maven
// Central does not serve: app.work.ProviderFactory builds it from its nine dependencies.
package app.work;

import android.content.Context;

import java.util.concurrent.Executor;

import persistence.EntryRepository;
import persistence.Listener;
import scheduling.Scheduler;
import storage.Storage;
import sync.ThreadPoster;

public class Job {
    public Job(Context context, Storage storage, EntryRepository entryRepository, Dispatcher dispatcher,
            Executor executor, ThreadPoster threadPoster, Scheduler innerScheduler, Scheduler backgroundScheduler,
            Listener listener) {
    }
}
