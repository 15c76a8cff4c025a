/*
 * Reschedules work for every transport context that the event store reports as active. start()
 * hands the job to the executor and returns at once. On the executor thread, the loop runs inside
 * the synchronization guard's critical section, and each active context is passed to the work
 * scheduler with 1 as the int argument.
 */
package app.work;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public class TaskRunner {
  private final Executor executor;
  private final EventStore entryRepository;
  private final WorkScheduler dispatcher;
  private final SynchronizationGuard threadPoster;

  TaskRunner(Executor executor, EventStore entryRepository, WorkScheduler dispatcher,
      SynchronizationGuard threadPoster) {
    this.executor = executor;
    this.entryRepository = entryRepository;
    this.dispatcher = dispatcher;
    this.threadPoster = threadPoster;
  }

  public void start() {
    executor.execute(this::scheduleDispatch);
  }

  private void scheduleDispatch() {
    threadPoster.runCriticalSection(this::dispatchEntries);
  }

  /**
   * Returns null only because runCriticalSection takes a callback with a result; scheduleDispatch
   * ignores the value.
   */
  private Object dispatchEntries() {
    for (TransportContext sp : entryRepository.loadActiveContexts()) {
      dispatcher.schedule(sp, 1);
    }
    return null;
  }
}
