/*
 * Shows the system print dialog for a file on disk with a preset paper size, then closes itself
 * once printing ends. createIntent packs the file path and a media-size name as extras; onCreate
 * reads them back, turns the name into a MediaSize and hands a PrintDocumentAdapter to
 * PrintManager. The adapter's onWrite copies the file's bytes unchanged into the descriptor the
 * print framework supplies, and onLayout reports a plain document with no page count. onFinish
 * sets printFinished, and the activity finishes either at once if it is resumed or at its next
 * onResume.
 */
package com.dratavo.norvezo.activity.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PrintDialogKitKatActivity extends AppCompatActivity {

    /**
     * Set only by the adapter's onFinish and read by finishIfPrintDone; it stays false until the
     * print framework ends the session.
     */
    private boolean printFinished;
    public final String tag = this.getClass().getSimpleName();

    /**
     * Accepts exactly six names; any other string, such as "ISO_B5", throws, and since this runs
     * inside onCreate the print dialog never opens.
     */
    private PrintAttributes.MediaSize toMediaSize(String mediaSizeID) {
        switch (mediaSizeID) {
            case "ISO_A5":
                return PrintAttributes.MediaSize.ISO_A5;
            case "ISO_A4":
                return PrintAttributes.MediaSize.ISO_A4;
            case "ISO_A3":
                return PrintAttributes.MediaSize.ISO_A3;
            case "NA_LEGAL":
                return PrintAttributes.MediaSize.NA_LEGAL;
            case "NA_TABLOID":
                return PrintAttributes.MediaSize.NA_TABLOID;
            case "NA_LETTER":
                return PrintAttributes.MediaSize.NA_LETTER;
            default:
                throw new IllegalArgumentException("Media size is incompatible: " + mediaSizeID);
        }
    }

    /**
     * Set in onFinish when any job in PrintManager's list reports completed.
     */
    private boolean printJobCompleted;

    /**
     * The extra keys must match those read in onCreate, and mediaSizeID must be one of the names
     * toMediaSize accepts.
     */
    public static Intent createIntent(Context context, File documentFile, String mediaSizeID) {
        return new Intent(context, PrintDialogKitKatActivity.class)
                .putExtra("filepath", documentFile.getPath())
                .putExtra("mediaSizeId", mediaSizeID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_dialog);
        // Printing starts straight from onCreate with values from createIntent's extras; the media
        // size is resolved first, so an unknown name fails before PrintManager is called.
        printDocument(
                new File(getIntent().getExtras().getString("filepath")),
                toMediaSize(getIntent().getExtras().getString("mediaSizeId"))
        );
    }

    @TargetApi(19)
    private void printDocument(final File documentFile, PrintAttributes.MediaSize mediaSize) {
        PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor fileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(documentFile);
                    outputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at end of file, which ends the loop; each pass copies at
                    // most the 1024 bytes just read.
                    while ((bytesRead = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, bytesRead);
                    }
                    // The whole file is passed through whatever range was requested, so ALL_PAGES
                    // is reported rather than the pages argument.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (FileNotFoundException ee) {
                    if (App.isDebugBuild()) Log.e(tag, ee.getMessage());
                    callback.onWriteFailed(ee.getMessage());
                } catch (Exception e) {
                    if (App.isDebugBuild()) Log.e(tag, e.getMessage());
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Runs on success and failure alike; a close error is only logged because the
                    // write result has already been sent to the callback.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        if (App.isDebugBuild()) Log.e(tag, e.getMessage());
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // Honours a cancel that arrived before layout, so no document info is reported for
                // it.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                // Passing true marks the content as changed, so the framework asks onWrite for
                // fresh output after a layout.
                callback.onLayoutFinished(pdi, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                List<PrintJob> printJobs = printManager.getPrintJobs();
                for (PrintJob printJob : printJobs) {
                    if (printJob.isCompleted()) {
                        printJobCompleted = true;
                        break;
                    }
                }
                // Set before the resume check so that, if the activity is paused now, the next
                // onResume still sees it and finishes.
                printFinished = true;
                // A finish that comes once this activity is back in front has no onResume left
                // to act on it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    finishIfPrintDone();
                }
            }
        };

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(getString(R.string.app_name) + " Document", printDocumentAdapter,
                new PrintAttributes.Builder()
                        .setMediaSize(mediaSize)
                        .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the usual case where the print dialog sits in front of this activity, so onFinish
        // arrives while it is paused.
        finishIfPrintDone();
    }

    /**
     * Does nothing until onFinish has run, so a resume before printing ends keeps the activity
     * open.
     */
    private void finishIfPrintDone() {
        if (printFinished) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
