/*
 * Modal dialog for renaming a document, prefilled with the name given to newInstance. A text
 * watcher checks every edit and enables the send button only for a non-empty trimmed name of at
 * most 95 characters. That name may use only letters, digits, whitespace and , . ! - _ ( ) /.
 * Sending delivers a RenameRequest with the stored "emailKey" value and the trimmed name under
 * code 202, then dismisses.
 */
package renamedialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.dratavo.norvezo.R;

import keyboard.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameDocumentDialog extends com.dratavo.common_uses.dialog.BaseDialogFragment {

    private AppCompatButton cancelButton;
    private AppCompatButton sendButton;
    private TextInputEditText nameEditText;

    private TextWatcher textWatcher = new TextWatcher() {

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        final String messageText = text.toString().trim();

        // Blank or whitespace-only text disables sending without showing an error.
        if (TextUtils.isEmpty(messageText)) {
          sendButton.setEnabled(false);
          nameEditText.setError(null);
        } else {
          boolean isValid = true;

          // Length is measured after trimming, so surrounding spaces don't count toward the limit.
          if (messageText.length() > 95) {
            nameEditText.setError("Max 95 symbols");
            isValid = false;
          }

          final String allowedCharsRegEx = "[a-zA-Z0-9/\\s,.!\\-_()]*";
          Pattern pattern = Pattern.compile(allowedCharsRegEx);
          Matcher matcher = pattern.matcher(messageText);
          if (!matcher.matches()) {
            // replaceAll deletes every allowed run, leaving only the rejected characters, e.g.
            // "Report#1@" shows "#@". This message replaces any length error set above.
            nameEditText.setError("Not allowed symbols: " + matcher.replaceAll(""));
            isValid = false;
          }

          sendButton.setEnabled(isValid);

          // The error is cleared only when both checks pass.
          if (isValid) {
            nameEditText.setError(null);
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {}
    };

    /**
     * 202 is passed to the base class and is the same code used with deliverResult.
     */
    public RenameDocumentDialog() {
        super(202);
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(nameEditText);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * A whitespace-only name passes this check, but the watcher has already disabled the button
     * for it.
     */
    private void onSendClick(View v) {
        if (!TextUtils.isEmpty(nameEditText.getText())) {
            final String date = getArguments().getString("emailKey");
            deliverResult(new RenameRequest(date, nameEditText.getText().toString().trim()), 202);
            dismiss();
        }
    }

    /**
     * Arguments are set only here; onCreateDialog reads "nameKey" and onSendClick reads
     * "emailKey".
     */
    public static final RenameDocumentDialog newInstance(String date, String docName) {
        final RenameDocumentDialog fragment = new RenameDocumentDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("emailKey", date);
        arguments.putString("nameKey", docName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Detaches the watcher so it stops touching the button and field once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nameEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.Theme_MyDialog);

        // Android requires requestFeature to run before setContentView, so the window is set up
        // first.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.dialog_rename);
        // Outside taps and back don't close it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        cancelButton = dialog.findViewById(R.id.cancel_button);
        sendButton = dialog.findViewById(R.id.send_button);
        nameEditText = dialog.findViewById(R.id.enter_email_edittext);
        // The watcher is attached before setText, so the prefilled name is checked at once and the
        // send button starts in the right state.
        nameEditText.addTextChangedListener(textWatcher);
        nameEditText.setText(getArguments().getString("nameKey"));
        // Puts the cursor after the prefilled name.
        nameEditText.setSelection(getArguments().getString("nameKey").length());
        nameEditText.requestFocus();
        // Posting waits until the field is attached before asking for the keyboard.
        nameEditText.post(this::showKeyboard);

        cancelButton.setOnClickListener(this::onCancelClick);
        sendButton.setOnClickListener(this::onSendClick);

        // Sets the width to 370 dp converted to pixels in place of the WRAP_CONTENT width set
        // above.
        if (dialog.getWindow() != null) {
            float dialogWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 370,
                    getContext().getResources().getDisplayMetrics());
            dialog.getWindow().getAttributes().width = (int) dialogWidth;
        }

        return dialog;
    }

    /**
     * Result passed back through deliverResult: the value stored under "emailKey" and the new
     * trimmed name.
     */
    public class RenameRequest {
        public String date;
        public String name;

        public RenameRequest(String date, String name) {
            this.date = date;
            this.name = name;
        }
    }

}
