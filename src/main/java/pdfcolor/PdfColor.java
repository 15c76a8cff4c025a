/*
 * Color value holding a private copy of its components and its color space; the pattern name is
 * always null.
 */
package pdfcolor;

import java.util.Arrays;

import com.tom_roush.pdfbox.cos.COSName;

public final class PdfColor {
    private final ColorSpace colorSpace;
    private final float[] components;

    private final COSName pattern;

    public PdfColor(float[] components, ColorSpace colorSpace) {
        this.components = components.clone();
        this.pattern = null;
        this.colorSpace = colorSpace;
    }

    /**
     * Returns a copy trimmed or zero-padded to the space's count, e.g. {0.2,0.4} in a
     * three-component space becomes {0.2,0.4,0.0}. With no space it returns a full copy.
     */
    public float[] getComponents() {
        if (colorSpace == null) {
            return this.components.clone();
        }
        return Arrays.copyOf(this.components, colorSpace.getComponentCount());
    }

    @Override
    public String toString() {
        return "PDColor{components=" + Arrays.toString(this.components) + ", patternName=" + this.pattern + "}";
    }
}
