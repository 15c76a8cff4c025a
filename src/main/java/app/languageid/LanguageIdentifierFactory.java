package app.languageid;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import sdk.Settings2;

public class LanguageIdentifierFactory {
    /**
     * Builds an identifier from DEFAULT_OPTIONS, which has no threshold or executor set.
     */
    public static LanguageIdentifier create() {
        return Settings2
                .getInstance()
                .get(LanguageIdentifierImpl.a_2.class)
                .a(LanguageIdentifierOptions.DEFAULT_OPTIONS);
    }
}
