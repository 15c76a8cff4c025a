// Stand-in for the health-metrics store of a job-scheduling upload library (Google's data-transport runtime),
// which Maven Central does not serve: app.work hands it on to app.work.Job.
package persistence;

public interface Listener {
}
