/*
 * Builds a confirm dialog whose title, text and button labels come from the argument bundle, and
 * reports an int when the user confirms. This class's factories fill the four text keys plus
 * formatKey. Confirming calls notifyResult with formatKey, or with PageSize.Standart's id when
 * that key is absent, then dismisses; cancel only dismisses.
 */
package renamedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.settings.PageSize;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.norvezo.R;

/**
 * Shared confirm dialog. Subclasses reuse this onCreateDialog and supply texts through the same bundle keys.
 */
public class RemoveSignaturesDialog extends BaseDialogFragment {

    /**
     * The no-argument constructor passes 205; subclasses use the int constructor to pass their own
     * number.
     */
    public RemoveSignaturesDialog() {
        super(205);
    }

    public RemoveSignaturesDialog(int id) {
        super(id);
    }

    public static RemoveSignaturesDialog newInstance(Context ctx, int format) {
        return newInstance(ctx.getString(R.string.remove_signatures_title),
                ctx.getString(R.string.remove_signatures_text),
                ctx.getString(R.string.remove_signatures_yes_change),
                ctx.getString(R.string.remove_signatures_cancel),
                format);
    }

    /**
     * format is stored as formatKey, which onYesClicked reads back; for example, format 3 makes
     * confirming call notifyResult(3).
     */
    public static RemoveSignaturesDialog newInstance(String title, String text, String yesButton, String cancelButton, int format) {
        Bundle bundle = new Bundle();
        bundle.putString("titleKey", title);
        bundle.putString("textKey", text);
        bundle.putString("yesButtonKey", yesButton);
        bundle.putString("cancelButtonKey", cancelButton);
        bundle.putInt("formatKey", format);
        RemoveSignaturesDialog fragment = new RemoveSignaturesDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(getActivity(), R.style.Theme_MyDialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final AppCompatButton cancelButton = (AppCompatButton) dialog.findViewById(R.id.cancel_button);
        final AppCompatButton yesButton = (AppCompatButton) dialog.findViewById(R.id.delete_button);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView text = (TextView) dialog.findViewById(R.id.subtitle);

        // Kept final so the lambda below can capture it; onYesClicked receives this same bundle.
        final Bundle args = getArguments();
        // Without arguments, the layout's default texts remain.
        if (args != null) {
            title.setText(args.getString("titleKey"));
            text.setText(args.getString("textKey"));
            cancelButton.setText(args.getString("cancelButtonKey"));
            yesButton.setText(args.getString("yesButtonKey"));
        }

        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        yesButton.setOnClickListener(v -> onYesClicked(args, v));

        // 370 dp is converted to pixels with the display metrics; at density 3.0 that is 1110 px.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    370, getContext().getResources().getDisplayMetrics());
        }

        return dialog;
    }

    private void onYesClicked(Bundle args, View v) {
        // The getInt default applies only when formatKey is missing, as it is for bundles made by
        // the subclass factories.
        notifyResult(args.getInt("formatKey", PageSize.Standart.getId()));
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

}
