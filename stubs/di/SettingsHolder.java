// Stand-in for the component of an ML Kit-style library that holds its settings, which Maven Central does
// not serve: di.ContainerProvider makes one around the container's settings.Settings.
package di;

import settings.Settings;

public class SettingsHolder {
    public SettingsHolder(Settings settings) {
    }
}
