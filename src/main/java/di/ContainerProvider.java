/*
 * Singleton component factory: when the component container calls create, it fetches the Settings
 * instance from that container and wraps it in a new SettingsHolder.
 */
package di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import settings.Settings;

public final class ContainerProvider implements ComponentFactory<Object> {

    public static final ContainerProvider INSTANCE = new ContainerProvider();

    @Override
    public final Object create(ComponentContainer container) {
        return new SettingsHolder(container.get(Settings.class));
    }

    private ContainerProvider() {

    }
}
