/*
 * Checks that LinkifyDelegate replaces the URLSpan that Linkify adds with a FilteredClickSpan when
 * click resolvers are given, and that a click opens the URL with ACTION_VIEW only when no resolver
 * returns true. It also checks three more cases: with no resolvers the URLSpan stays,
 * addClickResolver returns a new builder and leaves the first builder as it was, and text without
 * links gets no LinkMovementMethod.
 */
package app.text.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import linkify.LinkBuilder;
import linkify.LinkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkifyDelegateTest {
    /**
     * A real activity built by Robolectric is the views' context, so the activity a link click
     * starts is recorded where shadowOf(activity) can read it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TextView textWithUrl() {
        TextView view = new TextView(activity);
        view.setText("Read https://example.com/help today");
        // Each call gives a new view whose URL carries one URLSpan from Linkify.
        Linkify.addLinks(view, Linkify.WEB_URLS);
        return view;
    }

    private static ClickableSpan onlyLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span must be left, so a rewrite has to replace the URLSpan, not
        // add a second span beside it.
        assertEquals(1, spans.length);
        return spans[0];
    }

    @Test
    public void urlBecomesALinkWhoseClickTheResolversDecide() {
        TextView view = textWithUrl();
        List<String> asked = new ArrayList<>();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // give a different answer on the second click.
        boolean[] handle = {true};
        LinkBuilder builder = LinkifyDelegate.create(new LinkParams(), view)
                .addClickResolver((v, url) -> url.startsWith("mailto:"))
                .addClickResolver((v, url) -> {
                    asked.add(url);
                    return handle[0];
                });

        assertSame(view, builder.execute());
        ClickableSpan link = onlyLink(view);
        assertTrue(link instanceof FilteredClickSpan);
        // Index 5 is just after "Read ", so the new span starts where Linkify placed the URL.
        assertEquals(5, ((Spanned) view.getText()).getSpanStart(link));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);

        // handled by a resolver: the URL is not opened
        link.onClick(view);
        assertEquals("https://example.com/help", asked.get(0));
        // The first resolver answers false for this https URL and the second answers true, so the
        // link starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no resolver handles it: the link opens its URL
        handle[0] = false;
        link.onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/help"), opened.getData());
    }

    @Test
    public void withoutResolversOrLinksTheTextStaysAsItIs() {
        // no resolver: the URL span is kept
        TextView withUrl = textWithUrl();
        LinkifyDelegate.create(new LinkParams(), withUrl).execute();
        assertTrue(onlyLink(withUrl) instanceof URLSpan);

        // adding a resolver gives a new builder and leaves the first one without it
        LinkBuilder first = LinkifyDelegate.create(new LinkParams(), withUrl);
        LinkBuilder second = first.addClickResolver((v, url) -> true);
        first.execute();
        assertTrue(onlyLink(withUrl) instanceof URLSpan);
        second.execute();
        assertTrue(onlyLink(withUrl) instanceof FilteredClickSpan);

        // plain text has no spans to rewrite and gets no link movement
        TextView plain = new TextView(activity);
        plain.setText("no link here");
        LinkifyDelegate.create(new LinkParams(), plain).addClickResolver((v, url) -> true).execute();
        assertEquals("no link here", plain.getText().toString());
        assertFalse(plain.getMovementMethod() instanceof LinkMovementMethod);
    }
}
