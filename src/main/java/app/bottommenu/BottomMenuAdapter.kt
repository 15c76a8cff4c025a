/*
 * Renders a list of bottom-menu items as rows in a RecyclerView shown by a BottomMenuFragment.
 * getItemViewType maps each item subtype to a number, onCreateViewHolder uses that number to
 * inflate a layout from LAYOUT_TYPES and build the matching holder, and onBindViewHolder fills the
 * holder and attaches listeners. Taps are reported to the hosting context when it implements the
 * callback interfaces, and then the dialog is dismissed. Switch changes are reported without
 * dismissing. A row is only bound when the context implements OnBottomMenuItemChosen.
 */
package app.bottommenu

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dratavo.norvezo.R
import java.io.Serializable

/**
 * The extras and requestCode are handed back unchanged with every callback, and the dialog is
 * dismissed after each tap on an icon, submenu or thickness row.
 */
class BottomMenuAdapter(private val dialog: BottomMenuFragment,
                        private val items: List<BottomMenuItem>,
                        private val extras: Bundle?,
                        private val requestCode: Int) : RecyclerView.Adapter<BottomMenuAdapter.BottomMenuViewHolder>() {

    /**
     * The keys must match the numbers returned by getItemViewType. Key 2 is the divider layout,
     * which onCreateViewHolder reaches through its else branch.
     */
    companion object {
        // View type -> item layout
        private val LAYOUT_TYPES = mapOf(
            0 to R.layout.bottom_menu_list_item_text_with_icon_new_design,
            3 to R.layout.bottom_menu_list_item_submenu_new_design,
            1 to R.layout.bottom_menu_list_item_text_with_switch_new_design,
            2 to R.layout.bottom_menu_list_divider_new_design,
            4 to R.layout.bottom_menu_list_thickness

        )
    }

    interface OnBottomMenuItemsRequested : Serializable {
        fun onBottomMenuItemsRequested(items: List<BottomMenuItem>, requestCode: Int, extras: Bundle?)
    }

    /**
     * The hosting context implements this, and onItemClick, onSubMenuClick and onThicknessClick
     * call it with the tapped item.
     */
    interface OnBottomMenuItemChosen : Serializable {
        fun onBottomMenuItemChosen(item: BottomMenuItem, extras: Bundle?, requestCode: Int)
    }

    /**
     * onSwitchChanged calls this with the new checked state each time the user toggles a switch
     * row.
     */
    interface OnBottomMenuSwitchChanged : Serializable {
        fun onBottomMenuSwitchChanged(item: BottomMenuItemTextWithSwitch, checked: Boolean, requestCode: Int)
    }

    interface OnBottomMenuShareClicked {
        fun onBottomMenuShareClicked(extras: Bundle?)
    }

    /**
     * A shared base type, so that onCreateViewHolder and onBindViewHolder can handle every row
     * kind as one type.
     */
    open class BottomMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The fields come from findViewById without null checks, so binding reaches them through safe
     * calls.
     */
    class TextWithIconViewHolder(itemView: View) : BottomMenuViewHolder(itemView) {
        val title = itemView.findViewById<AppCompatTextView>(R.id.title)
        val icon = itemView.findViewById<ImageView>(R.id.itemIcon)
        val checked = itemView.findViewById<ImageView>(R.id.itemChecked)
    }

    class TextWithSwitchViewHolder(itemView: View) : BottomMenuViewHolder(itemView) {
        val title = itemView.findViewById<AppCompatTextView>(R.id.title)
        val switchView: SwitchMaterial = itemView.findViewById(R.id.switchView)
    }

    class DividerViewHolder(itemView: View) : BottomMenuViewHolder(itemView)

    class SubMenuViewHolder(itemView: View) : BottomMenuViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val icon = itemView.findViewById<ImageView>(R.id.itemIcon)
        val description = itemView.findViewById<TextView>(R.id.itemDescription)
    }

    class ThicknessViewHolder(itemView: View) : BottomMenuViewHolder(itemView) {
        val lineImage = itemView.findViewById<ImageView>(R.id.lineImageView)
        val selectedIcon = itemView.findViewById<ImageView>(R.id.selectedIcon)
    }

    override fun getItemViewType(position: Int): Int {
        // Any other subtype throws, as the sealed when did, so a new BottomMenuItem subtype must
        // get a view type here and a matching key in LAYOUT_TYPES.
        return when (items[position]) {
            is BottomMenuItemTextWithIcon -> {
                // For example, a BottomMenuItemTextWithIcon gives 0, which LAYOUT_TYPES maps to
                // the text-with-icon layout and onCreateViewHolder maps to TextWithIconViewHolder.
                0
            }
            is BottomMenuItemTextWithSwitch -> {
                1
            }
            is BottomMenuItemSubMenu -> {
                3
            }
            is BottomMenuItemThickness -> {
                4
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomMenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The !! throws for a view type with no key. Each of the four values that getItemViewType
        // returns has one.
        val layoutId = LAYOUT_TYPES[viewType]!!
        val view = inflater.inflate(layoutId, parent, false)
        // Any number other than 0, 1, 3 or 4, including 2, produces a DividerViewHolder.
        return when (viewType) {
            0 -> TextWithIconViewHolder(
                view
            )
            1 -> TextWithSwitchViewHolder(
                view
            )
            3 -> SubMenuViewHolder(
                view
            )
            4 -> ThicknessViewHolder(
                view
            )
            else -> DividerViewHolder(
                view
            )
        }
    }

    override fun onBindViewHolder(holder: BottomMenuViewHolder, position: Int) {
        val context = holder.itemView.context
        // When the host does not implement the interface, the holder is left as it is and keeps
        // the content from its layout or from an earlier binding.
        if (context !is OnBottomMenuItemChosen) {
            return
        }

        when (holder) {
            is TextWithIconViewHolder -> {
                // The cast holds because the holder was created from the view type of the item at
                // this same position.
                val item = items[position] as BottomMenuItemTextWithIcon
                holder.title?.text = item.text
                holder.title?.setOnClickListener { onItemClick(holder, position, it) }
                val icon = item.icon ?: null
                // The icon is a drawable resource id. Visibility is set in both branches so that a
                // recycled holder does not keep the previous row's icon state.
                if (icon != null) {
                    holder.icon?.setImageDrawable(ContextCompat.getDrawable(context, icon))
                    holder.icon?.visibility = View.VISIBLE
                } else {
                    holder.icon?.visibility = View.GONE
                }

                val color: Int
                val isChecked = item.isChecked
                // A checked row shows the check mark tinted with the accent color. An unchecked
                // row hides it, and the tint is still reset to the default text color.
                if (isChecked) {
                    color = ContextCompat.getColor(context, R.color.color_E8501F_newDesign)
                    holder.checked?.visibility = View.VISIBLE
                } else {
                    color =
                        ContextCompat.getColor(context, R.color.dark_default_text_color_new_design)
                    holder.checked?.visibility = View.GONE
                }
                holder.checked?.imageTintList = ColorStateList.valueOf(color)
            }

            is TextWithSwitchViewHolder -> {
                val item = items[position] as BottomMenuItemTextWithSwitch
                holder.title?.text = item.text
                // The listener of the holder's earlier item goes before the state changes.
                holder.switchView.setOnCheckedChangeListener(null)
                // This runs while no listener is attached, so restoring the stored state does not
                // call onSwitchChanged.
                holder.switchView.isChecked = item.isChecked
                // The listener captures the position at bind time and passes it to
                // onSwitchChanged, which reads items at that index.
                holder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                    onSwitchChanged(
                        holder,
                        position,
                        buttonView,
                        isChecked
                    )
                }
            }

            is SubMenuViewHolder -> {
                val item = items[position] as BottomMenuItemSubMenu
                holder.title?.text = item.text
                // When the icon is null, the ImageView keeps whatever drawable it already had.
                if (item.icon != null) {
                    holder.icon?.setImageDrawable(ContextCompat.getDrawable(context, item.icon))
                }
                // The title view shows item.text and the description view shows item.title.
                holder.description?.text = item.title
                holder.itemView.setOnClickListener { onSubMenuClick(holder, position, it) }
            }

            is ThicknessViewHolder -> {
                val item = items[position] as BottomMenuItemThickness
                val height = item.height
                val isChecked = item.isChecked

                holder.lineImage?.let {
                    // The item height is written in pixels to the layout params, and requestLayout
                    // makes the new height take effect. isSelected exposes the checked state to
                    // the view's state-based drawables.
                    it.layoutParams?.height = height
                    it.isSelected = isChecked
                    it.requestLayout()
                }

                holder.selectedIcon?.visibility = if (isChecked) View.VISIBLE else View.GONE

                // The whole row is clickable here, while on icon rows only the title view is.
                holder.itemView.setOnClickListener {
                    onThicknessClick(holder, position, it)
                }
            }
        }
    }

    /**
     * The dialog is dismissed even when the context does not implement OnBottomMenuItemChosen, so
     * the tap then closes the menu without reporting anything.
     */
    private fun onItemClick(holder: BottomMenuViewHolder, position: Int, view: View) {
        val context = holder.itemView.context
        if (context is OnBottomMenuItemChosen) {
            context.onBottomMenuItemChosen(
                items[position],
                extras,
                requestCode
            );
        }

        dialog.dismiss()
    }

    /**
     * Works the same way as onItemClick: it reports the submenu item with the extras and
     * requestCode, then dismisses the dialog.
     */
    private fun onSubMenuClick(holder: BottomMenuViewHolder, position: Int, view: View) {
        val context = holder.itemView.context
        if (context is OnBottomMenuItemChosen) {
            context.onBottomMenuItemChosen(
                items[position],
                extras,
                requestCode
            );
        }

        dialog.dismiss()
    }

    /**
     * Unlike the tap handlers, this leaves the dialog open, so the user can toggle several
     * switches in one visit.
     */
    private fun onSwitchChanged(
        holder: BottomMenuViewHolder,
        position: Int,
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        val context = holder.itemView.context
        if (context is OnBottomMenuSwitchChanged) {
            context.onBottomMenuSwitchChanged(
                items[position] as BottomMenuItemTextWithSwitch,
                isChecked,
                requestCode
            )
        }
    }

    /**
     * Reports the tapped thickness item through the same OnBottomMenuItemChosen callback, then
     * dismisses the dialog.
     */
    private fun onThicknessClick(holder: BottomMenuViewHolder, position: Int, view: View) {
        val context = holder.itemView.context
        if (context is OnBottomMenuItemChosen) {
            context.onBottomMenuItemChosen(
                items[position],
                extras,
                requestCode
            )
        }

        dialog.dismiss()
    }
}
