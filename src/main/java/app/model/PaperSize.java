package app.model;

/**
 * A printable paper size: its id, width and height in millimetres (portrait, width first), its
 * display label and its print media name (e.g. "ISO_A4").
 */
public class PaperSize {

    private final int id;
    private final int width;
    private final int height;
    private final String label;
    private final String mediaName;

    public PaperSize(int id, int width, int height, String label, String mediaName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.label = label;
        this.mediaName = mediaName;
    }
}
