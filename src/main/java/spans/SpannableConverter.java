package spans;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Makes a Spannable copy of a text with its spans. The copy is always new, so spans can be
 * changed on it while the original still gives their ranges.
 */
public final class SpannableConverter {
    public static final SpannableConverter INSTANCE = new SpannableConverter();

    private SpannableConverter() {
    }

    public Spannable toSpannable(CharSequence text) {
        return new SpannableString(text);
    }
}
