/*
 * Wraps already-encoded image bytes as a PDF image XObject. The static createStream copies the
 * input into a new document stream without re-encoding it. The constructor then writes into the
 * stream dictionary the Filter entry naming how those bytes decode, along with bits per component,
 * width, height and colour space. The setters write straight into that same dictionary.
 */
package app.pdf.image;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColorSpace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/**
 * PDF image object whose encoded data is copied into a document stream
 */
public final class PdfImage extends PDXObject {
    private final PDResources resources;
    private SoftReference<Bitmap> bitmapReference;
    private PDColorSpace colorSpace;
    private int pixelLimit = Integer.MAX_VALUE;

    public PdfImage(PDDocument document, InputStream stream, COSBase filter, int width,
                    int height, int bitsPerComponent, PDColorSpace colorSpace) throws IOException {
        // createStream runs before the object exists, so the stream is already filled when the
        // superclass takes it with the Image subtype.
        super(createStream(document, stream), COSName.IMAGE);
        // The filter must match how the bytes were actually encoded, such as DCTDecode for JPEG
        // data, because a reader decodes them with it.
        getCOSObject().setItem(COSName.FILTER, filter);
        this.resources = null;
        this.colorSpace = null;
        setBitsPerComponent(bitsPerComponent);
        setWidth(width);
        setHeight(height);
        setColorSpace(colorSpace);
    }

    private static COSStream createStream(PDDocument document, InputStream inputStream) throws IOException {
        COSStream objectStream = document.getDocument().createCOSStream();
        OutputStream outputStream = null;

        try {
            // The raw output stream writes bytes as given without applying any filter, which is
            // why the caller must supply data that is already encoded; the input stream is read to
            // its end but not closed here.
            outputStream = objectStream.createRawOutputStream();
            IOUtils.copy(inputStream, outputStream);
        } finally {
            if(outputStream != null) {
                // Closing in finally finishes the stream's data even when the copy throws.
                outputStream.close();
            }
        }

        return objectStream;
    }
    public void setBitsPerComponent(int bitsPerComponent) {
        getCOSObject().setInt(COSName.BITS_PER_COMPONENT, bitsPerComponent);
    }

    public void setColorSpace(PDColorSpace colorSpace) {
        // A null color space stores null as the entry value.
        getCOSObject().setItem(COSName.COLORSPACE, colorSpace != null ? colorSpace.getCOSObject() : null);
        // Clearing these cached values keeps them from outliving a color space change.
        this.colorSpace = null;
        bitmapReference = null;
    }

    public void setHeight(int height) {
        getCOSObject().setInt(COSName.HEIGHT, height);
    }
    public void setWidth(int width) {
        getCOSObject().setInt(COSName.WIDTH, width);
    }
}
