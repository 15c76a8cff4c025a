package pdfutils;

/**
 * Conversions between millimetres, pixels at a given dpi and PDF points (1/72 inch).
 */
public final class UnitConverter {
	private static final float MM_PER_INCH = 25.4f;
	private static final int POINTS_PER_INCH = 72;

	private UnitConverter() {
	}

	/**
	 * Millimetres to points. For example, 210 mm gives 595.3 pt.
	 */
	public static float toPoints(int millimeters) {
		return millimeters / MM_PER_INCH * POINTS_PER_INCH;
	}

	/**
	 * Pixels printed at dpi to points. For example, 2480 px at 300 dpi gives 595.2 pt.
	 */
	public static float pixelsToPoints(int pixels, int dpi) {
		return (float) pixels / dpi * POINTS_PER_INCH;
	}

	/**
	 * Millimetres to pixels at dpi. For example, 210 mm at 300 dpi gives 2480.3 px.
	 */
	public static float scaleToTarget(int millimeters, int dpi) {
		return millimeters / MM_PER_INCH * dpi;
	}
}
