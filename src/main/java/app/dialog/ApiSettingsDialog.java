/*
 * Shows an editable API host read from the private "apiSharedPrefs" file under "api_url", falling
 * back to a fixed default host. Apply checks the entry against Android's web URL pattern; if it
 * passes, it saves the entry, notifies the optional listener and dismisses. Reset saves the
 * default host instead, then notifies and dismisses the same way.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dratavo.norvezo.R;

import kotlin.text.Regex;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class ApiSettingsDialog extends Dialog {
	public static final ApiSettingsDialog.Companion companion = new ApiSettingsDialog.Companion(null);
	/**
	 * Optional; when it is null, apply and reset still save and dismiss but notify no one.
	 */
	private ApiSettingsDialog.ApplyListener listener;

	public final void setListener(ApiSettingsDialog.ApplyListener listener) {
		this.listener = listener;
	}

	private static final void onApplyClicked(ObjectRef apiEditText, ApiSettingsDialog dialog, Context context, View v) {
		String value = ((EditText)apiEditText.element).getText().toString();
		String url = "https://" + value;
		String pattern = Patterns.WEB_URL.pattern();
		// Kotlin's Regex.matches needs the whole string to fit the pattern; a match on only part
		// of it is rejected.
		if (!(new Regex(pattern)).matches(url)) {
			// The dialog stays open so the entry can be
			// corrected.
			Toast.makeText(dialog.getContext(), "Url is not correct", Toast.LENGTH_LONG).show();
		} else {
			// The file and key must match the ones the constructor
			// reads back.
			SharedPreferences prefs = context.getSharedPreferences("apiSharedPrefs", Context.MODE_PRIVATE);
			prefs.edit().putString("api_url", value).apply();
			ApiSettingsDialog.ApplyListener listener = dialog.listener;
			if (listener != null) {
				listener.onApply();
			}

			dialog.dismiss();
		}
	}

	private static final void onResetClicked(Context context, ApiSettingsDialog dialog, View v) {
		SharedPreferences prefs = context.getSharedPreferences("apiSharedPrefs", Context.MODE_PRIVATE);
		// Writes the same default that the constructor falls back to, so the field shows it again
		// when the dialog is next built.
		prefs.edit().putString("api_url", "www.docs-api.example").apply();
		ApiSettingsDialog.ApplyListener listener = dialog.listener;
		if (listener != null) {
			listener.onApply();
		}

		dialog.dismiss();
	}

	public ApiSettingsDialog(Context context) {
		super(context);
		this.setContentView(R.layout.dialog_service_settings);
		// The EditText is held in an ObjectRef so the apply lambda can read its text when the
		// button is clicked, not when the dialog is built.
		ObjectRef<EditText> apiEditText = new ObjectRef<>();
		apiEditText.element = this.findViewById(R.id.api);
		(apiEditText.element).setText(context.getSharedPreferences("apiSharedPrefs", Context.MODE_PRIVATE).getString("api_url",
				"www.docs-api.example"));
		this.findViewById(R.id.apply).setOnClickListener(view ->
			onApplyClicked(apiEditText, this, context, view));
		this.findViewById(R.id.reset).setOnClickListener(view ->
			onResetClicked(context, this, view));
	}

	public static interface ApplyListener {
		void onApply();
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
