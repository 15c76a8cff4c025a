package app.model;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * One of the page colour filters the user picks per page: 0 original, 1 colored, 2 grayscale,
 * 3 black and white. The id is the page's filter id.
 */
public class ImageFilter {

    private static final int COLORED = 1;
    private static final int GRAYSCALE = 2;
    private static final int BLACK_WHITE = 3;

    private final ColorFilter colorFilter;

    public ImageFilter(int id) {
        this.colorFilter = createColorFilter(id);
    }

    /**
     * Null for the original (Paint.setColorFilter(null) draws the image unchanged).
     */
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    private static ColorFilter createColorFilter(int id) {
        ColorMatrix matrix = new ColorMatrix();
        switch (id) {
            case COLORED:
                // livelier colours and a little more contrast
                matrix.setSaturation(1.6f);
                matrix.postConcat(contrast(1.25f, 128f));
                break;
            case GRAYSCALE:
                matrix.setSaturation(0f);
                break;
            case BLACK_WHITE:
                // gray, then a steep contrast around a mid level: paper goes white, ink black
                matrix.setSaturation(0f);
                matrix.postConcat(contrast(4f, 140f));
                break;
            default: // 0, the original
                return null;
        }
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * out = scale * (in - pivot) + 128 for R, G and B; alpha is kept.
     */
    private static ColorMatrix contrast(float scale, float pivot) {
        float translate = 128f - scale * pivot;
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        });
    }
}
