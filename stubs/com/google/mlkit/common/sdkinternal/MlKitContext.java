// Stand-in for ML Kit's component context (com.google.mlkit.common.sdkinternal.MlKitContext). ML Kit's common
// library is served, but its context holds the components of Google's models, which can't run on this host: this
// one holds the stand-ins' components, each made on first use.
package com.google.mlkit.common.sdkinternal;

import java.util.HashMap;
import java.util.Map;

public final class MlKitContext {
    private static final MlKitContext instance = new MlKitContext();
    private final Map<Class<?>, Object> components = new HashMap<>();

    private MlKitContext() {
    }

    public static MlKitContext getInstance() {
        return instance;
    }

    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                component = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no component " + type.getName(), e);
            }
            components.put(type, component);
        }
        return type.cast(component);
    }
}
