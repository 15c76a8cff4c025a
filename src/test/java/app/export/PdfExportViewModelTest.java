/*
 * Robolectric tests of PdfExportViewModel, each starting from an empty database and a fresh app.
 * The open helper stores a document, launches the main screen and puts the document's pages into
 * the scan flow. Each test then calls print, share or edit and reads the Intent the view model
 * starts, or the error dialog it shows. The print test also plays the print service's part by
 * calling the captured PrintDocumentAdapter's onLayout, onWrite and onFinish in order. It then
 * checks the written PDF's page count and page sizes.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.print.PrintDialogKitKatActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import app.settings.PageSize;
import model.PageData;

/**
 * Print, share and "edit in" of a saved document, driven as the document screen (print, edit)
 * and the main screen (share) drive PdfExportViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfExportViewModelTest {
    /**
     * The key under which open stores the document and from which ExportFixtures.openDocument
     * reads its pages.
     */
    private static final String DATE = "1700000000000";
    /**
     * The action the companion editor's intent filter declares and that shareInApp is asked to
     * use.
     */
    private static final String EDIT = "com.dratavo.norvezo.action.EDIT";

    private AppCompatActivity host;
    private PdfExportViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // The database is emptied before the app restarts, so no document from an earlier test is
        // listed.
        Documents.clear();
        Screens.freshApp();
    }

    /** The main screen, with a saved document of ID-card pages (small, quick to render) in the flow. */
    private List<PageData> open(int... colours) throws Exception {
        Documents.store(DATE, "Invoice", colours);
        host = (AppCompatActivity) Screens.launch();
        viewModel = ViewModelProviders.of(host).get(PdfExportViewModel.class);
        List<PageData> pages = ExportFixtures.openDocument(DATE);
        // Every page is set to ID card size so rendering stays fast; tests override single pages
        // afterwards.
        for (PageData page : pages) page.setNewCameraFormatId(PageSize.IdCard.getId());
        return pages;
    }

    /**
     * Waits up to 60 s for either a started activity or the error dialog, then fails if it was the
     * dialog. getNextStartedActivity also removes the Intent from the queue.
     */
    private Intent nextStarted() {
        ExportFixtures.waitLong("a started screen", () -> shadowOf(host).peekNextStartedActivity() != null
                || host.getSupportFragmentManager().findFragmentByTag("dialogError") != null, 60);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialogError"));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    @Config(shadows = PrintCapture.class)
    public void printsOnePagePerDocumentPageAtTheComputedSizes() throws Exception {
        // The first page is set to A4 and the second to Letter turned by 90 degrees, giving two
        // page sizes to check in the PDF.
        List<PageData> pages = open(Color.WHITE, Color.YELLOW);
        pages.get(0).setNewCameraFormatId(PageSize.A4.getId());
        pages.get(1).setNewCameraFormatId(PageSize.Letter.getId());
        pages.get(1).setRotation(90);

        viewModel.printPdf(host);
        Intent print = nextStarted();
        assertEquals(PrintDialogKitKatActivity.class.getName(), print.getComponent().getClassName());
        // The print dialog screen is built from the Intent the view model started, as the system
        // would start it.
        ActivityController<PrintDialogKitKatActivity> controller = Robolectric.buildActivity(PrintDialogKitKatActivity.class, print).setup();
        PrintDialogKitKatActivity screen = controller.get();
        // PrintCapture, installed as a shadow, holds the attributes, job name and adapter that the
        // screen handed to printing. A4 is expected here because the first page's size comes first
        // on a one-to-one tie.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, PrintCapture.attributes.getMediaSize());
        assertTrue(PrintCapture.jobName.endsWith(" Document"));
        Screens.idle(200);
        Screens.picture(screen, new File("target/screens/print.png"));

        // the print service lays the document out, then has it written to the file it gives
        File printed = new File(host.getCacheDir(), "printed.pdf");
        // One-element arrays let the anonymous callbacks hand their results back to the test.
        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        // The old attributes and the extras are null, as on a first layout pass.
        PrintCapture.adapter.onLayout(null, PrintCapture.attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        layout[0] = info;
                    }
                }, null);
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, layout[0].getContentType());
        PageRange[][] written = new PageRange[1][];
        // The file is created or truncated, so the PDF read later holds only this write.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            PrintCapture.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pageRanges) {
                            written[0] = pageRanges;
                        }
                    });
        }
        assertEquals(PageRange.ALL_PAGES, written[0][0]);
        // the print dialog closes: this screen is back in front before the adapter hears it is done
        controller.pause().resume();
        assertFalse(screen.isFinishing());
        PrintCapture.adapter.onFinish();
        // onFinish is what finishes the print dialog screen.
        assertTrue(screen.isFinishing());

        try (PDDocument pdf = PDDocument.load(printed)) {
            assertEquals(2, pdf.getNumberOfPages());
            // A4 in portrait is 210 by 297 mm. The rotated Letter page is 279 mm wide and 216 mm
            // high.
            assertPage(pdf.getPage(0), 210, 297); // A4, portrait
            assertPage(pdf.getPage(1), 279, 216); // Letter, turned a quarter
            Bitmap first = new PDFRenderer(pdf).renderImage(0);
            try (FileOutputStream out = new FileOutputStream("target/screens/print-page1.png")) {
                first.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void assertPage(PDPage page, int widthMm, int heightMm) {
        // Millimetres are converted to PDF points at 72 per inch, for example 210 mm / 25.4 * 72 =
        // 595.28 points, within 0.01.
        assertEquals(widthMm / 25.4f * 72, page.getMediaBox().getWidth(), 0.01f);
        assertEquals(heightMm / 25.4f * 72, page.getMediaBox().getHeight(), 0.01f);
        // Each page needs at least one XObject, which is where the page image is drawn from.
        assertTrue(page.getResources().getXObjectNames().iterator().hasNext());
    }

    @Test
    public void editGoesToTheCompanionAppsEditAction() throws Exception {
        open(Color.WHITE);
        // A fake companion app is set up: an installed package plus an activity whose filter takes
        // EDIT with the default category and a PDF type. resolveActivity can then find it.
        ComponentName editor = new ComponentName("com.dratavo", "com.dratavo.EditPdfActivity");
        PackageInfo companion = new PackageInfo();
        companion.packageName = editor.getPackageName();
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = editor.getPackageName();
        shadowOf(host.getPackageManager()).installPackage(companion);
        IntentFilter filter = new IntentFilter(EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(editor, filter);

        viewModel.shareInApp(host, EDIT, "Invoice");
        Intent edit = nextStarted();
        assertEquals(EDIT, edit.getAction());
        assertEquals("application/pdf", edit.getType());
        // The file is shared under the document name from the pdf cache directory, through a
        // content URI, with a "source" extra.
        assertEquals("airscan", edit.getStringExtra("source"));
        assertEquals(Uri.parse("content://com.dratavo.norvezo/cache/pdf/Invoice.pdf"), edit.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(editor.getClassName(), host.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
    }

    @Test
    public void editWithoutTheCompanionAppOpensItsWebLink() throws Exception {
        // No companion app is installed here, so the edit falls back to an ACTION_VIEW Intent.
        open(Color.WHITE);

        viewModel.shareInApp(host, EDIT, "Invoice");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String link = view.getData().toString();
        assertTrue(link, link.startsWith("https://links.docservice.example/?link=https://www.docservice.example/"));
        // The link carries the PDF's content URI as an encoded parameter along with the package
        // name.
        assertTrue(link, link.contains("airScanFilePath%3Dcontent://com.dratavo.norvezo/cache/pdf/Invoice.pdf&apn=com.dratavo"));
    }

    @Test
    public void printTakesThePageSizeMostPagesHaveTheFirstToReachItOnATie() throws Exception {
        // Letter, Legal, Legal, Letter ties 2 to 2. Legal reaches 2 first, at the third page,
        // while Letter reaches 2 only at the fourth page, so NA_LEGAL is expected.
        List<PageData> pages = open(Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN);
        int[] sizes = {PageSize.Letter.getId(), PageSize.Legal.getId(), PageSize.Legal.getId(), PageSize.Letter.getId()};
        for (int i = 0; i < sizes.length; i++) pages.get(i).setNewCameraFormatId(sizes[i]);

        viewModel.printPdf(host);
        assertEquals("NA_LEGAL", nextStarted().getStringExtra("mediaSizeId"));
    }

    @Test
    public void aPdfOverTwentyFiveMegabytesEndsInTheSizeDialog() throws Exception {
        List<PageData> pages = open(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
        // whiteboard pages (594 x 297 mm, 7016 x 3508 px at 300 dpi) of noise, which JPEG can't shrink
        Bitmap noise = Bitmap.createBitmap(7016, 3508, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[noise.getWidth() * noise.getHeight()];
        // A fixed seed makes the noise, and so the PDF size, the same on each run.
        Random random = new Random(1);
        // The alpha is fully opaque and each pixel gets a random 24-bit RGB value.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        noise.setPixels(pixels, 0, noise.getWidth(), 0, 0, noise.getWidth(), noise.getHeight());
        for (PageData page : pages) {
            page.setNewCameraFormatId(PageSize.Whiteboard.getId());
            // Each page's image file is overwritten with the noise saved as JPEG at quality 90.
            try (FileOutputStream out = new FileOutputStream(page.getImageUri().getPath())) {
                noise.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        viewModel.exportAndShare(host, Intent.ACTION_SEND, "Invoice");
        assertEquals("The PDF is larger than 25 MB. Remove some pages and try again.", errorDialogMessage());
        // The PDF is still written; 25 MB here is 25 * 1024 * 1024 = 26,214,400 bytes. The size
        // check only stops the share.
        assertTrue(new File(host.getCacheDir(), "pdf/Invoice.pdf").length() > 25 * 1024 * 1024);
        ExportFixtures.picture(((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialogError"))
                .getDialog().getWindow(), new File("target/screens/export-size-error.png"));
        // No share screen may be started once the size error is shown.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private String errorDialogMessage() {
        // Waits up to 120 s for both the fragment and its dialog, since building four large pages
        // takes much longer than a screen start.
        ExportFixtures.waitLong("error dialog", () -> host.getSupportFragmentManager().findFragmentByTag("dialogError") != null
                && ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialogError")).getDialog() != null, 120);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialogError");
        TextView message = dialog.getDialog().findViewById(R.id.tvMessage);
        assertNotNull(message);
        return message.getText().toString();
    }
}
