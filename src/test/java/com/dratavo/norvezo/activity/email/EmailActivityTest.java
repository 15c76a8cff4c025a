/*
 * Drives EmailActivity under Robolectric from the outside. setUp resets the app, registers
 * ContactsFileProvider and stores one document whose pages the screen turns into the attachment.
 * Each send test first writes a host and port into the api_url preference, then opens the screen,
 * fills its fields and presses the send icon in the action bar. Results are read back from the
 * mail server's outbox folder, from the sent dialog found by its fragment tag, from toasts, and
 * from the saved_email default preference. The server is kept in a field so tearDown can stop
 * whichever one a test started.
 */
package com.dratavo.norvezo.activity.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.bottommenu.DeviceUtils;
import app.contacts.ContactUtils;
import app.di.AppComponent;
import app.di.NetworkModule;
import app.export.ExportFixtures;
import contactsprovider.ContactsFileProvider;
import model.PageData;
import server.MailServer;

/**
 * The e-mail screen as the document screen starts it, with a saved document in the flow, the mail
 * server stand-in behind the api_url setting and the contacts provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
    /**
     * Key under which setUp stores the document and then reopens its pages; the test never reads
     * it as anything else.
     */
    private static final String DATE = "1700000000000";

    /**
     * Gives each test a fresh directory for the outbox, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start a mail server and left null otherwise, which is why tearDown
     * checks it.
     */
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing and resetting come before registering and storing, so no document or app state
        // from an earlier test is still there when this test's document is stored.
        Documents.clear();
        Screens.freshApp();
        // Registers the provider under the real ContactsContract authority, so contact queries and
        // picks made by the screen are answered from its data.
        Robolectric.setupContentProvider(ContactsFileProvider.class, ContactsContract.AUTHORITY);
        Documents.store(DATE, "Invoice", Color.WHITE, Color.YELLOW);
        // The format is set on every page of the stored document before any screen opens it. The
        // send test later expects the PDF built from these pages to have two pages.
        for (PageData page : ExportFixtures.openDocument(DATE)) page.setNewCameraFormatId(3); // ID card
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Starts the screen as DocumentActivity does, with the app's server at apiHost. */
    private EmailActivity open(String apiHost) throws Exception {
        // commit() writes synchronously, so the host is stored before the activity is created and
        // reads it; the mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("apiSharedPrefs", 0).edit().putString("api_url", apiHost).commit();
        // The cast holds only because the intent built by DeviceUtils names EmailActivity.
        return (EmailActivity) Screens.start(DeviceUtils.createIntent(app, EmailActivity.class));
    }

    /**
     * To and Cc rows reuse the same layout, so both fields have id to_et. Looking the field up
     * inside toViewGroup or ccViewGroup is what picks which one is returned.
     */
    private static AutoCompleteTextView to(EmailActivity screen) {
        return screen.toViewGroup.findViewById(R.id.to_et);
    }

    private static AutoCompleteTextView cc(EmailActivity screen) {
        return screen.ccViewGroup.findViewById(R.id.to_et);
    }

    /**
     * The send control lives in the action bar's custom view, not in the content layout.
     */
    private static ImageView send(EmailActivity screen) {
        return screen.getSupportActionBar().getCustomView().findViewById(R.id.send);
    }

    @Test
    public void sendsTheDocumentThroughTheServerAndRemembersTheSender() throws Exception {
        File outbox = folder.newFolder("outbox");
        server = ExportFixtures.startMailServer(outbox);
        EmailActivity screen = open("127.0.0.1:" + server.getPort());
        screen.from.setText("me@example.com");
        to(screen).setText("anna.berg@example.com");
        cc(screen).setText("jonas@example.net");
        screen.subject.setText("Invoice 42");
        screen.message.setText("Here it is.");
        // Lets pending layout and drawing work run before the screenshot is taken.
        Screens.idle(100);
        Screens.picture(screen, new File("target/screens/email.png"));

        send(screen).performClick();
        // The send completes later than the click, so the test polls until sentDialog returns a
        // fragment whose Dialog exists.
        ExportFixtures.waitLong("e-mail sent dialog", () -> sentDialog(screen) != null, 60);
        TextView sentTo = sentDialog(screen).getDialog().findViewById(R.id.subtitle);
        // The subtitle lists the To and Cc addresses joined with ", ".
        assertTrue(sentTo.getText().toString(), sentTo.getText().toString().contains("anna.berg@example.com, jonas@example.net"));
        ExportFixtures.picture(sentDialog(screen).getDialog().getWindow(), new File("target/screens/email-sent.png"));

        // The server writes each mail as one entry in the outbox, so a length of one means exactly
        // one mail arrived.
        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(new File(mails[0], "mail.txt").toPath()), StandardCharsets.UTF_8);
        // mail.txt holds header lines in a fixed order (from, to, cc, subject, source,
        // attachment), then a blank line and the message body.
        String[] lines = mail.split("\n");
        assertEquals("from: me@example.com", lines[0]);
        assertEquals("to: anna.berg@example.com", lines[1]);
        assertEquals("cc: jonas@example.net", lines[2]);
        assertEquals("subject: Invoice 42", lines[3]);
        assertEquals("source: scan2fill", lines[4]);
        assertTrue(mail.endsWith("\n\nHere it is."));
        // The attachment header carries a file name relative to the mail's folder. Stripping the
        // 12-character prefix "attachment: " from, say, "attachment: a.pdf" leaves "a.pdf".
        File attachment = new File(mails[0], lines[5].substring("attachment: ".length()));
        assertTrue(attachment.getName().endsWith(".pdf"));
        // try-with-resources closes the loaded PDF even if the page count assertion fails.
        try (PDDocument pdf = PDDocument.load(attachment)) {
            assertEquals(2, pdf.getNumberOfPages());
        }

        // A successful send stores the From address in the default preferences.
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("saved_email", null));
        // OK on the sent dialog finishes the e-mail screen.
        sentDialog(screen).getDialog().findViewById(R.id.okButton).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
        // A second screen opened afterwards starts with the saved From address already filled in.
        assertEquals("me@example.com", open("127.0.0.1:" + server.getPort()).from.getText().toString());
    }

    /**
     * A fragment that has been added but has not yet created its Dialog counts as not shown. This
     * keeps the polling in the send test from acting before the dialog views exist.
     */
    private static DialogFragment sentDialog(EmailActivity screen) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("emailSentDialogTag");
        return dialog != null && dialog.getDialog() != null ? dialog : null;
    }

    @Test
    public void theHostAppliedFromTheMainScreensSettingsTakesTheNextMail() throws Exception {
        File outbox = folder.newFolder("outbox");
        server = ExportFixtures.startMailServer(outbox);
        // Goes through the main screen and the document screen instead of open(), so the host
        // comes from the settings dialog rather than from a preference written directly.
        Activity main = Screens.launch();
        // a document screen opened before has read the host in use
        Screens.start(Screens.tapDocument(main, 1, 0));

        // Opens the API settings dialog from the main screen's options menu.
        shadowOf(main).clickMenuItem(R.id.action_api_settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        EditText api = settings.findViewById(R.id.api);
        assertEquals(new NetworkModule().provideBaseUrl(main), "https://" + api.getText());
        // An invalid host is refused with a toast. The dialog stays open and api_url is never
        // written.
        api.setText("not a host!");
        settings.findViewById(R.id.apply).performClick();
        assertEquals("Url is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());
        assertFalse(app.getSharedPreferences("apiSharedPrefs", 0).contains("api_url"));
        Screens.idle(100);
        ExportFixtures.picture(settings.getWindow(), new File("target/screens/api-settings.png"));
        // A valid host and port is accepted, and the dialog closes.
        api.setText("127.0.0.1:" + server.getPort());
        settings.findViewById(R.id.apply).performClick();
        assertFalse(settings.isShowing());

        // A document screen started after applying is the one that must send to the new host; the
        // mail reaching this server's outbox shows it did.
        Activity document = Screens.start(Screens.tapDocument(main, 1, 0));
        document.findViewById(R.id.email_container).performClick();
        EmailActivity screen = (EmailActivity) Screens.start(shadowOf(document).getNextStartedActivity());
        screen.from.setText("me@example.com");
        to(screen).setText("anna.berg@example.com");
        send(screen).performClick();
        // Only the outbox is checked here; the sent dialog is covered by the first test.
        ExportFixtures.waitLong("the mail in the outbox", () -> outbox.listFiles().length == 1, 60);

        // reset stores the default host, and the next component reads it
        AppComponent before = App.getAppComponent();
        shadowOf(main).clickMenuItem(R.id.action_api_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.reset).performClick();
        // assertNotSame shows that reset replaced the app component instead of keeping the one
        // built for the old host.
        assertNotSame(before, App.getAppComponent());
        assertEquals("www.docs-api.example", app.getSharedPreferences("apiSharedPrefs", 0).getString("api_url", null));
    }

    @Test
    public void anUnreachableServerEndsInAToastWithTheError() throws Exception {
        int closedPort;
        // Port 0 asks the system for a free port. Closing the socket right away leaves a port with
        // no listener, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EmailActivity screen = open("127.0.0.1:" + closedPort);
        screen.from.setText("me@example.com");
        to(screen).setText("anna.berg@example.com");

        send(screen).performClick();
        // Waits for any toast at all, then checks that it carries the connection error.
        ExportFixtures.waitLong("error toast", () -> ShadowToast.getTextOfLatestToast() != null, 60);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        // A failed send shows no sent dialog and does not store the From address.
        assertNull(sentDialog(screen));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("saved_email", null));
    }

    @Test
    public void suggestsAndPicksContactsOnceReadContactsIsGranted() throws Exception {
        // No server is started here. Port 1 only fills the preference, since this test never
        // sends.
        EmailActivity screen = open("127.0.0.1:1");
        // Opening the screen asks for READ_CONTACTS alone. Robolectric records the request without
        // answering it, so the test grants the permission and calls onRequestPermissionsResult
        // itself.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        AutoCompleteTextView to = to(screen);
        // The suggestion adapter appears only after the grant; waitFor polls until it is set.
        Screens.waitFor("contact suggestions", () -> to.getAdapter() != null);
        to.requestFocus();
        to.setText("emile");
        Screens.waitFor("one suggestion", () -> to.getAdapter().getCount() == 1);
        assertEquals("emile.roux@example.org", ((ContactUtils.ContactItem) to.getAdapter().getItem(0)).address);
        // Builds the suggestion row as the dropdown would, using a throwaway parent, without
        // showing the popup.
        View row = to.getAdapter().getView(0, null, new FrameLayout(screen));
        CharSequence name = ((TextView) row.findViewById(R.id.name)).getText();
        assertEquals("Émile Roux", name.toString());
        // The displayed name carries exactly one BackgroundColorSpan, the highlight for the typed
        // query.
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), BackgroundColorSpan.class).length);

        // Each group's picker button starts ACTION_PICK on the e-mail content URI for a result.
        // The test feeds back a Data URI with a row id, and the provider resolves that id to the
        // address asserted below.
        screen.toViewGroup.findViewById(R.id.to_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_URI, pick.intent.getData());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 3)));
        assertEquals("jonas@example.net", to.getText().toString());

        // Picking through the Cc group's button fills only Cc while To keeps its earlier value, so
        // each result goes to the field whose button started the pick.
        screen.ccViewGroup.findViewById(R.id.to_btn).performClick();
        pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 1)));
        assertEquals("anna.berg@example.com", cc(screen).getText().toString());
        assertEquals("jonas@example.net", to.getText().toString());
    }

    @Test
    public void anEmptyQueryHighlightsNothing() throws Exception {
        // on a thread of its own, so that a highlighting that never ends fails the test
        Future<CharSequence> highlighted = Executors.newSingleThreadExecutor()
                .submit(() -> ContactUtils.highlightMatches("", "Émile Roux"));
        // get() waits at most 10 seconds and otherwise throws TimeoutException. With an empty
        // query the name comes back unchanged.
        assertEquals("Émile Roux", highlighted.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void sendNeedsValidAddressesAndLeavingAWrongOneShowsTheDialog() throws Exception {
        EmailActivity screen = open("127.0.0.1:1");
        ImageView send = send(screen);
        // Send stays disabled until both From and To hold a valid address. An invalid Cc such as
        // "jonas@" disables it again, while an empty Cc is allowed.
        assertFalse(send.isEnabled());
        screen.from.setText("me@example.com");
        to(screen).setText("anna.berg@example.com");
        assertTrue(send.isEnabled());
        cc(screen).setText("jonas@");
        assertFalse(send.isEnabled());
        cc(screen).setText("");
        assertTrue(send.isEnabled());
        // Two comma-separated addresses in To also disable send.
        to(screen).setText("anna.berg@example.com, jonas@example.net");
        assertFalse(send.isEnabled());

        // Moving focus from To to Cc while To holds the rejected value opens a dialog naming that
        // value. Its ready button closes the dialog and hands focus back to To.
        to(screen).requestFocus();
        cc(screen).requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("anna.berg@example.com, jonas@example.net"));
        Screens.idle(100);
        ExportFixtures.picture(dialog.getWindow(), new File("target/screens/email-incorrect-address.png"));
        dialog.findViewById(R.id.ready).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(to(screen).hasFocus());
    }
}
