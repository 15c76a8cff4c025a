package com.dratavo.norvezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import com.dratavo.norvezo.database.DocumentsDatabase;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.dao.DocumentDate;
import app.dao.DocumentDao;
import model.PageData;

/** Test helpers: documents stored in the documents database as the app stores them. */
public final class Documents {
    private Documents() {
    }

    public static DocumentDao dao() {
        return DocumentsDatabase.Companion.getInstance().getDocumentDao();
    }

    /** Empties the documents database (its instance outlives a test). */
    public static void clear() {
        Completable.fromAction(() -> DocumentsDatabase.Companion.getInstance().clearAllTables())
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
    }

    /** Stores a document with one page per colour, each page a JPEG file of that colour. */
    public static List<PageData> store(String date, String name, int... colours) throws IOException {
        dao().insertDocument(new DocumentDate(date, name)).subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
        List<PageData> pages = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            PageData page = new PageData(PageData.TYPE_SCAN, image(name + i, colours[i]));
            page.setDate(date);
            page.index = i;
            pages.add(page);
        }
        dao().insertPagesList(pages).subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
        return pages;
    }

    /** A 60 x 80 JPEG page of one colour with a dark bar, in the app's files folder. */
    public static Uri image(String name, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(10, 10, 50, 20, paint);
        return jpeg(bitmap, name);
    }

    /** Saves the picture as a JPEG file (name.jpg) in the app's files folder. */
    public static Uri jpeg(Bitmap bitmap, String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** A white quadrilateral with the given corners (x, y pairs, any order) on a dark ground, as a sheet on a table. */
    public static Bitmap sheet(int width, int height, float... corners) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (corners.length > 0) {
            Path path = new Path();
            path.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) path.lineTo(corners[i], corners[i + 1]);
            path.close();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }
}
