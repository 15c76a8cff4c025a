/*
 * Builds the network objects in dependency order. provideBaseUrl feeds provideRetrofit,
 * provideApiService turns that Retrofit into an ApiService, and provideApiClient wraps the service
 * with a context into a PdfService.
 */
package app.di;

import android.content.Context;

import api.ApiService;
import api.PdfService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class NetworkModule {

	public ApiService provideApiService(Retrofit retrofit) {
		return retrofit.create(ApiService.class);
	}

	public PdfService provideApiClient(Context context, ApiService apiService) {
		return new PdfService(context, apiService);
	}

	public Retrofit provideRetrofit(String baseUrl, retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory callAdapterFactory,
			retrofit2.converter.gson.GsonConverterFactory factory, OkHttpClient httpClient) {
		// Retrofit.Builder.baseUrl throws if the string is not a valid HTTP URL, so a malformed
		// stored host fails here.
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addCallAdapterFactory(callAdapterFactory)
				.addConverterFactory(factory)
				.client(httpClient)
				.build();
	}

	public String provideBaseUrl(Context context) {
		final String domain = context.getSharedPreferences("apiSharedPrefs", 0)
				.getString("api_url", "www.docs-api.example");
		return "https://" + domain;
	}
}
