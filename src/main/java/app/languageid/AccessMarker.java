package app.languageid;

/**
 * Marks LanguageIdentifierOptions' constructor as the builder's own: no instance is made, the
 * builder passes null.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
