package renamedialog;

import android.content.Context;
import android.os.Bundle;

import com.dratavo.norvezo.R;

public class DiscardChangesDialog extends RemoveSignaturesDialog {

	public DiscardChangesDialog() {
		// 210 goes to BaseDialogFragment through RemoveSignaturesDialog(int).
		super(210);
	}

	public static DiscardChangesDialog newInstance(Context ctx) {
		return newInstance(ctx.getString(R.string.discard_changes_title),
				ctx.getString(R.string.discard_changes_text),
				ctx.getString(R.string.discard_changes_discard),
				ctx.getString(R.string.discard_changes_cancel));
	}

	public static DiscardChangesDialog newInstance(String title, String text, String yesButton, String cancelButton) {
		Bundle bundle = new Bundle();
		// These keys match those read in RemoveSignaturesDialog.onCreateDialog. No formatKey is stored, so
		// confirming reports the PageSize.Standart id.
		bundle.putString("titleKey", title);
		bundle.putString("textKey", text);
		bundle.putString("yesButtonKey", yesButton);
		bundle.putString("cancelButtonKey", cancelButton);
		DiscardChangesDialog fragment = new DiscardChangesDialog();
		fragment.setArguments(bundle);
		return fragment;
	}

}
