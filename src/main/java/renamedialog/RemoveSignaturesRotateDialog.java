/*
 * A variant of the remove-signatures confirm dialog that uses the same strings but stores no
 * format, so confirming reports PageSize.Standart's id. It reuses RemoveSignaturesDialog's layout
 * and button handlers and differs only in the number passed up and in its factories.
 */
package renamedialog;

import android.content.Context;
import android.os.Bundle;

import com.dratavo.norvezo.R;

public class RemoveSignaturesRotateDialog extends RemoveSignaturesDialog {

    public RemoveSignaturesRotateDialog() {
        // 206 goes to BaseDialogFragment through RemoveSignaturesDialog(int).
        super(206);
    }

    /**
     * Uses the same four resources as RemoveSignaturesDialog.newInstance(Context, int), without
     * the format.
     */
    public static RemoveSignaturesRotateDialog newInstance(Context ctx) {
        return newInstance(ctx.getString(R.string.remove_signatures_title),
                ctx.getString(R.string.remove_signatures_text),
                ctx.getString(R.string.remove_signatures_yes_change),
                ctx.getString(R.string.remove_signatures_cancel));
    }

    public static RemoveSignaturesRotateDialog newInstance(String title, String text, String yesButton, String cancelButton) {
        Bundle bundle = new Bundle();
        bundle.putString("titleKey", title);
        bundle.putString("textKey", text);
        bundle.putString("yesButtonKey", yesButton);
        bundle.putString("cancelButtonKey", cancelButton);
        RemoveSignaturesRotateDialog fragment = new RemoveSignaturesRotateDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

}
