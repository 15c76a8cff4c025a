/*
 * Tests DirectoryActivity.Companion.getUniqueName: a name that no stored document uses is kept,
 * and a taken one gets the smallest number in parentheses that is still free.
 */
package directory;

import static org.junit.Assert.assertEquals;

import com.dratavo.norvezo.activity.directory.DirectoryActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.dao.DocumentDate;

public class UniqueNameTest {
    @Test
    public void takesTheNameOrTheFirstFreeSuffix() {
        DirectoryActivity.Companion names = DirectoryActivity.Companion;
        assertEquals("Scan", names.getUniqueName(0, "Scan", Collections.emptyList()));
        assertEquals("Scan (1)", names.getUniqueName(0, "Scan",
                Arrays.asList(new DocumentDate("1", "Scan"), new DocumentDate("2", "Other"))));
        // The taken suffixes come out of order, (2) before (1), and the result is still (3), the
        // first number after 1 and 2 that no name uses.
        assertEquals("Scan (3)", names.getUniqueName(0, "Scan", Arrays.asList(new DocumentDate("1", "Scan"),
                new DocumentDate("2", "Scan (2)"), new DocumentDate("3", "Scan (1)"))));
    }
}
