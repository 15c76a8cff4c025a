package app.export;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no print service: this shadow of PrintManager keeps what a screen hands to
 * print(), so a test can run the print adapter as the print service would.
 */
@Implements(PrintManager.class)
public class PrintCapture {
    public static String jobName;
    public static PrintDocumentAdapter adapter;
    public static PrintAttributes attributes;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
        jobName = printJobName;
        adapter = documentAdapter;
        attributes = printAttributes;
        return null;
    }
}
