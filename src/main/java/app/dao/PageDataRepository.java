package app.dao;

import app.signature.SignatureData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import o9.b_2;
import o9.d_2;
import o9.j_2;
import o9.m_2;
import o9.p_2;
import model.PageData;

/**
 * Storage contract for documents, pages, signatures and annotations, keyed by document date string
 * or by page number.
 */
public interface PageDataRepository {

	// DocumentDate methods
	p_2<DocumentDate> getDocument(String date);
	p_2<List<DocumentDate>> getAllDocuments();
	p_2<List<String>> getDocumentNames();
	b_2 saveDocument(DocumentDate documentDate);
	b_2 updateDocument(DocumentDate documentDate);

	// SignatureData methods
	p_2<List<SignatureData>> loadSignatures(int pageNumber);
	b_2 insertSignatures(List<SignatureData> signatures);

	// PageData methods
	p_2<List<PageData>> getPagesDataByDocumentDate(String docDate);
	b_2 insertPagesList(List<? extends PageData> pages);
	b_2 updatePagesList(List<? extends PageData> pages);
	b_2 deletePagesByDate(String docDate);
	p_2<Integer> getPageCount(int page);

	// PageAnnotation methods
	p_2<PageAnnotation> getPageAnnotation(int page);
	p_2<List<PageAnnotation>> getAllAnnotations();
	b_2 saveAnnotation(PageAnnotation annotation);

	// Additional methods
	b_2 updatePages(List<? extends PageData> pageDataList);
	p_2<List<PageData>> getPagesByDocumentDate(String docDate);

	/**
	 * Static helpers composed from the repository methods. Each one takes the repository
	 * explicitly as its first argument.
	 */
	final class PageDataHelper {
		public PageDataHelper() {
		}


		/**
		 * Loads every page of one document, then fills each page's signatures from loadSignatures
		 * using that page's number.
		 */
		public static p_2<List<PageData>> loadPagesByDocumentDate(PageDataRepository repository, String docDate) {
			Intrinsics.checkNotNullParameter(docDate, "docDate");

			// load the signatures of every page and collect the pages back into a list
			p_2 pages = repository.getPagesDataByDocumentDate(docDate)
					.v()
					.v((pageDataList) -> {
						return asIterable(pageDataList);
					})
					.p((pageData) -> {
						return loadSignaturesForPage(repository, pageData);
					})
					.M();

			Intrinsics.checkNotNullExpressionValue(pages, "getPagesDataByDocumentDa\u2026  }\n            .toList()");
			return pages;
		}


		private static Iterable<? extends PageData> asIterable(List<? extends PageData> pageDataList) {
			Intrinsics.checkNotNullParameter(pageDataList, "pageDataList");
			return pageDataList;
		}

		private static m_2 loadSignaturesForPage(PageDataRepository repository, PageData pageData) {
			Intrinsics.checkNotNullParameter(repository, "this$0");
			Intrinsics.checkNotNullParameter(pageData, "pageData");
			// The page object is changed in place: its signatures field is replaced, and the same
			// PageData instance is passed on.
			List signatures = (List)repository.loadSignatures(pageData.pageNumber).c();
			pageData.signatures = signatures;
			return j_2.A(pageData);
		}

		/**
		 * Sets each page's pageIndex to its position in pageDataList, then hands the whole list to
		 * insertPagesList.
		 */
		public static b_2 insertPagesData(PageDataRepository repository, final List<? extends PageData> pageDataList) {
			Intrinsics.checkNotNullParameter(pageDataList, "pageDataList");
			// store each page's list position as its index, then insert the pages
			b_2 completable = j_2.A(pageDataList).v((list) -> {
				return asIterableList(list);
			}).B((item) -> {
				return setPageIndex(pageDataList, item);
			}).M().k((list) -> {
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
			PageData page = (PageData)item;
			// indexOf compares with equals and returns the first match. Two equal pages in the
			// list therefore both get the first page's index.
			page.pageIndex = pageDataList.indexOf(item);
			return page;
		}

		private static d_2 insertPagesListForDocument(PageDataRepository repository, List it) {
			Intrinsics.checkNotNullParameter(repository, "this$0");
			Intrinsics.checkNotNullParameter(it, "it");
			return repository.insertPagesList(it);
		}
	}
}
