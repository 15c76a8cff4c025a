/*
 * Shows a bottom menu titled Language that lists eight fixed languages with flag icons and marks
 * the one matching the given name. The menu is built through BottomMenuFragment's builder with
 * dialog id 111 and an empty argument bundle. Each item is then shown in the order of its index.
 */
package app.norvezo.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.dratavo.norvezo.R;

import app.bottommenu.BottomMenuFragment;
import app.bottommenu.BottomMenuItemTextWithIcon;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageDialog {
    public static final LanguageDialogCompanion companion = new LanguageDialogCompanion();

    public static final class LanguageDialogCompanion {
        private LanguageDialogCompanion() {
        }

        /**
         * Each item gets a display name, a flag drawable, an index from 0 to 7, and a flag that is
         * true only when its name equals language exactly. The comparison is case-sensitive, so
         * "english" or an unlisted name marks no item.
         */
        public final void show(String language, FragmentManager supportFragmentManager) {
            Intrinsics.checkNotNullParameter(supportFragmentManager, "supportFragmentManager");
            Bundle bundle = new Bundle();
            // A null or empty name falls back to English, so in that case the English item is the
            // marked one.
            if (TextUtils.isEmpty(language)) {
                language = "English";
            }
            // Both Chinese entries use the China flag, so only their names and indices 6 and 7
            // tell them apart.
            BottomMenuFragment.Companion.newBuilder(supportFragmentManager)
                    .setDialogId(111)
                    .setTitle("Language")
                    .setArgs(bundle)
                    .setItems(CollectionsKt.listOf(new BottomMenuItemTextWithIcon[]{new BottomMenuItemTextWithIcon("English", Integer.valueOf(R.drawable.flag_us), 0, Intrinsics.areEqual(language, "English")), new BottomMenuItemTextWithIcon("French", Integer.valueOf(R.drawable.flag_france), 1, Intrinsics.areEqual(language, "French")), new BottomMenuItemTextWithIcon("Italian", Integer.valueOf(R.drawable.flag_italy), 2, Intrinsics.areEqual(language, "Italian")), new BottomMenuItemTextWithIcon("German", Integer.valueOf(R.drawable.flag_germany), 3, Intrinsics.areEqual(language, "German")), new BottomMenuItemTextWithIcon("Spanish", Integer.valueOf(R.drawable.flag_spain), 4, Intrinsics.areEqual(language, "Spanish")), new BottomMenuItemTextWithIcon("Portuguese", Integer.valueOf(R.drawable.flag_portugal), 5, Intrinsics.areEqual(language, "Portuguese")), new BottomMenuItemTextWithIcon("Chinese Traditional", Integer.valueOf(R.drawable.flag_china), 6, Intrinsics.areEqual(language, "Chinese Traditional")), new BottomMenuItemTextWithIcon("Chinese Simplified", Integer.valueOf(R.drawable.flag_china), 7, Intrinsics.areEqual(language, "Chinese Simplified"))}))
                    .build()
                    .show();
        }
    }
}
