/*
 * Turns Android bitmaps into PdfImage objects for a PDFBox document. The public methods chain down
 * with default values, quality 0.75 and resolution 72, to createJpegImage, which stores a
 * JPEG-encoded colour image. A bitmap with alpha also gets a soft mask: its alpha values, one byte
 * per pixel, are Flate-compressed into a grey image and attached to the colour image.
 */
package app.pdf.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.filter.FilterFactory;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColorSpace;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Factory that creates PdfImage objects from bitmaps.
 */
public final class PdfImageFactory {
    private static PdfImage createAlphaMask(PDDocument document, Bitmap image) throws IOException {
        if (!image.hasAlpha())
            return null;
        // Row-major pixel array with one int per pixel; getPixels with a stride equal to the width
        // fills it row after row, so a 100 by 50 bitmap yields 5000 entries and therefore 5000
        // mask bytes.
        int[] argb = new int[image.getHeight() * image.getWidth()];
        image.getPixels(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for(int i=0;i<argb.length;i++)
            out.write(Color.alpha(argb[i]));

        return createFlateImage(document, out.toByteArray(), image.getWidth(),
                image.getHeight(),8, PDDeviceGray.INSTANCE);
    }

    public static PdfImage createImage(PDDocument document, Bitmap image) throws IOException {
        return createImageWithQuality(document, image, 0.75f);
    }

    public static PdfImage createImageWithQuality(PDDocument document, Bitmap image, float quality) throws IOException {
        return createImageWithResolution(document, image, quality, 72);
    }

    public static PdfImage createImageWithResolution(PDDocument document, Bitmap image, float quality, int resolution) throws IOException {
        return createJpegImage(document, image, quality, resolution);
    }

    private static PdfImage createJpegImage(PDDocument document, Bitmap image, float quality, int resolution) throws IOException {
        byte[] encoded = compressToJpeg(image, quality, resolution);

        InputStream encodedStream = new ByteArrayInputStream(encoded);
        // JPEG holds colour only, so the image is declared as 8-bit DeviceRGB with DCTDecode, and
        // any transparency goes into the mask below.
        PdfImage img = new PdfImage(document,encodedStream, COSName.DCT_DECODE, image.getWidth(),
                image.getHeight(), 8, PDDeviceRGB.INSTANCE);

        // handle alpha mask
        if (image.hasAlpha()) {
            PdfImage mask = createAlphaMask(document, image);
            // The SMask entry points to the grey alpha image, which a PDF reader uses as per-pixel
            // opacity.
            img.getCOSObject().setItem(COSName.SMASK, mask);
        }

        return img;
    }

    private static byte[] compressToJpeg(Bitmap image, float quality, int resolution) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is scaled to the 0 to 100 range that Bitmap.compress expects, so 0.75 becomes 75
        // after truncation.
        image.compress(Bitmap.CompressFormat.JPEG, (int)(quality * 100), out);
        return out.toByteArray();
    }

    private static PdfImage createFlateImage(PDDocument document, byte[] data, int width, int height,
                                             int bpc, PDColorSpace colorSpace) throws IOException {


        ByteArrayOutputStream encodedStream = new ByteArrayOutputStream();
        // The bytes are deflated in memory first because PdfImage copies its input unchanged and
        // only records FlateDecode as the filter.
        FilterFactory.INSTANCE.getFilter(COSName.FLATE_DECODE).encode(new ByteArrayInputStream(data), encodedStream, new COSDictionary(), 0);
        InputStream  inputStream = new ByteArrayInputStream(encodedStream.toByteArray());

        return new PdfImage(document, inputStream, COSName.FLATE_DECODE, width, height, bpc, colorSpace);
    }
}
