/*
 * Base for PDF color spaces, each giving its component count, its name and its PDFBox COS form.
 */
package pdfcolor;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.cos.COSBase;

public abstract class ColorSpace implements COSObjectable {
    public abstract int getComponentCount();

    public abstract String getName();

    @Override
    public abstract COSBase getCOSObject();
}
