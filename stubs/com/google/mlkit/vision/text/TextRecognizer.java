// Stand-in for ML Kit's TextRecognizer (com.google.mlkit.vision.text), which Maven Central does not serve:
// Tesseract (tess4j with the system's libtesseract and its language data) reads the image in the background.
// Its text lines are gathered into blocks as ML Kit gives them: lines that follow each other closely and
// overlap side by side make one block, with the box around them.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ocr.OcrResult;

public class TextRecognizer {
    /** Where Debian's tesseract-ocr-* packages put the language data; TESSDATA_PREFIX overrides it. */
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private static final Executor executor = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "text-recognizer");
        thread.setDaemon(true);
        return thread;
    });

    private final TextRecognizerOptions options;

    TextRecognizer(TextRecognizerOptions options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        // the pixels are copied now: the bitmap may be reused once the caller returns
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        return Tasks.call(executor, () -> recognize(picture));
    }

    private Text recognize(BufferedImage picture) throws Exception {
        String dataPath = System.getenv("TESSDATA_PREFIX") != null ? System.getenv("TESSDATA_PREFIX") : TESSDATA;
        List<String> languages = new ArrayList<>();
        for (String language : options.getTesseractLanguages()) {
            if (new File(dataPath, language + ".traineddata").isFile()) languages.add(language);
        }
        if (languages.isEmpty()) throw new Exception("no Tesseract language data in " + dataPath);
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(dataPath);
        tesseract.setLanguage(String.join("+", languages));
        List<Word> lines = tesseract.getWords(Collections.singletonList(picture),
                ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE);

        List<OcrResult.TextBlock> blocks = new ArrayList<>();
        StringBuilder blockText = new StringBuilder();
        Rect blockBounds = null;
        Rect lastLine = null;
        for (Word line : lines) {
            String text = line.getText().trim();
            if (text.isEmpty()) continue;
            java.awt.Rectangle box = line.getBoundingBox();
            Rect bounds = new Rect(box.x, box.y, box.x + box.width, box.y + box.height);
            boolean sameBlock = lastLine != null
                    && bounds.top - lastLine.bottom < lastLine.height()
                    && bounds.left < blockBounds.right && bounds.right > blockBounds.left;
            if (sameBlock) {
                blockText.append('\n').append(text);
                blockBounds.union(bounds);
            } else {
                if (blockBounds != null) blocks.add(new OcrResult.TextBlock(blockText.toString(), blockBounds));
                blockText = new StringBuilder(text);
                blockBounds = new Rect(bounds);
            }
            lastLine = bounds;
        }
        if (blockBounds != null) blocks.add(new OcrResult.TextBlock(blockText.toString(), blockBounds));

        StringBuilder all = new StringBuilder();
        for (OcrResult.TextBlock block : blocks) {
            if (all.length() > 0) all.append('\n');
            all.append(block.getText());
        }
        return new Text(all.toString(), blocks);
    }
}
