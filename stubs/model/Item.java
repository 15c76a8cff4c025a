// Stand-in for the transport context (one destination of queued events) of a job-scheduling upload library
// (Google's data-transport runtime), which Maven Central does not serve: app.work.TaskRunner schedules each.
package model;

public interface Item {
}
