/*
 * Exception that carries an integer code alongside its message and rejects a missing or empty
 * message at construction.
 */
package app.error;

import com.google.android.gms.common.internal.Preconditions;

/**
 * An Exception that can have additional error codes with it.
 */
public class CodedException extends Exception {
    private final int code;

    public CodedException(String message, int code) {
        // checkNotEmpty throws IllegalArgumentException for a null or empty message before the
        // exception is built.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public CodedException(String message, int code, Throwable throwable) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
