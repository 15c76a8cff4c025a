/*
 * Robolectric tests of the page editor opened as after a camera scan. scan stores coloured pages
 * in the shared store and the scan database, and openEditor waits for the selected page and its
 * images. The tests click the editor's bar, footer and card views, then check the page objects,
 * the database, the image files on disk, the dialogs found by tag and the intents recorded by the
 * shadow activity. Edits land asynchronously, so most checks poll with waitFor before asserting.
 */
package com.dratavo.norvezo.activity.page.edit;

import static com.dratavo.norvezo.activity.page.edit.EditorScan.bar;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.openEditor;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scan;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scanDatabase;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.camera.CameraActivity;
import com.dratavo.norvezo.activity.document.DocumentActivity;
import com.dratavo.norvezo.activity.page.ViewHolder;
import com.dratavo.norvezo.activity.photos.PhotosActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.PageSize;
import model.PageData;

/** The page editor as the camera opens it on a new scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PageEditActivityTest {

    @Test
    public void rotateTurnsTheStoredPageByMinus90() throws Exception {
        // With three pages, the editor opens on index 1, which the counter shows one-based as
        // "Page 2 of 3".
        List<PageData> pages = scan("rot", Color.WHITE, Color.YELLOW, Color.CYAN);
        AppCompatActivity editor = openEditor(1);
        TextView number = editor.findViewById(R.id.txtPageNumber);
        assertEquals("Page 2 of 3", number.getText().toString());
        assertEquals(PageSize.Standart.getLabel(), ((TextView) bar(editor, R.id.currentFormatTextView)).getText().toString());
        Screens.picture(editor, new File("target/screens/page-editor.png"));

        editor.findViewById(R.id.rotate_container).performClick();
        // The rotation is applied asynchronously and only to the shown page, so the test polls for
        // -90 on index 1 alone.
        Screens.waitFor("turned page", () -> pages.get(1).getRotation() == -90);
        assertEquals(0, pages.get(0).getRotation());
        assertEquals(0, pages.get(2).getRotation());
        // The database rows must list rotations in store order, with only the middle page turned.
        assertEquals(Arrays.asList(0, -90, 0), rotations(scanDatabase()));
        Screens.idle(300);
        Screens.picture(editor, new File("target/screens/page-editor-rotated.png"));
    }

    @Test
    public void formatFromTheMenuGoesToAllPages() throws Exception {
        List<PageData> pages = scan("fmt", Color.WHITE, Color.YELLOW);
        AppCompatActivity editor = openEditor(0);

        // The format menu here runs with apply-to-all left at its default, so a choice reaches
        // every page.
        bar(editor, R.id.currentFormatLayout).performClick();
        DialogFragment menu = Screens.shownMenu(editor);
        Screens.choose(menu, PageSize.Letter.getLabel());

        // The poll watches page 1, not the shown page 0, so it passes only once the format has
        // spread to the other pages.
        Screens.waitFor("new format", () -> pages.get(1).getNewCameraFormatId() == PageSize.Letter.getId());
        assertEquals(PageSize.Letter.getId(), pages.get(0).getNewCameraFormatId());
        // Changing the format must not alter a page's rotation.
        assertEquals(0, pages.get(0).getRotation());
        assertEquals(PageSize.Letter.getLabel(), ((TextView) bar(editor, R.id.currentFormatTextView)).getText().toString());
    }

    @Test
    public void formatGoesToTheShownPageOnlyWhenApplyToAllIsOff() throws Exception {
        List<PageData> pages = scan("one", Color.WHITE, Color.YELLOW);
        AppCompatActivity editor = openEditor(1);

        bar(editor, R.id.currentFormatLayout).performClick();
        DialogFragment menu = Screens.shownMenu(editor);
        RecyclerView rows = menu.getDialog().findViewById(R.id.recycler);
        ((android.widget.CompoundButton) rows.getChildAt(0).findViewById(R.id.switchView)).performClick();
        assertFalse(editor.getSharedPreferences("applyToAllPrefs", Activity.MODE_PRIVATE).getBoolean("applyToAllFormats", true));
        Screens.choose(menu, PageSize.A4.getLabel());

        // Only the shown page 1 takes A4, and page 0 keeps the Standart format that scan gave it.
        Screens.waitFor("new format", () -> pages.get(1).getNewCameraFormatId() == PageSize.A4.getId());
        assertEquals(PageSize.Standart.getId(), pages.get(0).getNewCameraFormatId());
    }

    @Test
    public void aRotatedEditorKeepsTheModeItWasOpenedIn() throws Exception {
        scan("turned", Color.WHITE);
        // opened on a saved document: Back, not Cancel
        AppCompatActivity editor = EditorScan.openRotated(
                PageEditActivity.createBaseIntent(RuntimeEnvironment.getApplication(), true, true));
        // After recreation the bar must still show Back and hide Cancel, so the mode has to
        // survive the rebuild.
        assertEquals(View.VISIBLE, bar(editor, R.id.backButton).getVisibility());
        assertEquals(View.GONE, bar(editor, R.id.cancel).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenShowsThePreviousPage() throws Exception {
        List<PageData> pages = scan("del", Color.WHITE, Color.YELLOW, Color.CYAN);
        List<Uri> uris = uris(pages);
        AppCompatActivity editor = openEditor(2);

        // Delete first shows a confirmation tagged "DeletePageDialog"; the store still holds all
        // three pages until it is confirmed.
        editor.findViewById(R.id.delete_container).performClick();
        Screens.idle(100);
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DeletePageDialog");
        assertNotNull(confirm);
        assertEquals(3, store().size());
        confirm.getDialog().findViewById(R.id.delete_button).performClick();

        DiscreteScrollView carousel = editor.findViewById(R.id.pagesScrollView);
        // An item count of 3 is the two remaining pages plus the add card, and the current item
        // moves to 1, the page before the deleted last one.
        Screens.waitFor("two pages", () -> carousel.getAdapter().getItemCount() == 3 && carousel.getCurrentItem() == 1);
        assertEquals(uris.subList(0, 2), uris(store().getPages()));
        // Confirming removes the page from the store, keeping the other two in order, and deletes
        // its image file.
        assertFalse(new File(uris.get(2).getPath()).exists());
        assertEquals("Page 2 of 2", ((TextView) editor.findViewById(R.id.txtPageNumber)).getText().toString());
    }

    @Test
    public void doneOpensTheDocumentScreenAndNextLeavesThumbnailsMode() throws Exception {
        scan("done", Color.WHITE, Color.YELLOW);
        AppCompatActivity editor = openEditor(1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.footerLayout).getVisibility());
        // In full mode the footer is shown and Next is hidden.
        assertEquals(View.GONE, bar(editor, R.id.next).getVisibility());

        bar(editor, R.id.done).performClick();
        // Done finishes the editor and starts the document screen with no extras at all.
        assertTrue(editor.isFinishing());
        Intent document = shadowOf(editor).getNextStartedActivity();
        assertTrue(DocumentActivity.class.isAssignableFrom(Class.forName(document.getComponent().getClassName())));
        assertTrue(document.getExtras() == null || document.getExtras().isEmpty());

        // A thumbnails editor is started on its own on the same two pages; its footer swaps to the
        // retake/delete one.
        Intent thumbnails = PageEditActivity.createThumbnailsIntent(editor, false, false)
                .putExtra("selectedPage", 1).putExtra("flow", 1);
        AppCompatActivity strip = EditorScan.open(thumbnails);
        DiscreteScrollView carousel = strip.findViewById(R.id.pagesScrollView);
        Screens.waitFor("page 2", () -> carousel.getCurrentItem() == 1);
        assertEquals(2, carousel.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, strip.findViewById(R.id.footer2RetakeDelete).getVisibility());
        assertEquals(View.GONE, strip.findViewById(R.id.footerLayout).getVisibility());
        Screens.picture(strip, new File("target/screens/page-editor-thumbnails.png"));

        bar(strip, R.id.next).performClick();
        // Each extra is read with a default opposite to the expected value, so a missing extra
        // fails the check.
        Intent full = shadowOf(strip).getNextStartedActivity();
        assertTrue(PageEditActivity.class.isAssignableFrom(Class.forName(full.getComponent().getClassName())));
        assertFalse(full.getBooleanExtra("isFromThumbnails", true));
        assertTrue(full.getBooleanExtra("shouldWarnAboutDeleting", false));
        assertEquals(1, full.getIntExtra("selectedPage", -1));
        assertEquals(1, full.getIntExtra("flow", -1));
    }

    @Test
    public void cancelOnANewScanDeletesItsPagesAfterTheDialog() throws Exception {
        List<PageData> pages = scan("cancel", Color.WHITE, Color.YELLOW);
        List<Uri> uris = uris(pages);
        AppCompatActivity editor = openEditor(0);

        // Cancel on a new scan first shows a confirmation tagged "DeletePagesInScanDialog".
        bar(editor, R.id.cancel).performClick();
        Screens.idle(100);
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DeletePagesInScanDialog");
        assertEquals(editor.getString(R.string.delete_pages_in_scan_title),
                ((TextView) confirm.getDialog().findViewById(R.id.title)).getText().toString());
        confirm.getDialog().findViewById(R.id.delete_button).performClick();

        // Confirming finishes the editor with RESULT_OK and the clear-pages flag, and leaves the
        // store, the image files and the scan database all empty.
        Screens.waitFor("closed", editor::isFinishing);
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(CameraActivity.CLEAR_PAGES_KEY, false));
        assertTrue(store().getPages().isEmpty());
        for (Uri uri : uris) assertFalse(new File(uri.getPath()).exists());
        assertTrue(scanDatabase().isEmpty());
    }

    @Test
    public void retakeAndAddPageOpenTheCameraAndTheGallery() throws Exception {
        // Both permissions are granted up front so that the clicks lead to started intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        scan("add", Color.WHITE, Color.YELLOW);
        AppCompatActivity editor = openEditor(1);

        editor.findViewById(R.id.retake_container).performClick();
        // Retake starts the camera for a result, carrying the shown page's index and an
        // isFromThumbnails flag of true.
        ShadowActivity.IntentForResult retake = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), retake.intent.getComponent().getClassName());
        assertEquals(1, retake.intent.getIntExtra("retakePage", -1));
        assertTrue(retake.intent.getBooleanExtra("isFromThumbnails", false));
        assertEquals(1001, retake.requestCode);

        // the card after the pages adds one
        DiscreteScrollView carousel = editor.findViewById(R.id.pagesScrollView);
        // Position 2, past the two pages, is the add card, and the page counter is hidden while it
        // is shown.
        carousel.scrollToPosition(2);
        Screens.waitFor("add card", () -> carousel.getCurrentItem() == 2);
        ViewHolder add = (ViewHolder) carousel.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, add.addNewLayout.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.pageCounter).getVisibility());
        Screens.picture(editor, new File("target/screens/page-editor-add-card.png"));

        add.itemView.performClick();
        // Choosing take-a-picture from the add card's menu starts the camera for a result.
        Screens.choose(Screens.shownMenu(editor), editor.getString(R.string.take_a_picture));
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(45, camera.requestCode);

        // Time passes between the two menus before the card is clicked again.
        Screens.idle(100);
        add.itemView.performClick();
        Screens.choose(Screens.shownMenu(editor), editor.getString(R.string.upload_from_gallery));
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertTrue(PhotosActivity.class.isAssignableFrom(Class.forName(gallery.intent.getComponent().getClassName())));
        // The gallery is started for a result with a filter of JPEG only.
        assertArrayEquals(new String[]{"image/jpeg"}, gallery.intent.getStringArrayExtra("MEDIA_TYPE_FILTER"));
        assertEquals(1000, gallery.requestCode);
    }

    @Test
    public void pageCardOnceUsedForAddingPagesNoLongerOpensTheMenu() throws Exception {
        // The page list is copied, so the adapter built here works on its own list rather than the
        // store's.
        List<PageData> pages = new ArrayList<>(scan("card", Color.WHITE));
        AppCompatActivity editor = openEditor(0);
        PageEditAdapter adapter = new PageEditAdapter(pages, false);
        // The counter is a one-element array so that the lambda can increment it.
        int[] opened = {0};
        adapter.setAddNewClickListener(() -> opened[0]++);
        // The carousel serves only as the parent view for inflation; the holder is bound by hand
        // below.
        ViewHolder holder = adapter.onCreateViewHolder(editor.findViewById(R.id.pagesScrollView), 0);

        // With one page, position 1 is the add card, and clicking it calls the listener once.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(1, opened[0]);

        // Rebinding the same holder to a page must drop the add handler, so the count stays at 1.
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(1, opened[0]);
    }

    @Test
    public void settingsAnswerOfThePermissionDialogOpensTheAppSettings() throws Exception {
        scan("perm", Color.WHITE);
        AppCompatActivity editor = openEditor(0);

        ((PageEditActivity) editor).showPermissionDialog(editor.getString(R.string.camera_permission));
        Screens.idle(100);
        DialogFragment settings = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("goToSettings");
        settings.getDialog().findViewById(R.id.positiveButton).performClick();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    /**
     * Lists rotations in page order, for direct comparison with an expected list.
     */
    private static List<Integer> rotations(List<PageData> pages) {
        List<Integer> rotations = new ArrayList<>();
        for (PageData page : pages) rotations.add(page.getRotation());
        return rotations;
    }

    /**
     * Lists image URIs in page order, for comparing the store with the scan's pages and for
     * checking their files.
     */
    private static List<Uri> uris(List<PageData> pages) {
        List<Uri> uris = new ArrayList<>();
        for (PageData page : pages) uris.add(page.getImageUri());
        return uris;
    }
}
