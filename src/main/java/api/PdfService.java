package api;

import android.content.Context;

import email.EmailResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Client over ApiService for the generated PDFs.
 */
public class PdfService {
	private static final MediaType PDF = MediaType.parse("application/pdf");
	private static final MediaType TEXT = MediaType.parse("text/plain");

	private final Context context;
	private final ApiService apiService;

	public PdfService(Context context, ApiService apiService) {
		this.context = context;
		this.apiService = apiService;
	}

	/**
	 * Uploads the PDF and the mail fields; the server sends the e-mail. Plain text parts are used
	 * for the fields, so they reach the server as written (not as JSON strings).
	 */
	public Single<EmailResult> upload(File pdf, String from, String to, String cc, String subject,
									  String message, String source) {
		MultipartBody.Part file = MultipartBody.Part.createFormData("file", pdf.getName(),
				RequestBody.create(pdf, PDF));
		return apiService.sendEmail(file, text(from), text(to), text(cc), text(subject),
				text(message), text(source));
	}

	/**
	 * Called once a new document (its date id and page count) is first stored. Nothing the app
	 * holds says what more it should do, so it completes at once.
	 */
	public Completable createRenderedPage(long documentDate, int pageCount) {
		return Completable.complete();
	}

	private static RequestBody text(String value) {
		return RequestBody.create(value, TEXT);
	}
}
