package support;

import components.Container;
import components.Provider;

public final class LanguageIdProvider implements Provider {
    private LanguageIdProvider() {}

    @Override
    public final Object get(Container container) {
        // Builds a new object on every call; the container is not used.
        return new com.google.mlkit.nl.languageid.bundled.internal.a_2();
    }

    /**
     * Single shared instance, since the constructor is private.
     */
    public final static LanguageIdProvider INSTANCE = new LanguageIdProvider();
}
