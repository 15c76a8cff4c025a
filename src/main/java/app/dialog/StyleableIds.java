package app.dialog;

import com.dratavo.norvezo.R;

/**
 * Attribute arrays of the project's custom views (their declare-styleable resources), for
 * obtainStyledAttributes; the views read the attributes by index.
 */
public final class StyleableIds {
	/** LoaderNewDesign: 0 color, 1 animation duration, 2 radius, 3 stroke width. */
	public static final int[] LoaderNewDesign = R.styleable.LoaderNewDesign;
	/** EditablePolygonView: 0 magnifier stroke width, 1 corner drawable, 2 magnifier inset, 3 edge drawable, 4 magnifier size, 5 magnifier zoom. */
	public static final int[] editablePolygonViewAttrs = R.styleable.EditablePolygonView;
	/** SignatureView: 0 frame colour, 1 corner handle drawable. */
	public static final int[] signatureViewAttrs = R.styleable.SignatureView;

	private StyleableIds() {
	}
}
