/*
 * Shows an error with a header and message taken from the arguments, filling gaps with string
 * resources. When no header is given, a message shaped like "Header:Body" is split at its first
 * colon. OK calls deliverResult with null and 123, then dismisses.
 */
package renamedialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.norvezo.R;

public class ErrorDialog extends BaseDialogFragment {
	public ErrorDialog() {
		super(123);
	}

	private void setHeaderAndMessage(Dialog d) {
		String sMessage;
		if (getArguments() != null) {
			// A missing MESSAGE and a null MESSAGE both fall back to the default text, so sMessage
			// is never null below.
			sMessage = getArguments().getString("MESSAGE", getString(R.string.dialog_error_message_default));
		}
		else {
			sMessage = getString(R.string.dialog_error_message_default);
		}

		String sHeader = null;
		// newInstance stores HEADER only for a non-null header; when it is present, even empty,
		// the colon split is skipped.
		if (getArguments() != null && getArguments().containsKey("HEADER")) {
			sHeader = getArguments().getString("HEADER");
		}
		else if (sMessage.contains(":")) {
			int i = sMessage.indexOf(":");
			if (i != 0) {
				sHeader = sMessage.substring(0, i);
			}
			if (i + 1 < sMessage.length()) {
				sMessage = sMessage.substring(i + 1, sMessage.length());
			}
			else {
				sMessage = getActivity().getString(R.string.dialog_error_message_default);
			}
		}

		if (sHeader == null) {
			sHeader = getActivity().getString(R.string.dialog_error_header_default);
		}

		TextView headerView = (TextView) d.findViewById(R.id.tvHeader);
		// An empty header hides the header view; a null one was already replaced by the default
		// above.
		headerView.setVisibility(TextUtils.isEmpty(sHeader) ? View.GONE : View.VISIBLE);
		headerView.setText(sHeader);
		((TextView) d.findViewById(R.id.tvMessage)).setText(sMessage);
	}

	private void onOkClicked(View v) {
		deliverResult(null, 123);
		dismiss();
	}

	public static DialogFragment newInstance(String header, String message) {
		Bundle bundle = new Bundle();
		if (header != null) {
			bundle.putString("HEADER", header);
		}
		bundle.putString("MESSAGE", message);

		ErrorDialog dialog = new ErrorDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		Dialog dialog = new Dialog(getActivity(), R.style.Theme_MyDialog);
		dialog.setContentView(R.layout.dialog_error);
		dialog.setCanceledOnTouchOutside(false);

		setHeaderAndMessage(dialog);

			dialog.findViewById(R.id.btnOk).setOnClickListener(v -> onOkClicked(v));

		return dialog;
	}


}
