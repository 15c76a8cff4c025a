/*
 * Builds a language identifier by taking ML Kit's LanguageIdentifierImpl factory from the shared
 * MlKitContext instance and passing it the default options.
 */
package app.languageid;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class LanguageIdentifierFactory {
    public static LanguageIdentifier create() {
        return MlKitContext
                .getInstance()
                .get(LanguageIdentifierImpl.Factory.class)
                .create(LanguageIdentifierOptions.DEFAULT_OPTIONS);
    }
}
