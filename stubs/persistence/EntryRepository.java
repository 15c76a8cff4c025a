// Stand-in for the event store of a job-scheduling upload library (Google's data-transport runtime), which
// Maven Central does not serve: app.work.TaskRunner loads the items to schedule from it.
package persistence;

import model.Item;

public interface EntryRepository {
    Iterable<Item> loadItems();
}
