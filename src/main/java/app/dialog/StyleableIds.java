package app.dialog;

import com.dratavo.norvezo.R;

/**
 * Attribute arrays of the project's custom views (their declare-styleable resources), for
 * obtainStyledAttributes; the views read the attributes by index.
 */
public final class StyleableIds {
	/** LoaderNewDesign: 0 color, 1 animation duration, 2 radius, 3 stroke width. */
	public static final int[] LoaderNewDesign = R.styleable.LoaderNewDesign;

	private StyleableIds() {
	}
}
