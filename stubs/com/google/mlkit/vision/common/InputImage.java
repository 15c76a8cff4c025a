// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common), which Maven Central does not serve:
// an image for the text recognizer stand-in, made from a Bitmap. Only fromBitmap and the size the app reads.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The app turns the pixels itself and passes 0; other rotations are not applied here. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
