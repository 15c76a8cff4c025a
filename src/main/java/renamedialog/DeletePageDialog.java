package renamedialog;

import android.content.Context;
import android.os.Bundle;

import com.dratavo.norvezo.R;

public class DeletePageDialog extends RemoveSignaturesDialog {

	public DeletePageDialog() {
		// 208 goes to BaseDialogFragment through RemoveSignaturesDialog(int).
		super(208);
	}

	public static DeletePageDialog newInstance(Context ctx) {
		return newInstance(ctx.getString(R.string.delete_page_title),
				ctx.getString(R.string.delete_page_text),
				ctx.getString(R.string.delete_page_delete),
				ctx.getString(R.string.delete_page_cancel));
	}

	public static DeletePageDialog newInstance(String title, String text, String yesButton, String cancelButton) {
		Bundle bundle = new Bundle();
		// These keys match those read in RemoveSignaturesDialog.onCreateDialog. No formatKey is stored, so
		// confirming reports the PageSize.Standart id.
		bundle.putString("titleKey", title);
		bundle.putString("textKey", text);
		bundle.putString("yesButtonKey", yesButton);
		bundle.putString("cancelButtonKey", cancelButton);
		DeletePageDialog fragment = new DeletePageDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
}
