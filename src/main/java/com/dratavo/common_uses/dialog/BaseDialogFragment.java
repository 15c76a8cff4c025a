/*
 * Dialog fragment base that keeps a numeric id and forwards results, each tagged with an id, to
 * the context it is attached to. onAttach throws unless that context implements
 * CustomDialog.ClickListener, and onDetach drops the listener, so results sent while detached are
 * silently ignored.
 */
package com.dratavo.common_uses.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
	private CustomDialog.ClickListener listener;
	public final int dialogId;

	public BaseDialogFragment(int dialogId) {
		super();
		this.dialogId = dialogId;
	}

	@Override public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Nullable @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	/**
	 * Tags the result with this fragment's own dialogId, while deliverResult lets the caller
	 * choose the id.
	 */
	public void notifyResult(@Nullable Object o) {
		if (listener != null) {
			listener.onDialogResult(o, dialogId);
		}
	}

	public void deliverResult(@Nullable Object result, int dialogId) {
		if (listener != null) {
			listener.onDialogResult(result, dialogId);
		}
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);

		listener = context instanceof CustomDialog.ClickListener
				? (CustomDialog.ClickListener) context : null;
		if (listener == null) {
			throw new NullPointerException("Activity must implement CustomDialog.ClickListener interface!");
		}
	}

}
