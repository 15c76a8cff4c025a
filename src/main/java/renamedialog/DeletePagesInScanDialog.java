package renamedialog;

import android.content.Context;
import android.os.Bundle;

import com.dratavo.norvezo.R;

public class DeletePagesInScanDialog extends RemoveSignaturesDialog {

	
	public DeletePagesInScanDialog() {
		// 212 goes to BaseDialogFragment through RemoveSignaturesDialog(int); each dialog class
		// here passes a different number.
		super(212);
	}
	
	public static DeletePagesInScanDialog newInstance(Context ctx, String title) {
		return newInstance(title,
				ctx.getString(R.string.delete_pages_in_scan_text),
				ctx.getString(R.string.delete_pages_in_scan_delete),
				ctx.getString(R.string.delete_pages_in_scan_cancel));
	}

	public static DeletePagesInScanDialog newInstance(String title, String text, String yesButton, String cancelButton) {
		Bundle bundle = new Bundle();
		// These keys must match the ones read in RemoveSignaturesDialog.onCreateDialog. No formatKey is
		// stored, so confirming reports the PageSize.Standart id.
		bundle.putString("titleKey", title);
		bundle.putString("textKey", text);
		bundle.putString("yesButtonKey", yesButton);
		bundle.putString("cancelButtonKey", cancelButton);
		DeletePagesInScanDialog fragment = new DeletePagesInScanDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
	
}
