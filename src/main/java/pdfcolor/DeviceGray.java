package pdfcolor;

import x8.g_2;

public final class DeviceGray extends NamedColorSpace {
    /**
     * Shared single instance; the constructor is private.
     */
    public static final DeviceGray INSTANCE = new DeviceGray();
    private final PdfColor defaultColor;

    private DeviceGray() {
        // Default color is black, a single component 0.
        this.defaultColor = new PdfColor(new float[]{0.0f}, this);
    }

    @Override
    public String getName() {
        return g_2.c2.g0();
    }

    @Override
    public int getComponentCount() {
        return 1;
    }
}
