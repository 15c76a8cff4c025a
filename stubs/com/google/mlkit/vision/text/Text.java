// Stand-in for ML Kit's Text (com.google.mlkit.vision.text), which Maven Central does not serve: the text the
// recognizer stand-in read from an image, which is the app's own ocr.OcrResult (the text and its blocks).
package com.google.mlkit.vision.text;

import java.util.List;

import ocr.OcrResult;

public class Text extends OcrResult {
    public Text(String text, List<TextBlock> textBlocks) {
        super(text, textBlocks);
    }
}
