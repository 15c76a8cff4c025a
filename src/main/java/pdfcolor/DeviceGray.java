/*
 * One shared single-component gray color space named by PDFBox's DeviceGray name, holding a
 * default color whose one component is 0.
 */
package pdfcolor;

import com.tom_roush.pdfbox.cos.COSName;

public final class DeviceGray extends NamedColorSpace {
    public static final DeviceGray INSTANCE = new DeviceGray();
    private final PdfColor defaultColor;

    private DeviceGray() {
        this.defaultColor = new PdfColor(new float[]{0.0f}, this);
    }

    @Override
    public String getName() {
        return COSName.DEVICEGRAY.getName();
    }

    @Override
    public int getComponentCount() {
        return 1;
    }
}
