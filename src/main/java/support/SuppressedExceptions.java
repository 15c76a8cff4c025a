package support;

import java.lang.reflect.Method;

public final class SuppressedExceptions {
    public static void addSuppressed(Throwable t, Throwable suppressedToPass) {
        try {
            // Found by reflection; any failure in lookup or invocation is swallowed.
            Method addSuppressed = Throwable.class.getDeclaredMethod(
                    "addSuppressed", Throwable.class);
            addSuppressed.invoke(t, suppressedToPass);
        } catch (Exception ignored) {

        }
    }
}
