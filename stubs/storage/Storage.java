// Stand-in for the back-end registry of a job-scheduling upload library (Google's data-transport runtime),
// which Maven Central does not serve: app.work hands it on to app.work.Job.
package storage;

public interface Storage {
}
