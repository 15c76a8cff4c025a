// Stand-in for Play services' argument checks (checkNotEmpty of its Preconditions), which Maven Central does
// not serve: app.error.CodedException checks its message with it.
package util;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the string when it is neither null nor empty; throws IllegalArgumentException otherwise. */
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }
}
