/*
 * Turns a page bitmap into a copy with stored signatures drawn on it, as one step in a Glide
 * transformation chain. The constructor flattens each signature's position, size, color, stroke
 * width and path hash, plus the page index, into two lists. Those lists feed the disk cache key,
 * equals and hashCode alike, so two transforms match exactly when the values match. The nested
 * Companion reads the annotation for each SignatureData off the main thread and returns the paired
 * containers, which callers then pass to the constructor.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import com.dratavo.norvezo.database.DocumentsDatabase;

import app.dao.PageAnnotation;
import app.signature.SignatureContainer;
import app.signature.SignatureData;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import model.PageData;

public final class AddSignaturesTransform extends BitmapTransformation {

    /**
     * Single shared instance through which callers reach loadSignatures.
     */
    public static final Companion companion = new Companion();

    private final List<SignatureContainer> signatures;
    private final byte[] keyBytes;
    private final String transformName;
    /**
     * Holds five ints per signature in a fixed order (width, height, color, stroke width, path
     * hash), then the page index last; two signatures give 11 ints.
     */
    private final ArrayList<Integer> ints;
    /**
     * Holds two floats per signature, x then y.
     */
    private final ArrayList<Float> floats;
    private final int pageIndex;
    /**
     * Byte widths of one int and one float, used to size the cache key buffer.
     */
    private final int intBytes;
    private final int floatBytes;

    public AddSignaturesTransform(int pageIndex,
                                  List<SignatureContainer> signatureContainerList) {
        super();
        this.pageIndex = pageIndex;
        this.signatures = signatureContainerList;
        this.floats = new ArrayList<>();
        this.ints = new ArrayList<>();
        intBytes = 4;
        floatBytes = 4;
        for (SignatureContainer container : signatureContainerList) {
            PageAnnotation annotation = container.getSignature();
            final SignatureData data = container.getSignatureData();
            floats.add(data.getX());
            floats.add(data.getY());

            ints.add(data.getWidth());
            ints.add(data.getHeight());

            ints.add(annotation.getColor());
            ints.add(annotation.getStrokeWidth());

            ints.add(annotation.getPaths().hashCode());
        }
        // Appending the page index gives the same signatures on different pages different keys.
        ints.add(this.pageIndex);
        this.transformName = "com.dratavo.norvezo.util.transform.AddSignaturesTransformation";
        Charset charset = Charset.forName("UTF-8");
        byte[] bytes = this.transformName.getBytes(charset);
        // The name bytes are computed once here and reused on every cache key update.
        this.keyBytes = bytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);

        // Sized exactly to the lists: two signatures give 11 ints and 4 floats, so 11*4 + 4*4 = 60
        // bytes, and the puts below fill it with nothing left over.
        final ByteBuffer buffer = ByteBuffer.allocate(ints.size() * intBytes + floats.size() * floatBytes);
        for (Integer intValue : ints) {
            buffer.putInt(intValue);
        }
        for (Float floatValue : floats) {
            buffer.putFloat(floatValue);
        }
        messageDigest.update(buffer.array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                       Bitmap toTransform,
                       int outWidth,
                       int outHeight) {
        // Drawing goes on a mutable copy because the incoming bitmap may be immutable; the pool
        // and the requested size are not used.
        final Bitmap transformed = toTransform.copy(toTransform.getConfig(), true);
        final Canvas canvas = new Canvas(transformed);
        for (SignatureContainer container : signatures) {
            // Each annotation draws itself scaled to the copy's width and height.
            container.getSignature().drawSignature(
                    container.getSignatureData(), canvas, transformed.getWidth(), transformed.getHeight());
        }
        return transformed;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the same flattened lists that go into the cache key, so equals agrees with
        // updateDiskCacheKey and hashCode.
        return o instanceof AddSignaturesTransform &&
                ints.equals(((AddSignaturesTransform)o).ints) &&
                floats.equals(((AddSignaturesTransform)o).floats);
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ints.hashCode(), floats.hashCode());
    }

    public static final class Companion {

        private Companion() {
        }

        private static final Iterable<SignatureData> toIterable(List<SignatureData> list) {
            return list;
        }

        /**
         * Runs on the io scheduler through loadSignatures, where blockingGet holds that thread
         * until the annotation is read; a failed read errors the whole stream.
         */
        private static final ObservableSource<SignatureContainer> toSignatureSingle(final SignatureData signatureData) {
            // blocking read of the stored signature
            PageAnnotation signature = DocumentsDatabase.Companion.getInstance().getDocumentDao()
                    .getPageAnnotation(signatureData.getSignatureId())
                        .blockingGet();
            return Observable.just(new SignatureContainer(signature, signatureData));
        }

        private static final SingleSource<List<SignatureContainer>> emptyListOnError(Throwable throwable) {
            // Swallows the error so subscribers get an empty list instead of onError.
            return Single.just(new ArrayList<>());
        }

        // Loads all signatures of the page off the main thread; a failure yields an empty list
        public final Single<List<SignatureContainer>> loadSignatures(PageData pageData) {
            return Observable.just(pageData.signatures)
                    .flatMapIterable(list -> toIterable(list))
                    .flatMap(data -> toSignatureSingle(data))
                    .toList()
                    .onErrorResumeNext(throwable -> emptyListOnError(throwable))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }
}
