/*
 * Calls Throwable.addSuppressed through reflection; any exception from lookup or invocation is
 * swallowed, so the call then has no effect.
 */
package support;

import java.lang.reflect.Method;

public final class SuppressedExceptions {
    public static void addSuppressed(Throwable t, Throwable suppressed) {
        try {
            Method addSuppressed = Throwable.class.getDeclaredMethod(
                    "addSuppressed", Throwable.class);
            addSuppressed.invoke(t, suppressed);
        } catch (Exception ignored) {

        }
    }
}
