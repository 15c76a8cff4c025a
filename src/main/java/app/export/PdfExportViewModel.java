/*
 * Renders the pages of the selected page store into a PDF file and hands that file to a print,
 * email upload or share flow. exportPdf works on an io thread, one page at a time: Glide loads the
 * page image and drawPage appends the page and saves the whole document. After each page,
 * updateProgress posts a percentage and can enforce a 25 MB limit. Each public flow observes on
 * the main thread and adds its subscription to disposables, which onCleared disposes. Each flow
 * also moves stateLiveData through 1, 2, 3 and back to 0.
 */
package app.export;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.bottommenu.PackageChecker;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.print.PrintDialogKitKatActivity;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import email.EmailResult;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import exceptions.FileSizeExceededException;
import exceptions.OutOfMemoryException;

import app.settings.PageSize;

import app.pages.PageManager;
import app.pages.PageStore;
import app.pages.PaperSizeRegistry;

import model.PageData;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Observable;

import api.PdfService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.FileUtils;
import pdfutils.UnitConverter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import renamedialog.DialogHelper;

import app.transform.BitmapOps;

import com.bumptech.glide.request.RequestOptions;

import storage.StorageCleaner;

import com.bumptech.glide.Glide;

public class PdfExportViewModel extends ViewModel {

	private static final String LOG_TAG = "x";

	/**
	 * These package-private fields are filled by the App component in the constructor, and
	 * PdfExportViewModelInjector can also set them directly.
	 */
	@Inject
	PdfService pdfService;
	@Inject
	Context context;
	@Inject
	PageManager flowManager;
	@Inject
	PaperSizeRegistry paperSizes;
	@Inject
	SharedPreferences prefs;

	/**
	 * Selects the page store through flowManager.getPageStore; it defaults to 0, and each export
	 * reads it once, when the export is called.
	 */
	protected int flowIndex = 0;

	/**
	 * Holds the subscriptions added by the start handlers and trackDisposable, so onCleared can
	 * cancel unfinished exports and uploads.
	 */
	private CompositeDisposable disposables;

	/**
	 * Percent of pages rendered, posted from the io thread; it has no value until the first page
	 * is done.
	 */
	private MutableLiveData<Integer> progressLiveData;
	/**
	 * Starts at 0. It is set to 1 when a flow starts, 2 when the file is handed off, 3 before an
	 * upload, and back to 0 on finish or error.
	 */
	private MutableLiveData<Integer> stateLiveData;

	public PdfExportViewModel() {
		App.getAppComponent().inject(this);
		stateLiveData = new MutableLiveData<>();
		stateLiveData.setValue(0);
		progressLiveData = new MutableLiveData<>();

		disposables = new CompositeDisposable();
	}

	public LiveData<Integer> getProgress() {
		return progressLiveData;
	}

	public LiveData<Integer> getState() {
		return stateLiveData;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		disposables.dispose();
	}

	public void setFlowIndex(int flowIndex) {
		this.flowIndex = flowIndex;
	}

	/**
	 * A size replaces the leader only when its count is strictly greater, so on a tie the size
	 * that first reached the top count wins. For example, ids [2,5,5,2] give 2→1 (leader 2), 5→1,
	 * 5→2 (leader 5), 2→2, so 5 is chosen. With no pages, mostUsed stays 0 and exportPdf returns
	 * an error.
	 */
	public void printPdf(AppCompatActivity activity) {
		List<PageData> pages = getCurrentFlow().getPagesLiveData().getValue();

		Map<Integer, Integer> pageSizes = new HashMap<>();
		int mostUsed = 0;
		int count = 0;

		// pick the page size used by most pages
		for (PageData pageData : pages) {
			int pageId = pageData.getPageSizeId();
			int pageCount = pageSizes.containsKey(pageId) ? pageSizes.get(pageId) + 1 : 1;

			if (pageCount > count) {
				mostUsed = pageId;
				count = pageCount;
			}

			pageSizes.put(pageId, pageCount);
		}

		PageSize pageSize = PageSize.helper.findById(mostUsed);

		// The print flow resets state in doFinally, which runs after either openPrint or
		// onPrintError, so state returns to 0 on both paths.
		exportPdf(false, null)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onPrintStarted)
				.doFinally(this::resetState)
				.subscribe(file -> openPrint(activity, pageSize, file), throwable -> onPrintError(activity, throwable));
	}

	/**
	 * The call runs on io and completes on main; the caller subscribes and keeps the subscription.
	 */
	public Completable createRenderedPage(long documentDate, int pageCount) {
		return Completable.wrap(pdfService.createRenderedPage(documentDate, pageCount)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()));
	}

	/**
	 * Exports with the size check on, then startUpload sets state 3 and sends the file. State goes
	 * back to 0 when the upload ends, or in onUploadError if the export fails.
	 */
	public void startUploadFlow(AppCompatActivity activity, String from, String to, String cc, String subject, String message) {
		exportPdf(true, null)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onSendStarted)
				.subscribe(file -> startUpload(from, to, cc, subject, message, file), throwable -> onUploadError(activity, throwable));
	}

	/**
	 * Same export as exportAndShare, but the file goes to shareWithAirScan, which targets resolved
	 * or fixed app packages instead of a chooser.
	 */
	public void shareInApp(AppCompatActivity activity, String action, String fileName) {
		exportPdf(true, fileName)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onShareStarted)
				.subscribe(file -> shareToApp(activity, action, file), throwable -> onShareError(activity, throwable));
	}

	public void exportAndShare(AppCompatActivity activity, String action, String fileName) {
		exportPdf(true, fileName)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onExportStarted)
				.subscribe(file -> sharePdf(activity, action, file), throwable -> onExportError(activity, throwable));
	}

	private void startUpload(String from, String to, String cc, String subject, String message, File file) {
		stateLiveData.postValue(3);
		uploadPdf(file, from, to, cc, subject, message);
	}

	/**
	 * skipMemoryCache and DiskCacheStrategy.NONE make Glide decode a fresh bitmap for each page.
	 * fromFuture blocks the io thread until the load finishes, then drawPage adds the page and
	 * emits its index.
	 */
	private Observable<Integer> renderPage(PageData pageData, int index, PDDocument pdfDocument, File file) {
		return Observable.fromFuture(Glide.with(context)
				.asBitmap()
				.load(pageData.getImageSource())
				.apply(new RequestOptions().skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE))
				.submit())
				.map(image -> drawPage(pageData, pdfDocument, file, index, image));
	}

	private PageStore getCurrentFlow() {
		return flowManager.getPageStore(flowIndex);
	}

	/**
	 * If pages is empty or the file can't be created, this returns an error Single before any
	 * document is built. concatMap renders the pages in order, one at a time, and toList waits for
	 * every page. doFinally closes the document after success, error or dispose.
	 */
	private Single<File> exportPdf(boolean checkSize, String filename) {
		List<PageData> pages = getCurrentFlow().getPagesLiveData().getValue();

		if (pages.isEmpty()) {
			IllegalArgumentException exception = new IllegalArgumentException(String.format("PDF generation error >> pages list is empty. Flow: %d", flowIndex));
			App.logError(LOG_TAG, exception);
			return Single.error(exception);
		}

		final int pagesSize = pages.size();
		final File file = FileUtils.createPdfFile(context, filename);

		if (file == null) {
			return Single.error(new NullPointerException());
		}

		StorageCleaner.clean(context);

		PDDocument pdfDocument;

		try {
			pdfDocument = new PDDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return Single.error(e);
		}

		return Observable.fromIterable(pages)
				.subscribeOn(Schedulers.io())
				.doFinally(() -> closeDocument(pdfDocument))
				.concatMap(pageData -> renderPageAt(pages, pdfDocument, file, pageData))
				.doOnNext(index -> updateProgress(checkSize, file, pagesSize, index))
				.toList()
				.map(val -> onPdfReady(file, pages));
	}

	private Observable<Integer> renderPageAt(List<PageData> pages, PDDocument pdfDocument, File file, PageData pageData) {
		// indexOf returns the first equal entry, so a page equal to an earlier one reports the
		// earlier index to updateProgress.
		int index = pages.indexOf(pageData);
		return renderPage(pageData, index, pdfDocument, file);
	}

	/**
	 * drawPage saves after every page, so file.length() is the size written so far. Going over
	 * 26,214,400 bytes throws inside doOnNext, which ends the export with that error. Example:
	 * index 2 of 8 pages gives 3/8 = 0.375, posted as 37.
	 */
	private void updateProgress(boolean checkSize, File file, int pagesSize, Integer index) {
		if (checkSize && file.length() > (1024 * 1024 * 25)) {
			throw new FileSizeExceededException();
		}

		float ratio = ((float) (index + 1)) / pagesSize;
		int percent = (int) (ratio * 100);

		progressLiveData.postValue(percent);
	}

	/**
	 * Runs once, after every page is saved and still on the io thread, before the file reaches the
	 * main-thread subscriber.
	 */
	private File onPdfReady(File file, List<PageData> pages) {
		flowManager.disableNotifications();
		Log.d(LOG_TAG, "PDF generated with size: " + file.length());
		return file;
	}

	private void onExportStarted(Disposable disposable) {
		disposables.add(disposable);
		stateLiveData.postValue(1);
	}

	private void sharePdf(AppCompatActivity activity, String action, File file) {
		launchShareIntent(activity, file, action);
	}

	private void onExportError(AppCompatActivity activity, Throwable throwable) {
		stateLiveData.postValue(0);
		showExportError(activity, throwable);
	}

	private void resetState() {
		stateLiveData.postValue(0);
	}

	/**
	 * setValue is valid here because the subscriber runs on the main thread; the resetState post
	 * in doFinally then returns state to 0.
	 */
	private void openPrint(AppCompatActivity activity, PageSize pageSize, File file) {
		stateLiveData.setValue(2);
		Intent intent = PrintDialogKitKatActivity.createIntent(context, file, pageSize.getStandard());
		activity.startActivity(intent);
	}

	private void onPrintError(AppCompatActivity activity, Throwable throwable) {
		showExportError(activity, throwable);
	}

	private void onPrintStarted(Disposable disposable) {
		disposables.add(disposable);
		stateLiveData.postValue(1);
	}

	/**
	 * On success the sender address is saved under "saved_email" and state is set to 2. On failure
	 * a toast shows the error message. In both cases doFinally then posts 0.
	 */
	private void uploadPdf(File file, String from, String to, String cc, String subject, String message) {
		pdfService.upload(file, from, to, cc, subject, message, "scan2fill")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::trackDisposable)
				.doFinally(this::onUploadFinished)
				.subscribe(emailResult -> onEmailSaved(from, emailResult), this::showToastError);
	}

	private void trackDisposable(Disposable disposable) {
		disposables.add(disposable);
	}

	private void onUploadFinished() {
		stateLiveData.postValue(0);
	}

	private void onEmailSaved(String email, EmailResult emailResult) {
		prefs.edit().putString("saved_email", email).apply();
		stateLiveData.setValue(2);
	}

	private void showToastError(Throwable throwable) {
		Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
	}

	private void onSendStarted(Disposable disposable) {
		disposables.add(disposable);
		stateLiveData.postValue(1);
	}

	private void onUploadError(AppCompatActivity activity, Throwable throwable) {
		stateLiveData.postValue(0);
		showExportError(activity, throwable);
	}

	private void onShareStarted(Disposable disposable) {
		disposables.add(disposable);
		stateLiveData.postValue(1);
	}

	private void shareToApp(AppCompatActivity activity, String action, File file) {
		shareWithAirScan(activity, file, action);
	}

	private void onShareError(AppCompatActivity activity, Throwable throwable) {
		stateLiveData.postValue(0);
		showExportError(activity, throwable);
	}

	/**
	 * The action passed in is replaced with ACTION_SEND before the chooser opens. setValue
	 * delivers 2 at once, and the posted 0 follows on a later main-loop pass.
	 */
	private void launchShareIntent(AppCompatActivity activity, File file, String action) {
		Uri uri = FileProvider.getUriForFile(context, "com.dratavo.norvezo", file);
		Intent intent = new Intent(action)
				.setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_SEND);

		activity.startActivity(Intent.createChooser(intent, "sharing pdf"));
		stateLiveData.setValue(2);
		stateLiveData.postValue(0);
	}

	/**
	 * Read access goes to every activity that resolves the intent. If none resolves, the intent is
	 * pinned to the EDITOR component and access is granted to that package. If PackageChecker
	 * reports the app as missing, a fixed link that embeds uri.toString() is opened instead.
	 */
	private void shareWithAirScan(AppCompatActivity activity, File file, String action) {
		Uri uri = FileProvider.getUriForFile(context, "com.dratavo.norvezo", file);
		Intent intent = new Intent(action)
				.setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, uri)
				.putExtra("source", "airscan")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

		PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (!resolveInfos.isEmpty()) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} else {
			context.grantUriPermission("com.dratavo", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			PdfExportViewModel.ShareTarget target = PdfExportViewModel.ShareTarget.EDITOR;
			intent.setAction(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(target.packageName, target.activityName));
		}

		if(PackageChecker.isAppInstalled(context)) {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				DialogHelper.showErrorDialog(activity.getSupportFragmentManager(),
						activity,
						activity.getString(R.string.dialog_destination_component_not_found));
				App.logError(LOG_TAG, e);
			}
		} else {
			final String deepFillAppUrl = "https://links.docservice.example/?link=https://www.docservice.example/" +
					"?deepLinkTarget%3Dcom.dratavo.norvezo%26source%3Dairscan%26airScanFilePath%3D" +
					uri.toString() +
					"&apn=com.dratavo&utm_campaign=airscan&utm_medium=mob_app&utm_source=google";
			Uri gotoMarket = Uri.parse(deepFillAppUrl);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, gotoMarket));
		}

		// grant read access to the editor app again after a delay
		new Handler().postDelayed(() -> grantPackagePermission(uri), 1000);


		// Same 2-then-0 state sequence as in launchShareIntent, sent whichever branch ran above.
		stateLiveData.setValue(2);
		stateLiveData.postValue(0);
	}

	private void grantPackagePermission(Uri uri) {
		context.grantUriPermission("com.dratavo", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * The 25 here is the limit that updateProgress enforces, in MB, so the two values must change
	 * together.
	 */
	private void showExportError(AppCompatActivity activity, Throwable throwable) {
		String errorMessage;

		if (throwable instanceof OutOfMemoryException) {
			errorMessage = activity.getString(R.string.pdf_generation_oom_error);
		} else if (throwable instanceof FileSizeExceededException) {
			errorMessage = String.format(activity.getString(R.string.dialog_error_export_size_exceed), 25);
		} else {
			errorMessage = activity.getString(R.string.pdf_generation_error);
		}

		DialogHelper.showErrorDialog(activity.getSupportFragmentManager(), activity, errorMessage);
	}

	/**
	 * For rotations of 0 or 180 the page size is used as is. For 90 or 270 width and height swap;
	 * -90 also leaves a nonzero remainder and swaps. The sizes are then passed to PDRectangle as
	 * (height, width).
	 */
	private static Integer drawPage(PageData pageData, PDDocument pdfDocument, File file, int index,
																							Bitmap image) throws IOException {
		PageSize pageSize = PageSize.helper.findById(pageData.getPageSizeId());
		float width, height;

		if (pageData.getRotation() % 180 == 0) {
			width = UnitConverter.toPoints(pageSize.getWidth());
			height = UnitConverter.toPoints(pageSize.getHeight());
		} else {
			width = UnitConverter.toPoints(pageSize.getHeight());
			height = UnitConverter.toPoints(pageSize.getWidth());
		}

		PDPage pdfPageBox = new PDPage(new PDRectangle(height, width));

		try {
			Bitmap pageBitmap = BitmapOps.processPage(image, pageData, 300, true);

			// The pixel sizes are converted at the same 300 passed to processPage, and the image
			// is drawn at its own size from the origin.
			float pdfWidth = UnitConverter.pixelsToPoints(pageBitmap.getWidth(), 300);
			float pdfHeight = UnitConverter.pixelsToPoints(pageBitmap.getHeight(), 300);

			// re-encode as JPEG to reduce the size of the embedded image
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			pageBitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
			Bitmap imageCopy = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()));

			pdfDocument.addPage(pdfPageBox);

			PDPageContentStream contentStream = new PDPageContentStream(pdfDocument, pdfPageBox);
			contentStream.drawImage(JPEGFactory.createFromImage(pdfDocument, imageCopy), 0, 0, pdfWidth, pdfHeight);
			contentStream.close();

			// The whole document is written after each page, so the file grows page by page; that
			// is what lets updateProgress measure it.
			pdfDocument.save(file.getPath());
			return index;
		} catch (OutOfMemoryError e) {
			String error = String.format("%s Last added image index: %d. File size: %d.",
					e.getMessage(),
					index,
					file.length());

			App.logError(LOG_TAG, new Throwable(error));
			throw new OutOfMemoryException();
		}
	}

	/**
	 * Close failures are only logged, so cleanup in doFinally can't replace the export's own
	 * result or error.
	 */
	private static void closeDocument(PDDocument pdfDocument) {
		try {
			pdfDocument.close();
		} catch (Throwable throwable) {
			App.logError(LOG_TAG, throwable);
		}
	}

	/**
	 * Used by shareWithAirScan as the fixed component when no installed activity resolves the
	 * share intent.
	 */
	public enum ShareTarget {
		EDITOR("com.dratavo", "com.new_design.user_login_flow.splash.SplashActivityNewDesign");


		public String packageName;
		public String activityName;

		ShareTarget(String packageName, String activityName) {
			this.packageName = packageName;
			this.activityName = activityName;
		}
	}
}
