/*
 * Starts WebSiteActivity from its createIntent with a URL, a title and an icon. It checks the page
 * the WebView loads, its JavaScript and user-agent settings, what the custom action bar shows, and
 * that the close icon finishes the screen. It also checks how the WebViewClient treats mailto
 * links and other links, both when an app can take mail and when none can.
 */
package com.dratavo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class WebSiteActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the WebView has its URL and
     * the action bar has its custom view before any check.
     */
    private static Activity open(String url, String title, int icon) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(WebSiteActivity.class,
                WebSiteActivity.createIntent(context, url, title, icon)).setup().get();
    }

    /**
     * The title is read from the bar's custom view, not from the bar's own title.
     */
    private static TextView title(Activity activity) {
        return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar()
                .getCustomView().findViewById(R.id.title);
    }

    @Test
    public void loadsTheLocalPageUnderItsTitleAndIcon() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "help.html");
        try (FileWriter out = new FileWriter(page)) {
            out.write("<html><body><h1>Help</h1></body></html>");
        }
        String url = Uri.fromFile(page).toString();
        Activity activity = open(url, "Help", R.drawable.dialog_close_cross);

        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("_dratavo_android_phone"));
        assertEquals("Help", title(activity).getText().toString());
        ImageView close = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar()
                .getCustomView().findViewById(R.id.close);
        // Compares the icon by the resource id its drawable was created from.
        assertEquals(R.drawable.dialog_close_cross, shadowOf(close.getDrawable()).getCreatedFromResId());
        // Saves a picture of the screen under target/screens; nothing in the test reads it back.
        Screens.picture(activity, new File("target/screens/web-site.png"));

        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTitleAndIconKeepsTheLayoutDefaults() {
        // A null title and an icon of -1 leave the title at web_site_default_title, while the URL
        // still loads.
        Activity activity = open("data:text/html,<p>Hi</p>", null, -1);
        assertEquals(activity.getString(R.string.web_site_default_title), title(activity).getText().toString());
        assertEquals("data:text/html,<p>Hi</p>", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void mailtoLinksGoToAnEmailAppOtherLinksLoadInPlace() {
        Activity activity = open("data:text/html,<a href='mailto:help@example.com'>mail</a>", "Contact", -1);
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true means the client took the URL itself and started ACTION_SENDTO with the mailto URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), sent.getData());

        // false leaves the data URL for the WebView to load, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "data:text/html,<p>next</p>"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mailtoWithoutAnEmailAppShowsAToast() {
        Activity activity = open("data:text/html,<p>x</p>", "Contact", -1);
        WebView webView = activity.findViewById(R.id.web_view);
        // With checkActivities(true), starting an activity that nothing can resolve throws
        // ActivityNotFoundException. The client must still return true and show
        // error_havent_mail_app as a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(activity.getString(R.string.error_havent_mail_app), ShadowToast.getTextOfLatestToast());
    }
}
