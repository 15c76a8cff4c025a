package api;

import email.EmailResult;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Requests to the app's server. The base URL comes from NetworkModule.provideBaseUrl.
 */
public interface ApiService {

	/**
	 * Sends the PDF with the mail fields as one multipart/form-data POST. The server mails the
	 * document itself; any 2xx answer with a JSON body counts as sent.
	 *
	 * @param file    the PDF, in the form field "file"
	 * @param cc      may be empty
	 * @param source  tag of the app flow that sends it
	 */
	@Multipart
	@POST("email")
	Single<EmailResult> sendEmail(@Part MultipartBody.Part file,
								  @Part("from") RequestBody from,
								  @Part("to") RequestBody to,
								  @Part("cc") RequestBody cc,
								  @Part("subject") RequestBody subject,
								  @Part("message") RequestBody message,
								  @Part("source") RequestBody source);
}
