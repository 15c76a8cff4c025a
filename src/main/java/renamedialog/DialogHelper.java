/*
 * Static entry points that build each dialog fragment and show it through one shared routine. Each
 * public method creates a dialog with its newInstance factory and hands it to showDialog under a
 * fixed tag. showDialog removes any fragment already under that tag in the same transaction that
 * adds the new one. The error dialog is skipped when the manager or activity is null or the
 * activity is finishing.
 */
package renamedialog;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dratavo.common_uses.dialog.CustomDialog;
import com.dratavo.norvezo.R;

public class DialogHelper {

	public static void showDeletePagesInScanDialog(Context mContext, FragmentManager manager, String title) {
		DeletePagesInScanDialog dialog = DeletePagesInScanDialog.newInstance(mContext, title);
		showDialog(manager, dialog, "DeletePagesInScanDialog");
	}

	public static void showDeleteScanDialog(FragmentManager manager, String date, String title, String name) {
		DeleteScanDialog dialog = DeleteScanDialog.newInstance(date, title, name);
		// This and showRenameDialog use the same tag "renameDialog", so either one replaces a
		// dialog shown by the other.
		showDialog(manager, dialog, "renameDialog");
	}

	public static void showDeletePageDialog(Context mContext, FragmentManager manager) {
		DeletePageDialog dialog = DeletePageDialog.newInstance(mContext);
		showDialog(manager, dialog, "DeletePageDialog");
	}

	/**
	 * The tag is the identity of a dialog. An existing fragment under the same tag goes to
	 * ft.remove(prev) in the same transaction that adds the new one, so one dialog per tag is shown.
	 */
	private static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Looked up before the add, so the search cannot find the dialog being shown.
		Fragment prev = fragmentManager.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
			// Runs popBackStack() only when isStateSaved() is false, before the add is committed.
			if (!fragmentManager.isStateSaved()) fragmentManager.popBackStack();
		}
		// commitAllowingStateLoss lets the add go through even after state is saved, where commit
		// would throw; the dialog may then be lost when the state is restored.
		ft.add(dialog, tag).commitAllowingStateLoss();
	}

	public static void showDiscardChangesDialog(Context ctx, FragmentManager manager) {
		DiscardChangesDialog dialog = DiscardChangesDialog.newInstance(ctx);
		showDialog(manager, dialog, "DiscardChangesDialog");
	}

	public static void showEmailSentDialog(FragmentManager manager, String email) {
		EmailSentDialog dialog = EmailSentDialog.newInstance(email);
		showDialog(manager, dialog, "emailSentDialogTag");
	}

	public static void showErrorDialog(FragmentManager manager, Activity mActivity, String message) {
		// Passes a null header, so ErrorDialog takes the header from the message or from its
		// default.
		showErrorDialog(manager, mActivity, message, null);
	}

	public static void showErrorDialog(FragmentManager manager, Activity mActivity, String message, String header) {
		// Returns without showing anything when there is no manager, no activity or the activity
		// is finishing.
		if (manager == null || mActivity == null || mActivity.isFinishing())
			return;
		DialogFragment dialog = ErrorDialog.newInstance(header, message);
		showDialog(manager, dialog, "dialogError");
	}

	public static void showGoToSettingsDialog(FragmentManager manager, Activity activity, String needPermissions) {
		// The permissions text is substituted into the message with String.format; 117 is passed
		// as the last argument to CustomDialog.newInstance.
		DialogFragment dialog = CustomDialog.newInstance(activity.getString(R.string.enable_storage_access_title),
				String.format(activity.getString(R.string.enable_storage_access_message), needPermissions),
				activity.getString(R.string.action_settings),
				activity.getString(R.string.cancel),
				117);
		showDialog(manager, dialog, "goToSettings");
	}

	public static void showRemoveSignaturesDialog(Context ctx, FragmentManager manager, int format) {
		RemoveSignaturesDialog dialog = RemoveSignaturesDialog.newInstance(ctx, format);
		// format ends up in the dialog's formatKey argument and is reported back when the user
		// confirms.
		showDialog(manager, dialog, "RemoveSignaturesDialog");
	}

	public static void showRemoveSignaturesRotateDialog(Context ctx, FragmentManager manager) {
		// Shares texts with showRemoveSignaturesDialog but has its own tag and stores no format.
		RemoveSignaturesRotateDialog dialog = RemoveSignaturesRotateDialog.newInstance(ctx);
		showDialog(manager, dialog, "RemoveSignaturesDialogRotate");
	}

	public static void showRenameDialog(FragmentManager manager, String date, String title) {
		RenameDocumentDialog dialog = RenameDocumentDialog.newInstance(date, title);
		showDialog(manager, dialog, "renameDialog");
	}


}
