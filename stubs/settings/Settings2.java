// Stand-in for the settings object of an ML Kit-style library, which Maven Central does not serve:
// analytics.TrackerConfig only keeps it.
package settings;

public class Settings2 {
}
