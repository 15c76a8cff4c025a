/*
 * Builds a map from integer id to PaperSize for six paper sizes at construction, each with width
 * and height in millimetres, a label read from string resources through the given Context, and a
 * print standard name. Each map key matches the id passed into its PaperSize.
 */
package app.pages;

import android.content.Context;

import app.model.PaperSize;

import com.dratavo.norvezo.R;

import java.util.HashMap;
import java.util.Map;

public class PaperSizeRegistry {

    private Map<Integer, PaperSize> sizes;
    private Context context;

    /**
     * The Context is kept because the labels are resolved from string resources while the sizes
     * are loaded.
     */
    public PaperSizeRegistry(Context context){
        this.context = context;
        loadSizes();
    }

    private void loadSizes() {
        sizes = new HashMap<>();
        sizes.put(3, new PaperSize(3, 297, 420, context.getString(R.string.A3), "ISO_A3"));
        sizes.put(0, new PaperSize(0, 210, 297, context.getString(R.string.A4), "ISO_A4"));
        sizes.put(4, new PaperSize(4, 148, 210, context.getString(R.string.A5), "ISO_A5"));
        sizes.put(1, new PaperSize(1, 216, 356, context.getString(R.string.Legal), "NA_LEGAL"));
        sizes.put(2, new PaperSize(2, 216, 279, context.getString(R.string.Letter), "NA_LETTER"));
        sizes.put(5, new PaperSize(5, 279, 432, context.getString(R.string.Tabloid), "NA_TABLOID"));
    }


}
