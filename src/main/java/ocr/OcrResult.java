package ocr;

import android.graphics.Rect;

import java.util.List;

/**
 * Text recognised on one page image: the whole text and its blocks, each with its own text and
 * its bounds in image pixels. OcrResultContainer keeps it per page; BasePageAdapter draws the
 * blocks over the page.
 */
public class OcrResult {
    private final String text;
    private final List<TextBlock> textBlocks;

    public OcrResult(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /**
     * One block of recognised text and the rectangle it covers.
     */
    public static class TextBlock {
        private final String text;
        private final Rect bounds;

        public TextBlock(String text, Rect bounds) {
            this.text = text;
            this.bounds = bounds;
        }

        public String getText() {
            return text;
        }

        public Rect getBounds() {
            return bounds;
        }
    }
}
