package app.work;

import android.content.Context;

import storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import persistence.EntryRepository;
import persistence.Listener;

import sync.ThreadPoster;

import scheduling.Scheduler;

import java.util.concurrent.Executor;

/**
 * Builds a new Job on every get(), resolving all nine providers at that moment. Whether the Job's
 * dependencies are shared depends on each provider's own scoping, not on this factory.
 */
public final class ProviderFactory implements Factory<Job> {
  private final Provider<Context> contextProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<ThreadPoster> threadPosterProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * This second Scheduler provider feeds the backgroundScheduler argument, while schedulerProvider
   * feeds innerScheduler. Both have the same type, so swapping them still compiles but silently
   * swaps the roles.
   */
  private final Provider<Scheduler> backgroundSchedulerProvider;

  private final Provider<Listener> listenerProvider;

  public ProviderFactory(Provider<Context> contextProvider,
                                Provider<Storage> storageProvider,
                                Provider<EntryRepository> entryRepositoryProvider,
                                Provider<Dispatcher> dispatcherProvider,
                                Provider<Executor> executorProvider,
                                Provider<ThreadPoster> threadPosterProvider,
                                Provider<Scheduler> schedulerProvider,
                                Provider<Scheduler> backgroundSchedulerProvider,
                                Provider<Listener> listenerProvider) {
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

  public static ProviderFactory create(Provider<Context> contextProvider,
                                              Provider<Storage> storageProvider,
                                              Provider<EntryRepository> entryRepositoryProvider,
                                              Provider<Dispatcher> dispatcherProvider,
                                              Provider<Executor> executorProvider,
                                              Provider<ThreadPoster> threadPosterProvider,
                                              Provider<Scheduler> schedulerProvider,
                                              Provider<Scheduler> backgroundSchedulerProvider,
                                              Provider<Listener> listenerProvider) {
    return new ProviderFactory(contextProvider, storageProvider, entryRepositoryProvider, dispatcherProvider, executorProvider, threadPosterProvider, schedulerProvider, backgroundSchedulerProvider, listenerProvider);
  }

  /**
   * The argument order must match Job's constructor exactly. The two Scheduler parameters share a
   * type, so a mix-up is not caught at compile time.
   */
  public static Job newInstance(Context context, Storage storage,
      EntryRepository entryRepository, Dispatcher dispatcher, Executor executor,
      ThreadPoster threadPoster, Scheduler innerScheduler,
      Scheduler backgroundScheduler, Listener listener) {
    return new Job(context, storage, entryRepository, dispatcher, executor, threadPoster, innerScheduler, backgroundScheduler, listener);
  }

  @Override
  public Job get() {
    // Each provider is asked once per call, in constructor order.
    return newInstance(contextProvider.get(), storageProvider.get(), entryRepositoryProvider.get(), dispatcherProvider.get(), executorProvider.get(), threadPosterProvider.get(), schedulerProvider.get(), backgroundSchedulerProvider.get(), listenerProvider.get());
  }
}
