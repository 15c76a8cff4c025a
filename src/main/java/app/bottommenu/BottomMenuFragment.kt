/*
 * Shows a bottom-sheet menu dialog made of a list of items, an optional title, an optional action
 * button and an optional share icon. Callers fill a Builder, call build, then call show or
 * showWithTag, which adds the fragment through the stored FragmentManager. onCreateDialog inflates
 * the layout named by menuType, wires the title, action button, share icon and a RecyclerView
 * backed by BottomMenuAdapter, and expands the sheet when it appears. Items, title, args, dialog
 * id, action title and menu type go into the saved state and are read back in onCreate before the
 * dialog is rebuilt. Action and share clicks are passed to the owner activity when it implements
 * the matching BottomMenuAdapter interface.
 */
package app.bottommenu

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dratavo.norvezo.App
import com.dratavo.norvezo.R
import java.io.Serializable

/**
 * Every parameter has a default, so the fragment can be created with no arguments; then
 * fragmentManager is null and show does nothing.
 */
class BottomMenuFragment constructor(
    private var fragmentManager: FragmentManager? = null,
    private var items: List<BottomMenuItem> = emptyList(),
    private var title: String? = null,
    private var args: Bundle? = null,
    private var dialogId: Int = 0,
    private var actionTitle: String? = null,
    private var menuType: BottomMenuLayout = BottomMenuLayout.MenuWithTitle,
    private var withShareIcon: Boolean = false
) : DialogFragment() {


    /**
     * These keys must match between onSaveInstanceState and onCreate, which write and read the
     * same values.
     */
    companion object {
        private const val STATE_KEY_ITEMS = "STATE_KEY_ITEMS"
        private const val STATE_KEY_ARGS = "STATE_KEY_ARGS"
        private const val STATE_KEY_TITLE = "STATE_KEY_TITLE"
        private const val STATE_KEY_DIALOG_ID = "STATE_KEY_DIALOG_ID"
        private const val STATE_KEY_ACTION_TITLE = "STATE_KEY_ACTION_TITLE"
        private const val STATE_KEY_MENU_TYPE = "STATE_KEY_MENU_TYPE"

        @JvmStatic
        fun newBuilder(fragmentManager: FragmentManager) = Builder(fragmentManager)
    }

    /**
     * Every menu opened through show uses the same fixed tag.
     */
    fun show() = showWithTag("TAG")

    /**
     * Adds this dialog to the fragment manager under [tag] and commits the transaction.
     */
    fun showWithTag(tag: String) {
        // The safe calls skip the transaction when fragmentManager is null; commit schedules the
        // add rather than running it at once.
        fragmentManager?.beginTransaction()?.add(this, tag)?.commit()
    }

    override fun onSaveInstanceState(outState: Bundle) = with(outState) {
        putBundle(STATE_KEY_ARGS, args)
        putInt(STATE_KEY_DIALOG_ID, dialogId)
        putString(STATE_KEY_TITLE, title)
        putString(STATE_KEY_ACTION_TITLE, actionTitle)
        // These casts throw ClassCastException if menuType or the items list is not Serializable
        // at runtime.
        putSerializable(STATE_KEY_MENU_TYPE, menuType as Serializable)
        putSerializable(STATE_KEY_ITEMS, items as Serializable)
        super.onSaveInstanceState(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state exists only when the fragment is recreated; on first creation the
        // constructor values stay in place.
        if (savedInstanceState != null)
            with(savedInstanceState) {
                items = getSerializable(STATE_KEY_ITEMS) as List<BottomMenuItem>
                title = getString(STATE_KEY_TITLE)
                args = getBundle(STATE_KEY_ARGS)
                dialogId = getInt(STATE_KEY_DIALOG_ID)
                actionTitle = getString(STATE_KEY_ACTION_TITLE)
                menuType = getSerializable(STATE_KEY_MENU_TYPE) as BottomMenuLayout
            }
        super.onCreate(savedInstanceState)
    }

    /**
     * Inside with, this is the host activity; when it is null, the plain DialogFragment dialog is
     * returned with no menu content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = with(activity) {
        if (this != null) {
            val dialogTransparent = BottomSheetDialog(requireActivity(), R.style.BottomSheetTransparentDialog)
            configureDialog(dialogTransparent).apply {
                // A Dialog keeps one show listener, so this one replaces the listener set in
                // configureDialog; on show, setupTransparentSheet runs and expandBottomSheet does
                // not.
                setOnShowListener { setupTransparentSheet(this, it) }
            }
        } else super.onCreateDialog(savedInstanceState)
    }

    private fun configureDialog(dialog: Dialog): Dialog {
        // If the inflated layout lacks any id looked up below, the following dereference of that
        // view throws.
        val contentView = View.inflate(requireContext(), menuType.layoutResId, null)
        dialog.setContentView(contentView)
        val shareIconView = dialog.findViewById<ImageView>(R.id.shareIcon)
        shareIconView.visibility = if (withShareIcon) View.VISIBLE else View.GONE
        shareIconView.setOnClickListener { onShareClick(dialog, this, it) }
        val titleView = dialog.findViewById<AppCompatTextView>(R.id.title)
        val titleContainer = dialog.findViewById<RelativeLayout>(R.id.title_container)
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        titleView.text = title
        // A null or empty title hides the title container and divider; the hidden title view still
        // gets its text and click listener.
        if (TextUtils.isEmpty(title)) {
            titleContainer.visibility = View.GONE
            dialog.findViewById<View>(R.id.titleDivider).visibility = View.GONE
        }
        titleView.setOnClickListener(TitleListener(this))
        val buttonAction = dialog.findViewById<Button>(R.id.buttonAction)
        // The action area shows for any non-null actionTitle, even an empty one; the button gets a
        // listener only in that case.
        dialog.findViewById<ViewGroup>(R.id.layoutAction).visibility =
            if (actionTitle != null) View.VISIBLE else View.GONE
        actionTitle?.let {
            buttonAction.text = it
            buttonAction.setOnClickListener(ActionListener(dialog, this))
        }
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler)
        val bottomAdapter = BottomMenuAdapter(this, items, args, dialogId)
        recyclerView.adapter = bottomAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Opens the sheet fully expanded instead of at its collapsed height.
        dialog.setOnShowListener(DialogInterface.OnShowListener { expandBottomSheet(it) })
        return dialog
    }

    /**
     * The share callback runs only when the owner activity implements OnBottomMenuShareClicked and
     * args is non-null; the event is reported and the dialog dismissed either way.
     */
    private fun onShareClick(dialog: Dialog, fragment: BottomMenuFragment, view: View) {
        App.logAnalyticsEvent("directory", "native_share_click")
        with(dialog.ownerActivity) {
            if (this is BottomMenuAdapter.OnBottomMenuShareClicked) {
                fragment.args?.let { args ->
                    onBottomMenuShareClicked(args)
                }
            }
        }
        dialog.dismiss()
    }

    /**
     * Tapping the title closes the menu with no callback.
     */
    private class TitleListener(val fragment: BottomMenuFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.dismiss()
        }

    }

    /**
     * If the owner activity implements OnBottomMenuItemsRequested, it gets the fragment's items,
     * dialogId and args; the dialog is dismissed either way.
     */
    private class ActionListener(val dialog: Dialog, val fragment: BottomMenuFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            with(dialog.ownerActivity) {
                if (this is BottomMenuAdapter.OnBottomMenuItemsRequested) {
                    fragment.apply {
                        onBottomMenuItemsRequested(items, dialogId, args)
                    }
                }
            }
            dialog.dismiss()
        }
    }

    private fun setupTransparentSheet(dialog: Dialog, dialogInterface: DialogInterface) {
        // The as cast throws if the view is missing or is not a FrameLayout; clearing its
        // background leaves only the inflated layout's own background visible.
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.setBackgroundResource(android.R.color.transparent)
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun expandBottomSheet(dialog: DialogInterface) {
        if (dialog is BottomSheetDialog) {
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // The !! throws a NullPointerException if the dialog has no view with this id.
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Each setter changes this builder and returns it, so calls can be chained; build copies the
     * current values into a new fragment.
     */
    data class Builder(
        private var fragmentManager: FragmentManager,
        private var title: String? = null,
        private var items: List<BottomMenuItem> = emptyList(),
        private var args: Bundle? = null,
        private var dialogId: Int = 0,
        private var actionTitle: String? = null,
        private var menuType: BottomMenuLayout = BottomMenuLayout.MenuWithTitle,
        private var withShareIcon: Boolean = false
    ) {
        fun setTitle(title: String) = apply { this.title = title }

        fun setItems(items: List<BottomMenuItem>) = apply { this.items = items }

        fun setArgs(args: Bundle?) = apply { this.args = args }

        fun setDialogId(dialogId: Int) = apply { this.dialogId = dialogId }

        fun setWithShareIcon(withShareIcon: Boolean) = apply { this.withShareIcon = withShareIcon }

        /**
         * The constructor takes items before title, unlike the Builder, so the arguments here
         * follow the constructor's order.
         */
        fun build() = BottomMenuFragment(
            fragmentManager,
            items,
            title,
            args,
            dialogId,
            actionTitle,
            menuType,
            withShareIcon
        )
    }

}
