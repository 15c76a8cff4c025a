package app.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.database.DocumentsDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;


import com.dratavo.norvezo.Screens;

import app.pages.DatabasePageStore;
import directory.DirectoryViewModel;
import model.PageData;
import server.MailServer;

/** Test helpers of the export screens. */
public final class ExportFixtures {
    /** Trust store the run names with -Djavax.net.ssl.trustStore (see the pom's surefire argLine). */
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private ExportFixtures() {
    }

    /** Like Screens.waitFor, for work that takes longer than its ten seconds (PDF pages). */
    public static void waitLong(String what, BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Screens.idle(50);
        }
    }

    /**
     * Puts the pages of a saved document into the scan flow, as the document screen holds them
     * when it prints, e-mails or edits the document. Returns the flow's pages.
     */
    public static List<PageData> openDocument(String date) {
        List<PageData> pages = Documents.dao().getPagesByDocumentDate(date)
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
        DatabasePageStore store = new DatabasePageStore(RuntimeEnvironment.getApplication());
        store.addAllPages(pages);
        new DirectoryViewModel().getRepository().setStore(store);
        return store.getPages();
    }

    /**
     * Starts the mail server stand-in with its own certificate, which is made (once a day) into
     * the trust store the run names in javax.net.ssl.trustStore.
     */
    public static MailServer startMailServer(File outbox) throws Exception {
        String trustStoreName = System.getProperty("javax.net.ssl.trustStore");
        if (trustStoreName == null) throw new AssertionError("run with -Djavax.net.ssl.trustStore=<file>");
        File trustStore = new File(trustStoreName);
        File keyStore = new File(trustStore.getAbsoluteFile().getParentFile(), "server.p12");
        if (!keyStore.isFile() || !trustStore.isFile()
                || keyStore.lastModified() < System.currentTimeMillis() - 24 * 3600_000L) {
            MailServer.makeKeys(keyStore, trustStore, TRUST_STORE_PASSWORD);
        }
        return new MailServer(0, outbox, keyStore, TRUST_STORE_PASSWORD).start();
    }

    /** Draws a window (a dialog's, say) into a PNG file. */
    public static File picture(Window window, File file) throws IOException {
        Screens.idle(100); // a window is laid out on the next frame
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
