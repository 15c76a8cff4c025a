// Stand-in for the settings component of an ML Kit-style component registry, which Maven Central does not
// serve: di.ContainerProvider asks the container for it by class and wraps it in a di.SettingsHolder.
package settings;

public class Settings {
}
