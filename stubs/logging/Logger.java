// Stand-in for the named logger of an ML Kit-style library, which Maven Central does not serve:
// analytics.TrackerConfig only keeps one (named "common").
package logging;

public class Logger {
}
