package app.dialog;

import com.dratavo.norvezo.R;

/**
 * Ids of the views in the action bar's language picker (languagesLayout of ab_back_middle_title):
 * the flag of the page's language and its short label.
 */
public final class LanguageViewIds {
	public static final int flag = R.id.languageFlag;
	public static final int language = R.id.languageLabel;

	private LanguageViewIds() {
	}
}
