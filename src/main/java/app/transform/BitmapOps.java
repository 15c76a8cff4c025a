/*
 * Runs the full edit pipeline on a page bitmap outside Glide. processPage applies perspective
 * crop, rotation, the page's color filter, optional foreground clean-up, stored signatures and, on
 * request, scaling to the paper size at a given dpi, in that order. Each step returns a new bitmap
 * built from the previous one, and only drawSignatures recycles its input. Several static helpers
 * are also called one at a time by the Glide transforms in this package.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.database.DocumentsDatabase;

import app.dao.PageAnnotation;
import app.pages.FilterRegistry;
import app.settings.PageSize;
import app.signature.SignatureData;

import java.util.List;

import model.PageData;

import org.opencv.core.Mat;

import geometry.GeometryUtils;
import imaging.MatConverter;

import pdfutils.UnitConverter;

import org.opencv.core.Point;

public class BitmapOps {

    /**
     * Resolved once when the class loads, so the app component must exist before BitmapOps is
     * first used.
     */
    private static final FilterRegistry filterSource = App.getAppComponent().getFilterRegistry();

    private static Bitmap drawSignatures(Bitmap scaled, List<SignatureData> signatures) {
        Bitmap transformed = scaled.copy(scaled.getConfig(), true);
        // The source is recycled right after copying, so callers must not touch the bitmap they
        // passed in.
        scaled.recycle();

        Canvas signCanvas = new Canvas(transformed);
        for (SignatureData signatureData : signatures) {
            // Each signature triggers its own blocking database read.
            PageAnnotation signature = getSignatureById(signatureData.getSignatureId());
            signature.drawSignature(signatureData, signCanvas, transformed.getWidth(), transformed.getHeight());
        }

        return transformed;
    }

    public static Bitmap processPage(Bitmap input, PageData pageData, int dpi, boolean needToScale) {

        // The crop's output size comes from the page's stored outWidth and outHeight.
        Bitmap scaled = applyPerspectiveCrop(
                input, pageData.getPoints(), pageData.getOutWidth(), pageData.getOutHeight());
        scaled = rotate(scaled, pageData.getRotation());
        Bitmap processed = applyColorFilter(scaled, filterSource.getFilter(pageData.getFilterIndex()).getColorFilter());

        if (pageData.isCleanedUp) {
            processed = cleanUp(processed);
        }

        // Signatures are drawn after rotation and filtering, so neither of those steps rotates or
        // tints them.
        processed = drawSignatures(processed, getSignatures(pageData));

        if (needToScale) {
            // Scaling needs the paper format looked up by the page's format index.
            PageSize size = PageSize.helper.findById(pageData.getFormatIndex());
            return scaleToPage(processed, size, dpi, pageData);
        }

        return processed;
    }

    private static Bitmap cleanUp(Bitmap scaledImg) {
        Mat matImg = MatConverter.toMat(scaledImg);
        // Segments the image with fixed parameters and keeps the extracted foreground.
        ForegroundExtractor foregroundExtractor = new ForegroundExtractor(matImg, 51, 50, 160);
        return MatConverter.toBitmap(foregroundExtractor.extract(ForegroundExtractor.Mode.GCMODE));
    }

    public static Bitmap applyColorFilter(Bitmap bitmap, ColorFilter filter) {
        // The filtered source is drawn over a mutable copy of itself; the input is left intact and
        // not recycled.
        Bitmap transformed = bitmap.copy(bitmap.getConfig(), true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);

        Canvas canvas = new Canvas(transformed);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return transformed;
    }


    private static PageAnnotation getSignatureById(int signatureId) {
        // blocking read of the stored signature
        return DocumentsDatabase.Companion.getInstance()
                .getDocumentDao()
                .getPageAnnotation(signatureId)
                .blockingGet();
    }

    private static List<SignatureData> getSignatures(PageData pageData) {
        return pageData.signatures;
    }

    public static Bitmap applyPerspectiveCrop(Bitmap image, List<Point> points, int outWidth, int outHeight) {
        if (points != null && !points.isEmpty()) {

            // Ratio of the current width to the stored output width; for a 2000-pixel-wide image
            // and outWidth 1000, the corner points are scaled with factor 2.0 before warping.
            float sizeFactor = (float) image.getWidth() / (float) outWidth;
            List<Point> scaledPoints = GeometryUtils.scalePoints(points, sizeFactor);

            return MatConverter.warpPerspective(image, scaledPoints);
        } else {
            // With no points the same bitmap object is returned, not a copy.
            return image;
        }
    }

    public static Bitmap scale(Bitmap image, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
    }

    public static Bitmap cropToAspect(Bitmap image, PageSize size, int reqWidth, int reqHeight) {
        // Example: a 3x4 format gives ratio 0.75, and a 1000x1500 image then yields height 2000
        // and widthPercent 2.0, so the width stretches to 2000 while the height stays; with
        // reqWidth 2500, scaleFactor 1.25 gives scales 2.5 and 1.25.
        float sourceRatio = (float) size.getWidth() / (float) size.getHeight();
        float height = ((float) image.getHeight()) / sourceRatio;
        float widthPercent = height / ((float) image.getWidth());
        float heightPercent = 1;

        if (height < reqWidth) {
            float scaleFactor = reqWidth / height;
            widthPercent *= scaleFactor;
            heightPercent = scaleFactor;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(widthPercent, heightPercent);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
    }

    public static Bitmap scaleToPage(Bitmap scannedImg, PageSize format, int dpi, PageData pageData) {
        float requiredWidth;
        float requiredHeight;

        // Angles that are multiples of 180 take the format's height as the target width and its
        // width as the target height; other angles, such as 90, keep them unswapped.
        if (pageData.getRotation() % 180 == 0) {
            requiredWidth = UnitConverter.scaleToTarget(format.getHeight(), dpi);
            requiredHeight = UnitConverter.scaleToTarget(format.getWidth(), dpi);
        } else {
            requiredWidth = UnitConverter.scaleToTarget(format.getWidth(), dpi);
            requiredHeight = UnitConverter.scaleToTarget(format.getHeight(), dpi);
        }

        Matrix matrix = new Matrix();
        // Width and height scale separately, so the result hits the target size exactly even if
        // the aspect ratio changes.
        float widthFactor = requiredWidth / scannedImg.getWidth();
        float heightFactor = requiredHeight / scannedImg.getHeight();
        matrix.postScale(widthFactor, heightFactor);
        return Bitmap.createBitmap(scannedImg, 0, 0, scannedImg.getWidth(), scannedImg.getHeight(), matrix, false);
    }

    /**
     * Rotates bitmap on given angle
     *
     * @return rotated bitmap
     */
    public static Bitmap rotate(Bitmap input, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The last argument turns on filtering; at 90 or 270 degrees the result's width and height
        // swap.
        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
    }
}
