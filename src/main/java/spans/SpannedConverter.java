package spans;

import android.text.Spanned;

/** Reads a Spanned as the CharSequence it is, spans included. */
public final class SpannedConverter {
    public static final SpannedConverter INSTANCE = new SpannedConverter();

    private SpannedConverter() {
    }

    public CharSequence convert(Spanned spanned) {
        return spanned;
    }
}
