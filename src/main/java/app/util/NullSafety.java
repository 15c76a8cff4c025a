package app.util;

public final class NullSafety {

    /**
     * Throws a {@link NullPointerException} if the given object is null.
     *
     * @param obj object to ensure is not null
     * @param <T> type of the object
     * @return The object that is not null
     */
    public static <T> T requireNonNull(T obj) {
        // Throws with no message, so only the stack trace shows which argument was null.
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
