package app.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.dratavo.norvezo.Documents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.settings.PageSize;
import imaging.MatConverter;

@RunWith(RobolectricTestRunner.class)
public class QuadDetectorTest {

    /** A white quadrilateral with the given corners (any order) on a dark ground, as an RGBA Mat. */
    private static Mat drawn(int width, int height, float... corners) {
        return MatConverter.toMat(Documents.sheet(width, height, corners));
    }

    private static void assertNear(double x, double y, Point actual) {
        assertEquals("x of " + actual, x, actual.x, 6);
        assertEquals("y of " + actual, y, actual.y, 6);
    }

    @Test
    public void findsTheCornersOfADrawnQuadrilateralTopLeftTopRightBottomLeftBottomRight() {
        // drawn clockwise from the top right, on an image larger than the 320 px work size
        Mat image = drawn(640, 480, 490, 90, 470, 410, 150, 390, 170, 70);

        List<Point> corners = new QuadDetector(Math.PI / 180).detectWithMode(image, PageSize.Standart, false);

        assertNotNull(corners);
        assertEquals(4, corners.size());
        assertNear(170, 70, corners.get(0));
        assertNear(490, 90, corners.get(1));
        assertNear(150, 390, corners.get(2));
        assertNear(470, 410, corners.get(3));
    }

    @Test
    public void findsNothingWithoutAPageAndFramesOtherFormatsByTheirShape() {
        Mat blank = drawn(320, 240);
        assertNull(new QuadDetector(Math.PI / 180).detectWithMode(blank, PageSize.Standart, false));
        // an image within the work size is not scaled, and the caller's image stays usable
        assertEquals(320, blank.width());

        // an ID card (86 x 54) is framed as a centred rectangle of its own shape
        List<Point> card = new QuadDetector(Math.PI / 180).detectWithMode(drawn(320, 240, 40, 40, 280, 40, 280, 200, 40, 200), PageSize.IdCard, false);
        assertEquals(4, card.size());
        double width = card.get(1).x - card.get(0).x;
        double height = card.get(2).y - card.get(0).y;
        assertEquals(86.0 / 54.0, width / height, 0.05);
        assertEquals(card.get(0).y, card.get(1).y, 0.5);
        assertEquals(card.get(0).x, card.get(2).x, 0.5);
    }
}
