// Stand-in for the synchronisation guard of a job-scheduling upload library (Google's data-transport
// runtime), which Maven Central does not serve: runs a piece of work under its guard and gives its result.
package sync;

import java.util.function.Supplier;

public interface ThreadPoster {
    <T> T post(Supplier<T> work);
}
