package app.transform;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import model.PageData;

import app.signature.SignatureContainer;

/**
 * Displays a page with its full edit chain. Signatures are loaded first because the final
 * transform needs them.
 */
public class SignatureLoader {

    private static void loadWithTransforms(PageData pageData,
                                           ImageView where,
                                           List<SignatureContainer> loaded) {
        List<n1.e_2> transformations = new ArrayList<>();

        transformations.add(new PerspectiveCropTransform(pageData.getPoints(), pageData.getOutWidth(), pageData.getOutHeight()));
        transformations.add(new FilterTransform(pageData.getFilterIndex()));

        if (pageData.needsCleanUp) {
            transformations.add(new CleanUpTransform(pageData.pageNumber));
        }

        transformations.add(new PrepareFormatTransform(pageData.getFormatIndex()));
        transformations.add(new RotateTransform(pageData.getRotation()));

        // An empty list, including the one produced when loading fails, leaves the signature step
        // out.
        if (!loaded.isEmpty()) {
            transformations.add(new AddSignaturesTransform(pageData.pageNumber, loaded));
        }

        // request options carrying the whole transformation chain
        w1.h_2 requestOptions = w1.h_2.p0(true)
                .j0(transformations.toArray(new n1.e_2[transformations.size()]));

        // Signatures arrive asynchronously, so the activity may have been destroyed in the
        // meantime. In that case the load is not started.
        if (where.getContext() instanceof Activity && ((Activity) where.getContext()).isDestroyed()) {
            return;
        }

        z0.c_2.t(where.getContext())
                .d()
                .D0(pageData.getImagePath())
                .a(requestOptions)
                .y0(where);
    }

    private static void logError(Throwable e) {
        Log.e("getting signatures", String.valueOf(e.getMessage()));
    }

    /**
     * The page is displayed only after signature loading has finished.
     */
    public static void showSignatures(PageData input, ImageView showTo) {
        AddSignaturesTransform.companion.loadSignatures(input).s(
                loaded -> loadWithTransforms(input, showTo, loaded), SignatureLoader::logError);
    }
}
