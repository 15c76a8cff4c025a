/*
 * Builds an Uploader for Dagger-style injection from nine providers, one per Uploader constructor
 * argument. On each call, get() asks every provider for a value and passes the values, in order,
 * to newInstance, which calls the Uploader constructor. create is a static equivalent of the
 * constructor. newInstance also lets callers build an Uploader directly from values they already
 * hold. Apart from the providers stored at construction, no state is kept between calls.
 */
package app.work;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.concurrent.Executor;

public final class ProviderFactory implements Factory<Uploader> {
  /**
   * Supplies the Context passed as the first Uploader constructor argument.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BackendRegistry> storageProvider;

  private final Provider<EventStore> entryRepositoryProvider;

  private final Provider<WorkScheduler> dispatcherProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<SynchronizationGuard> threadPosterProvider;

  /**
   * Both clock providers have the type Clock, so only their position tells them apart. This one
   * feeds the seventh Uploader argument and backgroundSchedulerProvider feeds the eighth; swapping
   * them would still compile but would swap the clocks.
   */
  private final Provider<Clock> schedulerProvider;

  private final Provider<Clock> backgroundSchedulerProvider;

  private final Provider<ClientHealthMetricsStore> listenerProvider;

  public ProviderFactory(Provider<Context> contextProvider,
                                Provider<BackendRegistry> storageProvider,
                                Provider<EventStore> entryRepositoryProvider,
                                Provider<WorkScheduler> dispatcherProvider,
                                Provider<Executor> executorProvider,
                                Provider<SynchronizationGuard> threadPosterProvider,
                                Provider<Clock> schedulerProvider,
                                Provider<Clock> backgroundSchedulerProvider,
                                Provider<ClientHealthMetricsStore> listenerProvider) {
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.executorProvider = executorProvider;
    this.threadPosterProvider = threadPosterProvider;
    this.schedulerProvider = schedulerProvider;
    this.backgroundSchedulerProvider = backgroundSchedulerProvider;
    this.listenerProvider = listenerProvider;
  }

  /**
   * Static factory equivalent to the constructor: it stores the nine providers exactly as given,
   * with no checks.
   */
  public static ProviderFactory create(Provider<Context> contextProvider,
                                              Provider<BackendRegistry> storageProvider,
                                              Provider<EventStore> entryRepositoryProvider,
                                              Provider<WorkScheduler> dispatcherProvider,
                                              Provider<Executor> executorProvider,
                                              Provider<SynchronizationGuard> threadPosterProvider,
                                              Provider<Clock> schedulerProvider,
                                              Provider<Clock> backgroundSchedulerProvider,
                                              Provider<ClientHealthMetricsStore> listenerProvider) {
    return new ProviderFactory(contextProvider, storageProvider, entryRepositoryProvider, dispatcherProvider, executorProvider, threadPosterProvider, schedulerProvider, backgroundSchedulerProvider, listenerProvider);
  }

  /**
   * Builds an Uploader from already-resolved values without using any provider. The two Clock
   * parameters share a type, so the compiler cannot catch them being passed in the wrong order.
   */
  public static Uploader newInstance(Context context, BackendRegistry storage,
      EventStore entryRepository, WorkScheduler dispatcher, Executor executor,
      SynchronizationGuard threadPoster, Clock innerScheduler,
      Clock backgroundScheduler, ClientHealthMetricsStore listener) {
    return new Uploader(context, storage, entryRepository, dispatcher, executor, threadPoster, innerScheduler, backgroundScheduler, listener);
  }

  @Override
  public Uploader get() {
    // Builds a new Uploader on every call; whether dependencies are shared between Uploaders
    // depends only on what each provider returns.
    return newInstance(contextProvider.get(), storageProvider.get(), entryRepositoryProvider.get(), dispatcherProvider.get(), executorProvider.get(), threadPosterProvider.get(), schedulerProvider.get(), backgroundSchedulerProvider.get(), listenerProvider.get());
  }
}
