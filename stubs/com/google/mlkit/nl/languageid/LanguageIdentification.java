// Stand-in for ML Kit's language identification (com.google.mlkit.nl.languageid.LanguageIdentification), which
// Maven Central does not serve: the optimaize language-detector names the language of a text in the background,
// as a BCP-47 language code ("en", "fr", "zh" ...), or "und" when it is not sure (ML Kit's confidence of 0.5).
// The client is the app's own copy of ML Kit's LanguageIdentifier interface.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.languageid.LanguageIdentifier;

public final class LanguageIdentification {
    private static final Executor executor = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "language-identifier");
        thread.setDaemon(true);
        return thread;
    });
    /** Built on first use, on the executor: reading the language profiles takes a while. */
    private static LanguageDetector detector;

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier() {
            @Override
            public Task<String> identifyLanguage(String text) {
                return Tasks.call(executor, () -> identify(text));
            }

            @Override
            public void close() {
            }
        };
    }

    private static String identify(String text) throws Exception {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .minimalConfidence(0.5)
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        Optional<LdLocale> language = detector.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
        return language.isPresent() ? language.get().getLanguage() : "und";
    }
}
