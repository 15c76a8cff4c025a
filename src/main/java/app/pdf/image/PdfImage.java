package app.pdf.image;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/**
 * PDF image object whose encoded data is copied into a document stream
 */
public final class PdfImage extends g9.a_2 {
    private final c9.g_2 context;
    private SoftReference<Bitmap> bitmapReference;
    private h9.b_2 colorSpace;
    private int pixelLimit = Integer.MAX_VALUE;

    public PdfImage(c9.b_2 document, InputStream stream, x8.b_2 imgType, int width,
                    int height, int bitsPerComponent, h9.b_2 colorSpace) throws IOException {
        // The input is copied into a new document stream before the superclass is constructed
        // around that stream.
        super(createStream(document, stream), x8.g_2.i4);
        e().c1(x8.g_2.k3, imgType);
        this.context = null;
        this.colorSpace = null;
        setBitsPerComponent(bitsPerComponent);
        setWidth(width);
        setHeight(height);
        setSoftMask(colorSpace);
    }

    /**
     * Creates an object stream in the document and copies the input into it. The output side is
     * closed in finally, even when the copy throws.
     */
    private static x8.m_2 createStream(c9.b_2 document, InputStream inputStream) throws IOException {
        x8.m_2 objectStream = document.c().e0();
        OutputStream outputStream = null;

        try {
            outputStream = objectStream.k1();
            z8.a_2.c(inputStream, outputStream);
        } finally {
            if(outputStream != null) {
                outputStream.close();
            }
        }

        return objectStream;
    }
    public void setBitsPerComponent(int bitsPerComponent) {
        e().a1(x8.g_2.o0, bitsPerComponent);
    }

    public void setSoftMask(h9.b_2 mask) {
        // A null mask stores null as the entry value.
        e().c1(x8.g_2.u1, mask != null ? mask.e() : null);
        // Clearing these cached values keeps them from outliving a mask change.
        colorSpace = null;
        bitmapReference = null;
    }

    public void setHeight(int height) {
        e().a1(x8.g_2.R3, height);
    }
    public void setWidth(int width) {
        e().a1(x8.g_2.t9, width);
    }
}
