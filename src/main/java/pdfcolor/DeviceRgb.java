/*
 * One shared three-component RGB color space named by PDFBox's DeviceRgb name, with a default
 * color of three zeros.
 */
package pdfcolor;

import com.tom_roush.pdfbox.cos.COSName;

public final class DeviceRgb extends NamedColorSpace {
    public static final DeviceRgb INSTANCE = new DeviceRgb();
    private final PdfColor defaultColor;

    private DeviceRgb() {
        this.defaultColor = new PdfColor(new float[]{0.0f, 0.0f, 0.0f}, this);
    }

    @Override
    public String getName() {
        return COSName.DEVICERGB.getName();
    }

    @Override
    public int getComponentCount() {
        return 3;
    }

    /**
     * Returns the same array when it has exactly three entries; any other length, including empty,
     * gets a fresh {0,0,0}.
     */
    public float[] sanitizeComponents(float[] components) {
        if (components.length == 3) {
            return components;
        }
        return this.defaultColor.getComponents();
    }
}
