/*
 * Holds an optional confidence threshold and executor for language identification, created through
 * the nested builder. Equality and hashing compare both fields through null-tolerant helpers, so
 * option sets with equal thresholds and equal executors are interchangeable as map keys.
 */
package app.languageid;

import java.util.concurrent.Executor;

import com.google.android.gms.common.internal.Objects;

public class LanguageIdentifierOptions {
    /**
     * The builder's fields are never assigned before build here, so both the threshold and the
     * executor of the defaults are null.
     */
    public static final LanguageIdentifierOptions DEFAULT_OPTIONS = new LanguageIdentifierOptionsBuilder().build();

    private final Float confidenceThreshold;
    private final Executor executor;

    /**
     * The marker argument is not stored; the builder passes null for it.
     */
    LanguageIdentifierOptions(Float confidenceThreshold, Executor executor, AccessMarker marker) {
        this.confidenceThreshold = confidenceThreshold;
        this.executor = executor;
    }

    public Float getConfidenceThreshold() {
        return this.confidenceThreshold;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LanguageIdentifierOptions)) {
            return false;
        }
        LanguageIdentifierOptions languageIdentifierOptions = (LanguageIdentifierOptions) obj;
        // Objects.equal treats two nulls as equal, so the default options equal any other instance
        // whose threshold and executor are both null.
        return Objects.equal(languageIdentifierOptions.confidenceThreshold, this.confidenceThreshold)
                && Objects.equal(languageIdentifierOptions.executor, this.executor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.confidenceThreshold, this.executor);
    }

    public static class LanguageIdentifierOptionsBuilder {
        private Float confidenceThreshold;
        private Executor executor;

        public LanguageIdentifierOptions build() {
            return new LanguageIdentifierOptions(this.confidenceThreshold, this.executor, null);
        }
    }
}
