/*
 * Checks that SignatureData.clone gives a separate object that still equals its source, with the
 * same hash code and a match in List.contains, and that changing the x ratio or the width of a
 * clone ends that equality.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The placing screen's snapshot holds clones and finds changes and removals by equality. */
@RunWith(RobolectricTestRunner.class)
public class SignatureDataTest {
    @Test
    public void aCloneEqualsItsOriginalUntilEitherChanges() {
        SignatureData data = new SignatureData(0.25f, 0.5f, Uri.parse("file:///sign.png"), 120, 40, 600, 800, 7, 2, 150f, 420f, 99);
        data.setSignatureDataId("file:///sign.png150.0420.0");
        data.setPageIndex(1);

        // Each change is made on its own clone of the untouched original, so the width check is
        // not mixed up with the x-ratio change before it.
        SignatureData clone = data.clone();
        assertNotSame(data, clone);
        assertEquals(data, clone);
        assertEquals(data.hashCode(), clone.hashCode());
        List<SignatureData> page = new ArrayList<>();
        page.add(data);
        assertTrue(page.contains(clone));

        clone.setXRatio(0.3f);
        assertNotEquals(data, clone);
        SignatureData resized = data.clone();
        resized.setWidth(130);
        assertNotEquals(data, resized);
    }
}
