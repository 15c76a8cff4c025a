package com.dratavo.norvezo.activity.page.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.page.ViewHolder;
import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import app.pages.PageStore;
import app.scan.pages.FlowViewModel;
import app.settings.PageSize;
import model.PageData;

/** Test helpers of the page editor and its tools: a scan as the camera leaves it, and the screens started on it. */
public final class EditorScan {
    private EditorScan() {
    }

    /** The app's page store (the PageManager's one store). */
    public static PageStore store() {
        return new FlowViewModel().flowManager.getPageStore(0);
    }

    /** Pages as the camera adds them: camera scans of the given colours in the Document format, saved in the scan database. */
    public static List<PageData> scan(String name, int... colours) throws Exception {
        PageStore store = store();
        for (int i = 0; i < colours.length; i++) {
            Uri uri = Documents.image(name + i, colours[i]);
            PageData page = new PageData(PageData.TYPE_SCAN, uri);
            page.setNewCameraFormatId(PageSize.Standart.getId());
            page.setWidth(60);
            page.setHeight(80);
            store.addPage(page);
        }
        store.refreshLiveData();
        return store.getPages();
    }

    /** The pages saved in the scan database, after the writes queued so far. */
    public static List<PageData> scanDatabase() {
        return TempDocDatabase.Companion.getDatabase().pageDao().getPagesDataList()
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher()).blockingGet();
    }

    /** Opens the page editor as the camera's done does, on the given page. */
    public static AppCompatActivity openEditor(int selectedPage) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = PageEditActivity.createBaseIntent(context, false, true).putExtra("selectedPage", selectedPage);
        AppCompatActivity activity = open(intent);
        DiscreteScrollView pages = activity.findViewById(R.id.pagesScrollView);
        Screens.waitFor("page " + selectedPage, () -> pages.getCurrentItem() == selectedPage);
        Screens.waitFor("page images", () -> imagesShown(pages));
        return activity;
    }

    /** Starts the screen the intent names, as Android would. */
    public static AppCompatActivity open(Intent intent) throws Exception {
        return (AppCompatActivity) Screens.start(intent);
    }

    /** Starts the screen the intent names, then rebuilds it as a rotation does: same intent, saved state, kept view models. */
    public static AppCompatActivity openRotated(Intent intent) throws Exception {
        Screens.freshApp();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // the rebuilt screen is shown once it has drawn a frame, without the clock moving
        ShadowChoreographer.setPaused(false);
        Screens.idle(100);
        screen.recreate();
        return (AppCompatActivity) screen.get();
    }

    /** True when every page card on screen shows its image. */
    public static boolean imagesShown(DiscreteScrollView pages) {
        if (pages.getChildCount() == 0) return false;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView image = ((ViewHolder) pages.getChildViewHolder(pages.getChildAt(i))).image;
            if (image.getVisibility() == ImageView.VISIBLE && image.getDrawable() == null) return false;
        }
        return true;
    }

    /** The picture that the editor's card of the page shows, or null while it has none. */
    public static Bitmap card(AppCompatActivity editor, int page) {
        DiscreteScrollView pages = editor.findViewById(R.id.pagesScrollView);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(page);
        Drawable shown = holder == null ? null : ((ViewHolder) holder).image.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** The action bar's own view with the given id. */
    public static <T extends android.view.View> T bar(AppCompatActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }
}
