/*
 * Supplies TaskRunner instances for Dagger-style injection from four providers. get() asks each
 * provider for a value and passes the values to newInstance, which calls TaskRunner's
 * package-private constructor. create is a static equivalent of the constructor. Because
 * newInstance is public, code outside this package can build a TaskRunner from values it already
 * holds.
 */
package app.work;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import dagger.internal.Factory;

public final class TaskRunnerFactory implements Factory<TaskRunner> {
  private final Provider<Executor> executorProvider;

  private final Provider<EventStore> entryRepositoryProvider;

  private final Provider<WorkScheduler> dispatcherProvider;

  /**
   * Supplies the SynchronizationGuard that TaskRunner uses to wrap its scheduling loop.
   */
  private final Provider<SynchronizationGuard> posterProvider;

  public TaskRunnerFactory(Provider<Executor> executorProvider,
                                    Provider<EventStore> entryRepositoryProvider,
                                    Provider<WorkScheduler> dispatcherProvider,
                                    Provider<SynchronizationGuard> posterProvider) {
    this.executorProvider = executorProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.posterProvider = posterProvider;
  }

  public static TaskRunnerFactory create(Provider<Executor> executorProvider,
      Provider<EventStore> entryRepositoryProvider, Provider<WorkScheduler> dispatcherProvider,
      Provider<SynchronizationGuard> posterProvider) {
    return new TaskRunnerFactory(executorProvider, entryRepositoryProvider, dispatcherProvider, posterProvider);
  }

  /**
   * Argument order follows the TaskRunner constructor: executor, event store, work scheduler,
   * guard.
   */
  public static TaskRunner newInstance(Executor executor,
      EventStore entryRepository, WorkScheduler dispatcher, SynchronizationGuard poster) {
    return new TaskRunner(executor, entryRepository, dispatcher, poster);
  }

  @Override
  public TaskRunner get() {
    // Builds a new TaskRunner on every call; nothing is cached in this factory.
    return newInstance(executorProvider.get(), entryRepositoryProvider.get(), dispatcherProvider.get(), posterProvider.get());
  }
}
