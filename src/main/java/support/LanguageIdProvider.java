/*
 * Firebase component factory that builds ML Kit's bundled language identifier creator, reached
 * through the single INSTANCE.
 */
package support;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LanguageIdProvider implements ComponentFactory<Object> {
    private LanguageIdProvider() {}

    @Override
    public final Object create(ComponentContainer container) {
        return new com.google.mlkit.nl.languageid.bundled.internal.ThickLanguageIdentifierCreator();
    }

    public final static LanguageIdProvider INSTANCE = new LanguageIdProvider();
}
