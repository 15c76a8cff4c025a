/*
 * Two menu layout variants, where each constant overrides getLayoutResId with its own layout
 * resource, so callers pick a layout by enum value.
 */
package app.bottommenu;

import com.dratavo.norvezo.R;

public enum BottomMenuLayout {
    MenuWithTitle {
        public  final int getLayoutResId() {
            return R.layout.bottom_menu_list_new_design;
        }
    },

    MenuWithSelection{
        public  final int getLayoutResId() {
            return R.layout.bottom_menu_with_select_list_new_design;
        }
    };

   public abstract int getLayoutResId();
}
