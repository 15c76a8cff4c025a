/*
 * Shows a page in an ImageView with its edits applied by Glide. showSignatures first loads the
 * page's signatures asynchronously, then on the main thread builds the transformation chain and
 * starts the load. The loader turns read errors into an empty list, so a failed read normally
 * still shows the page, just without signatures; other errors are only logged.
 */
package app.transform;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import model.PageData;

import app.signature.SignatureContainer;

public class SignatureLoader {

    private static void loadWithTransforms(PageData pageData,
                                           ImageView where,
                                           List<SignatureContainer> loaded) {
        List<BitmapTransformation> transformations = new ArrayList<>();

        // Transforms run in list order: crop, filter, optional clean-up, format, rotation, then
        // signatures, so signatures are drawn on the final rotated bitmap.
        transformations.add(new PerspectiveCropTransform(pageData.getPoints(), pageData.getOutWidth(), pageData.getOutHeight()));
        transformations.add(new FilterTransform(pageData.getFilterIndex()));

        if (pageData.isCleanedUp) {
            transformations.add(new CleanUpTransform(pageData.id));
        }

        transformations.add(new PrepareFormatTransform(pageData.getFormatIndex()));
        transformations.add(new RotateTransform(pageData.getRotation()));

        if (!loaded.isEmpty()) {
            // Added only when signatures exist, which keeps the chain and cache key shorter for
            // pages without them.
            transformations.add(new AddSignaturesTransform(pageData.id, loaded));
        }

        // request options carrying the whole transformation chain
        RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(true)
                .transform(transformations.toArray(new BitmapTransformation[transformations.size()]));

        // Glide.with rejects a destroyed Activity, so the load is dropped instead.
        if (where.getContext() instanceof Activity && ((Activity) where.getContext()).isDestroyed()) {
            return;
        }

        Glide.with(where.getContext())
                .asBitmap()
                .load(pageData.getImagePath())
                .apply(requestOptions)
                .into(where);
    }

    private static void logError(Throwable e) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        Log.e("getting signatures", String.valueOf(e.getMessage()));
    }

    public static void showSignatures(PageData input, ImageView showTo) {
        AddSignaturesTransform.companion.loadSignatures(input).subscribe(
                loaded -> loadWithTransforms(input, showTo, loaded), SignatureLoader::logError);
    }
}
