package app.work;

import model.Item;

import persistence.EntryRepository;

import sync.ThreadPoster;

import java.util.concurrent.Executor;

public class TaskRunner {
  private final Executor executor;
  private final EntryRepository entryRepository;
  private final Dispatcher dispatcher;
  private final ThreadPoster threadPoster;

  TaskRunner(Executor executor, EntryRepository entryRepository, Dispatcher dispatcher,
      ThreadPoster threadPoster) {
    this.executor = executor;
    this.entryRepository = entryRepository;
    this.dispatcher = dispatcher;
    this.threadPoster = threadPoster;
  }

  /**
   * Returns at once. The work first runs on the executor, which then hands dispatchEntries to the
   * threadPoster.
   */
  public void start() {
    executor.execute(this::scheduleDispatch);
  }

  private void scheduleDispatch() {
    threadPoster.post(this::dispatchEntries);
  }

  /**
   * Every loaded item is scheduled with the value 1, and an empty load schedules nothing.
   */
  private Object dispatchEntries() {
    for (Item sp : entryRepository.loadItems()) {
      dispatcher.schedule(sp, 1);
    }
    return null;
  }
}
