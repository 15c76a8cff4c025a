// Stand-in for the work scheduler of a job-scheduling upload library (Google's data-transport runtime), which
// Maven Central does not serve: app.work.TaskRunner asks it to schedule the upload of each item.
package app.work;

import model.Item;

public interface Dispatcher {
    void schedule(Item item, int attemptNumber);
}
