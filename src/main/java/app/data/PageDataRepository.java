/*
 * Defines the storage operations for pages and their signatures as RxJava sources, plus static
 * helpers that build combined work from any repository's own primitives. Clearing deletes
 * signatures and then pages. Loading with signatures reads the page list and fills in each page's
 * signatures. Saving numbers each page by its list position before inserting.
 */
package app.data;

import app.signature.SignatureData;

import java.util.List;

import model.PageData;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public interface PageDataRepository {

    Single<List<SignatureData>> getSignaturesForPage(int pageId);

    Single<Integer> deleteSignaturesForPage(int pageId);

    Completable deleteAllSignatures();

    Completable deleteAllPages();

    Completable insertSignatures(List<SignatureData> signatureDataList);

    Single<List<PageData>> getPagesDataList();

    Completable savePagesData(List<? extends PageData> pageDataList);

    Completable insertPagesData(List<? extends PageData> pageDataList);

    Single<List<PageData>> getPagesDataWithSignatures();

    Completable clearAllData();

    final class PageDataRepositoryDefaults {

        public static Completable clearAllDataImpl(PageDataRepository repository) {
            // andThen subscribes to the page delete only after the signature delete completes; if
            // the first fails, pages are left untouched.
            return repository.deleteAllSignatures()
                    .andThen(repository.deleteAllPages());
        }

        public static Single<List<PageData>> getPagesDataWithSignaturesImpl(
                PageDataRepository repository) {
            // An empty page list yields an empty list. Each inner source emits at once, so pages
            // keep the order returned by getPagesDataList.
            return repository.getPagesDataList()
                    .toObservable()
                    .flatMapIterable(v -> asIterable(v))
                    .flatMap(pageData -> attachSignatures(repository, pageData)).toList();
        }

        private static Iterable<PageData> asIterable(final List<PageData> pageDataList) {
            return pageDataList;
        }

        // Loads the page's signatures synchronously and attaches them to the page.
        private static ObservableSource<PageData> attachSignatures(final PageDataRepository repository,
                final PageData pageData) {
            // blockingGet waits on the current thread and rethrows any query error, which then
            // fails the whole stream.
            pageData.signatures = repository.getSignaturesForPage(pageData.id).blockingGet();
            return Observable.just(pageData);
        }

        public static Completable savePagesDataImpl(final PageDataRepository repository,
                final List<? extends PageData> pageDataList) {
            return Observable.just(pageDataList)
                    .flatMapIterable(list -> listAsIterable(list))
                    .map(item -> assignIndex(pageDataList, item))
                    .toList().flatMapCompletable(list -> insertPagesDataImpl(repository, list));
        }

        private static Iterable<? extends PageData> listAsIterable(final List<? extends PageData> list) {
            return list;
        }

        // Records the page's position in the list as its index.
        private static PageData assignIndex(final List<? extends PageData> pageDataList, final PageData item) {
            // indexOf compares with equals, so pages [a, b, c] get indexes 0, 1 and 2, and two
            // equal pages both get the first one's index. The passed objects themselves are
            // changed.
            item.index = pageDataList.indexOf(item);
            return item;
        }

        private static CompletableSource insertPagesDataImpl(final PageDataRepository repository,
                final List<? extends PageData> pageDataList) {
            return repository.insertPagesData(pageDataList);
        }
    }
}
