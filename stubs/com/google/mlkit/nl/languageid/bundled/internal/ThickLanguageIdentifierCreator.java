// Stand-in for the creator of the bundled language identifier of ML Kit's language identification
// (com.google.mlkit:language-id, not served), which support.LanguageIdProvider makes: the stand-in's identifier
// (LanguageIdentification) needs no model, so this holds nothing.
package com.google.mlkit.nl.languageid.bundled.internal;

public final class ThickLanguageIdentifierCreator {
}
