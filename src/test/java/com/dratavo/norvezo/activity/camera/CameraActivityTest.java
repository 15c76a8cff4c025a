/*
 * Robolectric tests of CameraActivity driven by JpegCamera, which serves the JPEG named by a
 * system property both as every preview frame and as the captured picture. setUp resets the app
 * and points that property at a generated 640 x 480 sheet. Each test opens the screen, gives the
 * preview its surface, and waits until a page outline is detected. It then taps capture and waits
 * until the view model's scan list grows and the activity's capturing flag drops. The tests cover
 * stored corners and orientation, recovery after unreadable or unsavable shots, a fresh session
 * after a document was opened, and cancel.
 */
package com.dratavo.norvezo.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import android.view.View;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;


import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import app.pages.PageManager;

import model.PageData;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private Context context;

    @Before
    public void setUp() throws IOException {
        Screens.freshApp();
        context = RuntimeEnvironment.getApplication();
        // JpegCamera reads this property for every preview frame and every shot and throws when it
        // is unset, so it must be set before any screen opens.
        System.setProperty(JpegCamera.PICTURE_PROPERTY, page("page").getAbsolutePath());
    }

    /** A white sheet, a little turned, on a dark table: 640 x 480. */
    static File page(String name) throws IOException {
        // Documents writes the sheet as a JPEG under the given name; the returned File carries
        // that path, so callers can copy it or set it as the camera's picture.
        return new File(Documents.jpeg(Documents.sheet(640, 480, 170, 70, 490, 90, 470, 410, 150, 390), name).getPath());
    }

    private CameraActivity open() throws ClassNotFoundException {
        // the main screen's "new scan", once the camera may be used
        return open(Screens.fromMainScreen(R.id.action_new_scan, "android.permission.CAMERA"));
    }

    private CameraActivity open(Intent intent) {
        // Fails early if the main screen's action does not target CameraActivity, before the
        // activity is built from that intent.
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        // Lets the activity's startup work run for 200 ms. The preview surface is then handed over
        // by showPreview, because no window is laid out here to create it.
        Screens.idle(200);
        JpegCamera.showPreview(activity.findViewById(R.id.cameraView));
        return activity;
    }

    private static void waitForOutline(CameraActivity activity) {
        // detectedPolygon is a private field read by reflection and stays null until an outline
        // has been found in a preview frame. Tests wait on it before capturing or taking a screen
        // picture.
        Screens.waitFor("the page outline", () -> ReflectionHelpers.getField(activity, "detectedPolygon") != null);
    }

    /** Takes a picture and waits until its page is stored and the screen is ready for the next one. */
    private static void capture(CameraActivity activity) {
        // The size is counted first, so the wait below requires exactly one more page rather than
        // any non-empty list.
        int before = scans(activity).size();
        activity.findViewById(R.id.capture).performClick();
        // Both conditions are needed. Waiting only for the list could return while capturing is
        // still true, and waiting only for the flag would pass on a shot that stored nothing.
        Screens.waitFor("the stored page", () -> scans(activity).size() == before + 1
                && !(Boolean) ReflectionHelpers.getField(activity, "capturing"));
    }

    private static List<PageData> scans(CameraActivity activity) {
        // ViewModelProviders.of returns the activity-scoped CameraViewModel, the same instance the
        // activity uses, so its live scan list can be read directly.
        return ViewModelProviders.of(activity).get(CameraViewModel.class).getScansLiveData().getValue();
    }

    @Test
    public void captureOnAKnownPictureStoresOnePageWithItsDetectedCorners() throws Exception {
        CameraActivity activity = open();
        int before = scans(activity).size();
        waitForOutline(activity);
        Screens.picture(activity, new File("target/screens/camera.png"));

        capture(activity);

        // Pages are appended, so the new page sits at the index equal to the earlier count.
        PageData page = scans(activity).get(before);
        List<Point> corners = page.getCorners();
        assertNotNull(corners);
        assertEquals(4, corners.size());
        for (Point corner : corners) {
            // Corners are in the stored image's pixel space, so each one must lie within 0..width
            // and 0..height, inclusive.
            assertTrue(corner.toString(), corner.x >= 0 && corner.x <= page.getWidth());
            assertTrue(corner.toString(), corner.y >= 0 && corner.y <= page.getHeight());
        }
        // the picture is stored turned upright in the app's files (FileProvider's "files" root)
        Bitmap stored;
        // The page's URI points into FileProvider's files root, so its last path segment names the
        // file inside getFilesDir.
        try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), page.getImageUri().getLastPathSegment()))) {
            stored = BitmapFactory.decodeStream(in);
        }
        // The source picture is 640 wide and 480 high. A stored size of 480 x 640 shows that it
        // was turned a quarter turn, and the page records the width of the turned image.
        assertEquals(480, stored.getWidth());
        assertEquals(640, stored.getHeight());
        assertEquals(stored.getWidth(), page.getWidth());
        Screens.picture(activity, new File("target/screens/camera_captured.png"));

        Screens.idle(100);
        // Done opens the page editor; selectedPage must be the new page's index, the count taken
        // before capturing.
        activity.findViewById(R.id.done).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dratavo.norvezo.activity.page.edit.PageEditActivityPort", editor.getComponent().getClassName());
        assertEquals(before, editor.getIntExtra("selectedPage", -1));
    }

    @Test
    public void aShotThatCanNotBeReadOrSavedLeavesTheCameraReadyForTheNext() throws Exception {
        // This copy lives in the cache directory, so it stays readable while the files directory
        // is renamed away further down.
        File good = new File(context.getCacheDir(), "page.jpg");
        java.nio.file.Files.copy(page("page").toPath(), good.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File broken = new File(context.getCacheDir(), "broken.jpg");
        // Three bytes that BitmapFactory cannot decode as an image.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        CameraActivity activity = open();
        waitForOutline(activity);

        // the camera hands over a picture that can't be decoded
        System.setProperty(JpegCamera.PICTURE_PROPERTY, broken.getPath());
        activity.findViewById(R.id.capture).performClick();
        // capturing is already true right after the click, because JpegCamera delivers the picture
        // later through a post to the main looper.
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "capturing"));
        Screens.waitFor("ready again", () -> !(Boolean) ReflectionHelpers.getField(activity, "capturing"));
        // freshApp left the list empty, so a size of 0 shows the failed shot added nothing.
        assertEquals(0, scans(activity).size());

        // the page's file can't be written: the app's files folder is not a folder
        System.setProperty(JpegCamera.PICTURE_PROPERTY, good.getPath());
        File files = context.getFilesDir();
        File aside = new File(files.getParentFile(), "files-aside");
        // Renaming the files directory and creating an empty file under its name makes any write
        // into it fail. Both renameTo and createNewFile must succeed for the setup to be valid.
        assertTrue(files.renameTo(aside) && files.createNewFile());
        activity.findViewById(R.id.capture).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "capturing"));
        Screens.waitFor("ready again", () -> !(Boolean) ReflectionHelpers.getField(activity, "capturing"));
        assertEquals(0, scans(activity).size());
        // detectedPreview being GONE shows that the failed save left no captured preview on
        // screen.
        assertEquals(View.GONE, activity.findViewById(R.id.detectedPreview).getVisibility());

        // The directory is restored, so the last capture shows that the screen still works after
        // both failures.
        assertTrue(files.delete() && aside.renameTo(files));
        capture(activity);
        assertEquals(1, scans(activity).size());
    }

    @Test
    public void newScanFromTheMainScreenStartsWithNoPagesAfterADocumentWasOpened() throws Exception {
        Documents.clear();
        Documents.store("1700000000000", "Tax Forms", Color.WHITE, Color.YELLOW, Color.RED);
        Activity main = Screens.launch();
        Screens.tapDocument(main, 1, 0);
        // A fresh CameraViewModel reaches the same scanStore, so opening the stored document put
        // its three pages into a store that outlives any one view model.
        assertEquals(3, new CameraViewModel().scanStore.getPages().size());

        // back on the main screen
        CameraActivity activity = open(Screens.fromMainScreen(main, R.id.action_new_scan, "android.permission.CAMERA"));
        // Although the store holds the opened document's three pages, a new scan from the main
        // screen must start with an empty list.
        assertTrue(scans(activity).isEmpty());
        waitForOutline(activity);
        capture(activity);
        assertEquals(1, scans(activity).size());
    }

    @Test
    public void cancelRemovesOnlyThePagesOfThisSessionOnceTheSettingsPanelIsClosed() throws Exception {
        PageManager pages = new CameraViewModel().scanStore;
        // This page is added before the camera opens, so it is a page that must survive cancel.
        PageData earlier = new PageData(PageData.TYPE_SCAN, Documents.image("earlier", Color.BLUE));
        pages.getPageStore(1).addPage(earlier);
        // as the document screen's "Add page" opens it, to add to that document's pages
        CameraActivity activity = open(new Intent(context, CameraActivity.class));
        waitForOutline(activity);
        capture(activity);
        capture(activity);
        // The earlier page plus the two captures.
        assertEquals(3, pages.getPages().size());

        activity.findViewById(R.id.cameraSettingsIcon).performClick();
        Screens.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraSettingsLayout).getVisibility());
        // With the settings panel open, back only closes the panel: the activity keeps running and
        // no page is removed.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.cameraSettingsLayout).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(3, pages.getPages().size());

        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel drops the two pages captured in this session and keeps the earlier page, as the
        // same instance.
        assertEquals(1, pages.getPages().size());
        assertSame(earlier, pages.getPages().get(0));
    }
}
