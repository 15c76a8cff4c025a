package renamedialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dratavo.common_uses.dialog.ResultDialogFragment;
import com.dratavo.norvezo.R;

public class ErrorDialog extends ResultDialogFragment {
	public ErrorDialog() {
		super(123);
	}

	private void setHeaderAndMessage(Dialog d) {
		String sMessage;
		if (w() != null) {
			// Bundle.getString with a default also returns the default when MESSAGE holds null.
			sMessage = w().getString("MESSAGE", getString(R.string.dialog_error_message_default));
		}
		else {
			sMessage = getString(R.string.dialog_error_message_default);
		}

		String sHeader = null;
		// An explicit HEADER wins. Otherwise the text before the first colon is the header:
		// "Upload: timeout" gives header "Upload" and message " timeout", leading space kept.
		if (w() != null && w().containsKey("HEADER")) {
			sHeader = w().getString("HEADER");
		}
		else if (sMessage.contains(":")) {
			int i = sMessage.indexOf(":");
			// A colon at index 0 yields no header from the message, so the default header is used.
			if (i != 0) {
				sHeader = sMessage.substring(0, i);
			}
			if (i + 1 < sMessage.length()) {
				sMessage = sMessage.substring(i + 1, sMessage.length());
			}
			else {
				// A trailing colon leaves no message text, so the default message is shown.
				sMessage = r().getString(R.string.dialog_error_message_default);
			}
		}

		if (sHeader == null) {
			sHeader = r().getString(R.string.dialog_error_header_default);
		}

		TextView headerView = (TextView) d.findViewById(R.id.tvHeader);
		// An empty header hides the header view rather than showing a blank line.
		headerView.setVisibility(TextUtils.isEmpty(sHeader) ? View.GONE : View.VISIBLE);
		headerView.setText(sHeader);
		((TextView) d.findViewById(R.id.tvMessage)).setText(sMessage);
	}

	private void onOkClicked(View v) {
		deliverResult(null, 123);
		T1();
	}

	public static DialogFragment newInstance(String header, String message) {
		Bundle bundle = new Bundle();
		if (header != null) {
			// HEADER is stored only when non-null, so containsKey in setHeaderAndMessage also
			// means a header was given.
			bundle.putString("HEADER", header);
		}
		bundle.putString("MESSAGE", message);

		ErrorDialog dialog = new ErrorDialog();
		dialog.D1(bundle);
		return dialog;
	}

	@Override
	public Dialog X1(Bundle savedInstanceState) {
		if (r() == null) {
			return super.X1(savedInstanceState);
		}

		Dialog dialog = new Dialog(r(), R.style.Theme_MyDialog);
		dialog.setContentView(R.layout.dialog_error);
		dialog.setCanceledOnTouchOutside(false);

		setHeaderAndMessage(dialog);

			dialog.findViewById(R.id.btnOk).setOnClickListener(v -> onOkClicked(v));

		return dialog;
	}


}
