package di;

import components.Container;
import components.Provider;
import settings.Settings;

/**
 * Stateless provider shared through the single INSTANCE.
 */
public final class ContainerProvider implements Provider {

    public static final ContainerProvider INSTANCE = new ContainerProvider();

    @Override
    public final Object create(Container container) {
        // Each call builds a new SettingsHolder around the container's Settings.
        return new SettingsHolder(container.get(Settings.class));
    }

    private ContainerProvider() {

    }
}
