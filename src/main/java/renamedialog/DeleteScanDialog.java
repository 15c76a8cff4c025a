/*
 * Shows a confirm dialog for deleting one scan that the back button and outside touches cannot
 * close, built from the arguments set in newInstance. The title, date and name travel in the
 * argument bundle. onCreateDialog displays the title and name, and the delete button passes the
 * date to notifyResult before dismissing, while cancel only dismisses.
 */
package renamedialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.norvezo.R;

public class DeleteScanDialog extends BaseDialogFragment {
	private AppCompatButton cancelButton;
	private AppCompatButton deleteButton;

	public DeleteScanDialog() {
		super(203);
	}

	/**
	 * The date is never displayed; it is kept only so the delete button can report it.
	 */
	public static final DeleteScanDialog newInstance(String date, String title, String name) {
		DeleteScanDialog dialog = new DeleteScanDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title_key", title);
		bundle.putString("date_key", date);
		bundle.putString("name_key", name);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new AppCompatDialog(getActivity(), R.style.Theme_MyDialog);

		// Window setup is skipped when there is no window; requestFeature must run before
		// setContentView below.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		dialog.setContentView(R.layout.dialog_delete);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		cancelButton = (AppCompatButton) dialog.findViewById(R.id.cancel_button);
		deleteButton = (AppCompatButton) dialog.findViewById(R.id.delete_button);

		// The layout's own title stays when the argument is missing or empty.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title_key"))) {
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(getArguments().getString("title_key"));
		}

		// The name is formatted into the string resource and the result is parsed as HTML, so
		// markup in the resource is rendered; unlike the title check above, arguments must be set
		// here.
		String subtitleText = getString(R.string.are_you_sure_you_want_to_delete_this_scan, getArguments().getString("name_key"));
		((TextView) dialog.findViewById(R.id.subtitle)).setText(HtmlCompat.fromHtml(subtitleText, Html.FROM_HTML_MODE_COMPACT));


			cancelButton.setOnClickListener(v -> onCancelClicked(v));
			deleteButton.setOnClickListener(v -> onDeleteClicked(v));

		// Width is 370 dp converted to pixels with the display density; for example, at density
		// 2.0 it is 740 px.
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					370, getContext().getResources().getDisplayMetrics());
		}

		return dialog;
	}

	private void onDeleteClicked(View v) {
		notifyResult(getArguments().getString("date_key"));
		dismiss();
	}

	private void onCancelClicked(View v) {
		dismiss();
	}
}
