/*
 * Shows a notice that an email was sent to a given address, which the back button and outside
 * touches cannot close. The address passes through the argument bundle into an HTML-formatted
 * subtitle, and the single OK button calls notifyResult with null and then dismisses.
 */
package renamedialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.text.HtmlCompat;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.norvezo.R;

public class EmailSentDialog extends BaseDialogFragment {

	public EmailSentDialog() {
		super(215);
	}

	public static EmailSentDialog newInstance(String address) {
		EmailSentDialog dialog = new EmailSentDialog();
		Bundle bundle = new Bundle();
		// The address is read back in onCreateDialog and substituted into the subtitle.
		bundle.putString("emailKey", address);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new AppCompatDialog(getActivity(), R.style.Theme_MyDialog);

		// Window setup comes first because requestFeature must run before setContentView.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		dialog.setContentView(R.layout.dialog_email_sent);
		// Outside touches and the back button are both disabled, so OK is the only way to close
		// the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// getArguments() is not null-checked here, so instances must come from newInstance.
		String text = getString(R.string.dialog_email_sent_subtitle_x1s, getArguments().getString("emailKey"));
		((TextView) dialog.findViewById(R.id.subtitle)).setText(HtmlCompat.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));

        dialog.findViewById(R.id.okButton).setOnClickListener(v -> onOkClicked(v));

        // The width is 370 dp converted to pixels for the current display.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    370, getContext().getResources().getDisplayMetrics());
        }

        return dialog;
    }

    /**
     * Passes null because there is nothing to report except that OK was pressed.
     */
    private void onOkClicked(View v) {
        notifyResult(null);
        dismiss();
    }

}
