// Stand-in for the bundled model of ML Kit's language identification (com.google.mlkit:language-id, not served),
// under the name support.LanguageIdProvider gives it: the stand-in's identifier (LanguageIdentification) needs no
// model, so this holds nothing.
package com.google.mlkit.nl.languageid.bundled.internal;

public final class a_2 {
}
