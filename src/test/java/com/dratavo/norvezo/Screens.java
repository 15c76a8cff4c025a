package com.dratavo.norvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: start screens as Android would, let background work land, take pictures. */
public final class Screens {
    private Screens() {
    }

    /** Starts the manifest's launcher activity with its launch intent. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the screen that the intent names, as Android would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        freshApp();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Undoes what outlives a test in static fields: frames come only when the clock moves (so the loading spinner's
     * endless animation can't hold the looper); FileProvider forgets the roots (an earlier test's app folders) it
     * cached; ButterKnife's click debounce, set again by a posted task that a test ending right after a click drops,
     * lets clicks through.
     */
    public static void freshApp() {
        ShadowChoreographer.setPaused(true);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Starts the main screen, grants the permission and picks the action bar item: the intent that this starts. */
    public static Intent fromMainScreen(int menuItem, String permission) throws ClassNotFoundException {
        return fromMainScreen(launch(), menuItem, permission);
    }

    /** Grants the permission and picks the main screen's action bar item: the intent that this starts. */
    public static Intent fromMainScreen(Activity main, int menuItem, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(main).clickMenuItem(menuItem);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the main screen, waits for its rows and taps the one at this position: the intent that this starts. */
    public static Intent tapDocument(int rows, int position) throws ClassNotFoundException {
        return tapDocument(launch(), rows, position);
    }

    /** Taps the main screen's row at this position once it has its rows: the intent that this starts. */
    public static Intent tapDocument(Activity main, int rows, int position) {
        RecyclerView list = main.findViewById(R.id.documents);
        waitFor("rows", () -> list.getChildCount() == rows);
        list.getChildAt(position).performClick();
        waitFor("the document screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle(20);
        }
    }

    /** Runs the main looper for about the given time, so that posted background results land. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The bottom menu (BottomMenuFragment) that the screen shows, once its rows are there. */
    public static DialogFragment shownMenu(AppCompatActivity activity) {
        waitFor("menu", () -> {
            DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
            return menu != null && menu.getDialog() != null && menu.getDialog().isShowing()
                    && ((RecyclerView) menu.getDialog().findViewById(R.id.recycler)).getChildCount() > 0;
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    /** Taps the menu row with this text. */
    public static void choose(DialogFragment menu, String text) {
        RecyclerView rows = menu.getDialog().findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && text.contentEquals(title.getText())) {
                title.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** Draws the activity's window into a PNG file. */
    public static File picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
