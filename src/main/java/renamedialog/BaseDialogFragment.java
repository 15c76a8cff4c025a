/*
 * Base for dialog fragments: stores the runtime subclass's simple name and, when no Dialog was
 * created, stops showing itself as a dialog.
 */
package renamedialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
	public String simpleName;
    
	public BaseDialogFragment() {
		super();
		simpleName = getClass().getSimpleName();
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set before the super call, which reads the show-as-dialog flag.
		if (getDialog() == null) {
			setShowsDialog(false);
		}
		super.onActivityCreated(savedInstanceState);
	}
    
}
