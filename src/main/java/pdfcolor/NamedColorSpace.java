/*
 * Color space identified only by its name: the COS object is the PDF name built from getName,
 * which toString also returns.
 */
package pdfcolor;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSName;

public abstract class NamedColorSpace extends ColorSpace {
    @Override
    public COSBase getCOSObject() {
        return COSName.getPDFName(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
