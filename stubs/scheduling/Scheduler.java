// Stand-in for the clock of a job-scheduling upload library (Google's data-transport runtime), which Maven
// Central does not serve: app.work hands two of them on to app.work.Job.
package scheduling;

public interface Scheduler {
}
