/*
 * Runs the image transforms on small bitmaps drawn in the test. It covers FilterTransform modes 0
 * to 3, a 90-degree RotateTransform and a PerspectiveCropTransform on a drawn white sheet. It
 * checks pixel colours and output sizes, and the crop's equals and hashCode, including when the
 * crop has no corners.
 */
package app.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import com.dratavo.norvezo.Documents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransformsTest {
    /**
     * BitmapPoolAdapter keeps no bitmaps and gives out new ones, so no pooled bitmap can be reused
     * between transforms.
     */
    private final BitmapPool pool = new BitmapPoolAdapter();

    /** Light paper (200, 190, 170) with a dark ink bar (40, 30, 60) across the middle. */
    private static Bitmap page() {
        // The bar runs from (5,12) to (35,18), so (2,2) lies on the paper and (20,15) lies inside
        // the ink, the two points the filter checks read.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 190, 170));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(40, 30, 60));
        canvas.drawRect(5, 12, 35, 18, ink);
        return bitmap;
    }

    @Test
    public void colourFiltersChangeTheCopyAndLeaveTheInputAlone() {
        Bitmap input = page();
        Bitmap original = new FilterTransform(0).transform(pool, input, 40, 30);
        // Mode 0 leaves the paper pixel exactly as drawn.
        assertEquals(input.getPixel(2, 2), original.getPixel(2, 2));

        Bitmap gray = new FilterTransform(2).transform(pool, input, 40, 30);
        int paper = gray.getPixel(2, 2);
        assertEquals(Color.red(paper), Color.green(paper));
        assertEquals(Color.green(paper), Color.blue(paper));
        // The input still holds its drawn colour after the gray filter, so the filter wrote its
        // result into another bitmap.
        assertEquals(Color.rgb(200, 190, 170), input.getPixel(2, 2));

        Bitmap blackAndWhite = new FilterTransform(3).transform(pool, input, 40, 30);
        assertTrue("paper turns white", Color.red(blackAndWhite.getPixel(2, 2)) > 240);
        assertTrue("ink turns black", Color.red(blackAndWhite.getPixel(20, 15)) < 15);

        Bitmap colored = new FilterTransform(1).transform(pool, input, 40, 30);
        int c = colored.getPixel(2, 2);
        // The paper's red minus blue is 200 - 170 = 30, and mode 1 must spread them further apart
        // than that.
        assertTrue("colours grow apart", Color.red(c) - Color.blue(c) > 200 - 170);
    }

    @Test
    public void rotationTurnsThePage() {
        Bitmap input = page();
        input.setPixel(0, 0, Color.RED);
        // Turning by 90 degrees swaps the sides to 30 x 40, and the red pixel at input (0,0) ends
        // at (29,0), the top right, as a clockwise turn maps (x, y) to (29 - y, x).
        Bitmap rotated = new RotateTransform(90).transform(pool, input, 40, 30);
        assertEquals(30, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(29, 0));
    }

    @Test
    public void perspectiveCropCutsOutTheQuadrilateral() {
        // The sheet is drawn through its corners in order around the edge, while the crop takes
        // them as top left, top right, bottom left, bottom right.
        Bitmap photo = Documents.sheet(200, 160, 40, 20, 170, 30, 160, 140, 30, 130);

        PerspectiveCropTransform crop = new PerspectiveCropTransform(Arrays.asList(
                new Point(40, 20), new Point(170, 30), new Point(30, 130), new Point(160, 140)), 200, 160);
        Bitmap cropped = crop.transform(pool, photo, 200, 160);
        // the output size is part of the cache key
        assertNotEquals(crop, new PerspectiveCropTransform(crop.points, 100, 80));
        // The output is smaller than the photo, and the points 5 px in from three corners and at
        // the centre must be white (red above 200), so the dark ground outside the sheet was cut
        // away.
        assertTrue(cropped.getWidth() < 200 && cropped.getHeight() < 160);
        for (int[] p : new int[][]{{5, 5}, {cropped.getWidth() - 5, 5}, {cropped.getWidth() / 2, cropped.getHeight() / 2},
                {5, cropped.getHeight() - 5}}) {
            assertTrue("white at " + p[0] + "," + p[1], Color.red(cropped.getPixel(p[0], p[1])) > 200);
        }

        // a page without crop corners compares and hashes without failing
        PerspectiveCropTransform none = new PerspectiveCropTransform(null, 0, 0);
        assertNotEquals(crop, none);
        assertEquals(none, new PerspectiveCropTransform(null, 0, 0));
        assertEquals(none.hashCode(), new PerspectiveCropTransform(null, 0, 0).hashCode());
    }
}
