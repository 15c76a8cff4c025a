/*
 * Sends signature strokes through PageAnnotation's JSON converter and back, and feeds
 * SignatureStrokeAdapter JSON with a null field, an unknown nested field and no points, to see
 * which values the reader keeps and which it falls back from.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;

import com.dratavo.norvezo.activity.signature.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.dao.PageAnnotation;

@RunWith(RobolectricTestRunner.class)
public class SignatureStrokeAdapterTest {
    @Test
    public void strokesSurviveTheJsonTheDatabaseKeeps() {
        SignatureStroke stroke = new SignatureStroke(Color.RED, 8);
        stroke.points.add(new PointF(0.1f, 0.2f));
        stroke.points.add(new PointF(0.3f, 0.4f));
        stroke.setOriginalWidth(400);
        stroke.setOriginalHeight(300);
        ArrayList<SignatureStroke> strokes = new ArrayList<>();
        strokes.add(stroke);

        PageAnnotation.PointsJsonConverter converter = new PageAnnotation.PointsJsonConverter();
        // toJson and then fromJson on the same list. The stroke read back must have its colour,
        // thickness, original size and both points, and its path must not be empty, so reading
        // fills the path as well as the point list.
        SignatureStroke read = converter.fromJson(converter.toJson(strokes)).get(0);
        assertEquals(Color.RED, read.color);
        assertEquals(8, read.thickness);
        assertEquals(400, read.originalWidth);
        assertEquals(300, read.originalHeight);
        assertEquals(2, read.points.size());
        assertEquals(0.3f, read.points.get(1).x, 0);
        assertEquals(0.4f, read.points.get(1).y, 0);
        assertFalse(read.path.isEmpty());
    }

    @Test
    public void nullOrMissingFieldsKeepTheDrawingDefaultsAndUnknownOnesAreSkipped() throws Exception {
        // "color" is null and "points" is absent, so both keep a new stroke's values:
        // DrawView.color and an empty list. "extra" holds an array with an object inside, and it
        // must be skipped whole for the "thickness" after it to still be read as 4.
        SignatureStroke read = new SignatureStrokeAdapter()
                .fromJson("{\"color\":null,\"extra\":[1,{\"a\":2}],\"thickness\":4}");
        assertEquals(DrawView.color, read.color);
        assertEquals(4, read.thickness);
        assertTrue(read.points.isEmpty());
    }
}
