/*
 * Confirmation dialog, with an optional text field, built from arguments stored by its static
 * factory. onCreateView reads those arguments, picks the editable or plain layout, binds views
 * through ButterKnife and fills them in. The bound click handlers then report to the host
 * activity, which onAttach requires to implement ClickListener. Only the positive button reports a
 * result, carrying the entered text or an empty string; the negative button and the cross just
 * dismiss.
 */
package com.dratavo.common_uses.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import keyboard.KeyboardUtils;

import com.dratavo.norvezo.R;

public class CustomDialog extends renamedialog.BaseDialogFragment {

	@BindView(R.id.title) TextView tvTitle;
	@BindView(R.id.message) TextView tvMessage;
	@BindView(R.id.negativeButton) TextView negativeButton;
	@BindView(R.id.positiveButton) TextView positiveButton;
	@BindView(R.id.etText) EditText etText;
	@BindView(R.id.cross) View closeCross;

	private Spanned spannedMessage;
	private ClickListener listener;
	/**
	 * Initial text of the field, read from the "editable" argument; null means the dialog has no
	 * text field, and onClickPositive uses that to decide whether to read etText.
	 */
	private String editableText;
	/**
	 * Read back from the arguments in onCreateView and sent with each result, so the host can tell
	 * which dialog answered.
	 */
	private int dialogId;

	/**
	 * Delivers the result to the attached activity and dismisses the dialog.
	 *
	 * @param result the result to send.
	 */
	private void deliverResult(@Nullable String result) {
		listener.onDialogResult(result, dialogId);
		dismissIfShowing();
	}

	private void dismissIfShowing() {
		if (getDialog() != null && getDialog().isShowing()) {
			dismiss();
		}
	}

	/**
	 * Everything goes into the argument bundle so the fragment can be rebuilt from its arguments;
	 * dialogId is auto-unboxed, so a null Integer throws here.
	 */
	private static CustomDialog createDialog(
			String title, String message, String positiveText, String negativeText,
			String editable, String hint, Integer dialogId) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putString("positiveText", positiveText);
		bundle.putString("negativeText", negativeText);
		bundle.putString("editable", editable);
		bundle.putString("hint", hint);
		bundle.putInt("dialogId", dialogId);

		CustomDialog dialogFragment = new CustomDialog();
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	private void showKeyboard() {
		KeyboardUtils.showKeyboard(etText);
	}

	public static CustomDialog newInstance(
			String title, String message, String positiveText,
			String negativeText, int dialogId) {
		// Null editable and hint make onCreateView choose the layout without a text field.
		return createDialog(title, message, positiveText, negativeText, null, null, dialogId);

	}

	@Override public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Optional
	@OnClick void onClickCross() {
		dismissIfShowing();
	}

	/**
	 * Dismisses without calling the listener, so the host gets no result for a negative answer.
	 */
	@OnClick void onClickNegative() {
		if (listener == null) return;

		dismissIfShowing();
	}

	@OnClick void onClickPositive() {
		if (listener == null) {
			return;
		}

		// In editable mode an empty field shows a toast and keeps the dialog open, while typing
		// "abc" delivers "abc" and dismisses; without a text field "" is delivered.
		if (editableText != null && etText != null && etText.getEditableText() != null) {
			String et = etText.getEditableText().toString();
			if (!et.isEmpty()) {
				deliverResult(et);
			} else {
				Toast.makeText(getContext(), R.string.warning_toast_edittext_empty,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			deliverResult("");
		}
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);

		listener = context instanceof ClickListener ? (ClickListener) context : null;
		if (listener == null) {
			throw new ClassCastException(
					"Activity must implement CustomDialog.ClickListener class");
		}
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;

		Bundle arguments = getArguments();
		editableText = arguments.getString("editable");
		String hint  = arguments.getString("hint");

		if (editableText != null) {
			root = inflater.inflate(R.layout.new_custom_dialog_editable, container, false);

			ButterKnife.bind(this, root);

			etText.setText(editableText);
			etText.setSelection(editableText.length());
			if (hint != null) etText.setHint(hint);
			// Posted so the keyboard is requested after the field is set up rather than during
			// inflation.
			etText.post(this::showKeyboard);
		} else {
			root = inflater.inflate(R.layout.new_custom_dialog, container, false);

			ButterKnife.bind(this, root);
		}

		String title = arguments.getString("title");
		String message = arguments.getString("message");
		String positiveText = arguments.getString("positiveText");
		String negativeText = arguments.getString("negativeText");
		dialogId = arguments.getInt("dialogId");

		tvTitle.setText(title);

		if (spannedMessage == null) {
			tvMessage.setText(message);
		} else {
			tvMessage.setText(spannedMessage);
		}

		positiveButton.setText(positiveText);
		negativeButton.setText(negativeText);

		// Removes the window title and makes the dialog non-cancelable by back press or outside
		// touch, so it closes only through the buttons or the cross.
		if (getDialog() != null) {
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().setCancelable(false);
		}

		return root;
	}

	public interface ClickListener {
		void onDialogResult(@Nullable Object result, int dialogId);
	}
}
