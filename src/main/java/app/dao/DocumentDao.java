/*
 * Declares the data-access contract for documents keyed by a date string, their pages, per-page
 * signatures and page annotations, with each call returning an RxJava Single or Completable. The
 * nested PageDataHelper builds two composite operations on top of any implementation passed to it.
 * One reads a document's pages and fills in each page's signatures before gathering them back into
 * a list. The other stamps each page with its list position and then hands the whole list to
 * insertPagesList. The helper keeps no state of its own, so the repository is passed into every
 * call.
 */
package app.dao;

import app.signature.SignatureData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import model.PageData;

public interface DocumentDao {

	// DocumentDate methods
	Single<DocumentDate> getDocument(String date);
	Single<List<DocumentDate>> getAllDocuments();
	Single<List<String>> getDocumentNames();
	Completable updateDocument(DocumentDate documentDate);
	Completable insertDocument(DocumentDate documentDate);

	// SignatureData methods
	Single<List<SignatureData>> loadSignatures(int pageNumber);
	Completable insertSignatures(List<SignatureData> signatures);

	// PageData methods
	Single<List<PageData>> getPagesDataByDocumentDate(String docDate);
	Completable insertPagesList(List<? extends PageData> pages);
	Completable deletePages(List<? extends PageData> pages);
	Completable deleteDocumentByDate(String docDate);
	Single<Integer> deleteSignaturesForPage(int pageId);

	// PageAnnotation methods
	Single<PageAnnotation> getPageAnnotation(int page);
	Single<List<PageAnnotation>> getAllAnnotations();
	Completable saveAnnotation(PageAnnotation annotation);

	// Additional methods
	Completable updatePages(List<? extends PageData> pageDataList);
	Single<List<PageData>> getPagesByDocumentDate(String docDate);

	final class PageDataHelper {
		public PageDataHelper() {
		}


		/**
		 * Emits the pages of the document with the given date, each carrying its signatures. The
		 * page list is flattened into single pages, loadSignaturesForPage completes each one, and
		 * toList gathers them again, so an empty page list yields an empty list. Because each
		 * inner source is a ready Observable.just, pages come out in the order the query returned
		 * them.
		 */
		public static Single<List<PageData>> loadPagesByDocumentDate(DocumentDao repository, String docDate) {
			Intrinsics.checkNotNullParameter(docDate, "docDate");

			// load the signatures of every page and collect the pages back into a list
			Single pages = repository.getPagesDataByDocumentDate(docDate)
					.toObservable()
					.flatMapIterable((pageDataList) -> {
						return asIterable(pageDataList);
					})
					.flatMap((pageData) -> {
						return loadSignaturesForPage(repository, pageData);
					})
					.toList();

			Intrinsics.checkNotNullExpressionValue(pages, "getPagesDataByDocumentDa\u2026  }\n            .toList()");
			return pages;
		}


		private static Iterable<? extends PageData> asIterable(List<? extends PageData> pageDataList) {
			Intrinsics.checkNotNullParameter(pageDataList, "pageDataList");
			return pageDataList;
		}

		private static ObservableSource loadSignaturesForPage(DocumentDao repository, PageData pageData) {
			Intrinsics.checkNotNullParameter(repository, "this$0");
			Intrinsics.checkNotNullParameter(pageData, "pageData");
			// blockingGet waits for this page's signature query on whatever thread runs the
			// stream, then writes the result into the page object in place, looked up by the page
			// id.
			pageData.signatures = repository.loadSignatures(pageData.id).blockingGet();
			return Observable.just(pageData);
		}

		/**
		 * Completes once insertPagesList finishes for the whole list; an empty list still reaches
		 * insertPagesList as an empty list.
		 */
		public static Completable insertPagesData(DocumentDao repository, final List<? extends PageData> pageDataList) {
			Intrinsics.checkNotNullParameter(pageDataList, "pageDataList");
			// store each page's list position as its index, then insert the pages
			Completable completable = Observable.just(pageDataList).flatMapIterable((list) -> {
				return asIterableList(list);
			}).map((item) -> {
				return setPageIndex(pageDataList, item);
			}).toList().flatMapCompletable((list) -> {
				return insertPagesListForDocument(repository, list);
			});
			Intrinsics.checkNotNullExpressionValue(completable, "just(pageDataList)\n     \u2026e { insertPagesList(it) }");
			return completable;
		}

		private static Iterable<? extends PageData> asIterableList(List<? extends PageData> list) {
			Intrinsics.checkNotNullParameter(list, "list");
			return list;
		}

		private static PageData setPageIndex(List pageDataList, PageData item) {
			Intrinsics.checkNotNullParameter(pageDataList, "$pageDataList");
			Intrinsics.checkNotNullParameter(item, "item");
			// indexOf matches by equals, so with distinct pages the index is the list position
			// (the third page gets 2), while pages that compare equal all get the position of the
			// first of them.
			item.index = pageDataList.indexOf(item);
			return item;
		}

		private static CompletableSource insertPagesListForDocument(DocumentDao repository, List it) {
			Intrinsics.checkNotNullParameter(repository, "this$0");
			Intrinsics.checkNotNullParameter(it, "it");
			return repository.insertPagesList(it);
		}
	}
}
