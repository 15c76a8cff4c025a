/*
 * Wraps one OCR result with the source image size, an optional language name and flag icon, and a
 * selection state kept per text block. That state is keyed by each block's text. The constructor
 * seeds every block as unselected, the select and toggle methods change the map, and isSelected
 * and isAllSelected read it. Blocks with identical text share one key and so share one selection
 * state.
 */
package app.norvezo.ui;

import ocr.OcrResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class OcrResultContainer {
    private final int imageHeight;
    private final int imageWidth;
    private String language;
    private final OcrResult mlText;
    private Integer flagIcon;
    /**
     * Keys may also be strings that are not in the result, added by selectTexts or toggleText.
     */
    private HashMap<String, Boolean> textSelections;

    public OcrResultContainer(OcrResult ocrResult, int imageWidth, int imageHeight) {
        Intrinsics.checkNotNullParameter(ocrResult, "mlText");
        this.mlText = ocrResult;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.textSelections = new HashMap<>();
        Iterator<OcrResult.TextBlock> it = ocrResult.getTextBlocks().iterator();
        while (it.hasNext()) {
            HashMap<String, Boolean> hashMap = this.textSelections;
            String text = it.next().getText();
            Intrinsics.checkNotNullExpressionValue(text, "textBlock.text");
            hashMap.put(text, Boolean.FALSE);
        }
    }

    /**
     * Returns true when no entry is FALSE, including for an empty map, such as a result with no
     * text blocks.
     */
    public final boolean isAllSelected() {
        for (Map.Entry<String, Boolean> entry : this.textSelections.entrySet()) {
            if (Intrinsics.areEqual(this.textSelections.get(entry.getKey()), Boolean.FALSE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Putting new values for keys that already exist is not a structural change, so the HashMap
     * iterator does not throw ConcurrentModificationException.
     */
    public final void clearSelection() {
        Iterator<Map.Entry<String, Boolean>> it = this.textSelections.entrySet().iterator();
        while (it.hasNext()) {
            this.textSelections.put(it.next().getKey(), Boolean.FALSE);
        }
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final OcrResult getMlText() {
        return this.mlText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OcrResultContainer)) {
            return false;
        }
        OcrResultContainer ocrResultContainer = (OcrResultContainer) obj;
        // Language, flag icon and selections are left out, so changing them keeps equals and
        // hashCode stable in hashed collections.
        return Intrinsics.areEqual(this.mlText, ocrResultContainer.mlText) && this.imageWidth == ocrResultContainer.imageWidth && this.imageHeight == ocrResultContainer.imageHeight;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final Integer getFlagIcon() {
        return this.flagIcon;
    }

    /**
     * Unknown text reports false before the not-null check on the stored value is reached.
     */
    public final boolean isSelected(String recognizedText) {
        Intrinsics.checkNotNullParameter(recognizedText, "recognizedText");
        if (!this.textSelections.containsKey(recognizedText)) {
            return false;
        }
        Boolean bool = this.textSelections.get(recognizedText);
        Intrinsics.checkNotNull(bool);
        return bool;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with multiplier 31. For example, mlText hash 1,
        // width 2 and height 3 give (1*31+2)*31+3 = 1026.
        return (((this.mlText.hashCode() * 31) + this.imageWidth) * 31) + this.imageHeight;
    }

    /**
     * Works as a toggle. If any entry is unselected, every block is selected and all block texts
     * are returned in block order, with one entry per block even when texts repeat. If all entries
     * were already selected, every block is deselected and an empty list comes back. With no
     * blocks, the method returns an empty list.
     */
    public final ArrayList<String> selectAllTexts() {
        ArrayList<String> arrayList = new ArrayList<>();
        boolean select = !isAllSelected();
        Iterator<OcrResult.TextBlock> it = this.mlText.getTextBlocks().iterator();
        while (it.hasNext()) {
            OcrResult.TextBlock textBlock = it.next();
            String text = textBlock.getText();
            Intrinsics.checkNotNullExpressionValue(text, "textBlock.text");
            this.textSelections.put(text, Boolean.valueOf(select));
            arrayList.add(textBlock.getText());
        }
        if (!select) {
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setFlagIcon(Integer flagIcon) {
        this.flagIcon = flagIcon;
    }

    /**
     * Only ever sets entries to selected, adding keys for texts not in the result; selections made
     * earlier stay in place.
     */
    public final void selectTexts(List<String> selectedTexts) {
        Intrinsics.checkNotNullParameter(selectedTexts, "selectedTexts");
        Iterator<String> it = selectedTexts.iterator();
        while (it.hasNext()) {
            this.textSelections.put(it.next(), Boolean.TRUE);
        }
    }

    /**
     * Flips an existing entry and adds unknown text as selected. A first call on a new string
     * makes isSelected true, and a second call makes it false.
     */
    public final void toggleText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        Boolean bool = this.textSelections.get(text);
        if (bool == null) {
            this.textSelections.put(text, Boolean.TRUE);
        } else {
            this.textSelections.put(text, Boolean.valueOf(!bool.booleanValue()));
        }
    }

    @Override
    public String toString() {
        return "OcrResultContainer(mlText=" + this.mlText + ", imageWidth=" + this.imageWidth + ", imageHeight=" + this.imageHeight + ")";
    }
}
