package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.directory.DirectoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {
    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Documents.clear();
    }

    @Test
    public void listsStoredDocumentsAsListThenGrid() throws Exception {
        Documents.store("1700000000000", "Invoice", Color.WHITE, Color.YELLOW);
        Documents.store("1710000000000", "Letter", Color.CYAN);

        Activity activity = Screens.launch();
        assertTrue(activity instanceof DirectoryActivity);
        RecyclerView list = activity.findViewById(R.id.documents);
        Screens.waitFor("two rows", () -> list.getChildCount() == 2);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager
                && !(list.getLayoutManager() instanceof GridLayoutManager));
        // newest document first (the query orders by id, descending)
        assertRow(list.getChildAt(0), "Letter", "03/09/2024", "1");
        assertRow(list.getChildAt(1), "Invoice", "11/14/2023", "2");
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image);
        Screens.waitFor("thumbnail", () -> thumbnail.getDrawable() != null);
        Screens.picture(activity, new File("target/screens/directory-list.png"));

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        Screens.waitFor("grid", () -> list.getLayoutManager() instanceof GridLayoutManager && list.getChildCount() == 2);
        assertRow(list.getChildAt(0), "Letter", "03/09/2024", "1");
        assertRow(list.getChildAt(1), "Invoice", "11/14/2023", "2");
    }

    @Test
    public void emptyDatabaseShowsTheEmptyMessage() throws Exception {
        Activity activity = Screens.launch();
        TextView empty = activity.findViewById(R.id.empty);
        Screens.waitFor("empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.documents)).getChildCount());
    }

    private static void assertRow(View row, String name, String date, String pages) {
        assertNotNull(row);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(pages, ((TextView) row.findViewById(R.id.pages_counter)).getText().toString());
    }
}
