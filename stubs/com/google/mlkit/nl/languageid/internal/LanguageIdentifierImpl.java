// Stand-in for ML Kit's language identifier and its factory (com.google.mlkit.nl.languageid.internal): the factory
// gives the client of the language identification stand-in (LanguageIdentification), for the app's copy of ML Kit's
// options (app.languageid.LanguageIdentifierOptions).
package com.google.mlkit.nl.languageid.internal;

import com.google.mlkit.nl.languageid.LanguageIdentification;

import app.languageid.LanguageIdentifier;
import app.languageid.LanguageIdentifierOptions;

public final class LanguageIdentifierImpl {
    private LanguageIdentifierImpl() {
    }

    public static final class Factory {
        public LanguageIdentifier create(LanguageIdentifierOptions options) {
            return LanguageIdentification.getClient();
        }
    }
}
