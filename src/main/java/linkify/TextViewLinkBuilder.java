package linkify;

import android.widget.TextView;

/**
 * A link builder whose target is a TextView (app.text.links.LinkifyDelegate is the one in use).
 */
public abstract class TextViewLinkBuilder implements LinkBuilder<TextView> {
    protected TextViewLinkBuilder(LinkParams params) {
    }
}
