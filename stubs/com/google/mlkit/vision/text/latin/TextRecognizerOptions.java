// Stand-in for ML Kit's Latin-script TextRecognizerOptions (com.google.mlkit.vision.text.latin), which Maven
// Central does not serve: names the Tesseract languages of the Latin script that the recognizer stand-in may use.
package com.google.mlkit.vision.text.latin;

import java.util.Arrays;
import java.util.List;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS =
            new TextRecognizerOptions(Arrays.asList("eng", "fra", "ita", "deu", "spa", "por"));

    private final List<String> tesseractLanguages;

    private TextRecognizerOptions(List<String> tesseractLanguages) {
        this.tesseractLanguages = tesseractLanguages;
    }

    public List<String> getTesseractLanguages() {
        return tesseractLanguages;
    }
}
