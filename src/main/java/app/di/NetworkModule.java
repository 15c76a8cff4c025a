package app.di;

import android.content.Context;

import api.ApiService;
import api.PdfService;

import jb.a0_2;

import ud.v_2;

/**
 * Builds the network objects. The factories in this package call each of these methods.
 */
public class NetworkModule {

	public ApiService provideApiService(v_2 retrofit) {
		return retrofit.b(ApiService.class);
	}

	/**
	 * Creates a new PdfService on every call.
	 */
	public PdfService provideApiClient(Context context, ApiService apiService) {
		return new PdfService(context, apiService);
	}

	public v_2 provideRetrofit(String baseUrl, vd.h_2 loggingInterceptor,
			wd.a_2 factory, a0_2 httpClient) {
		return new v_2.b_2()
				.c(baseUrl)
				.a(loggingInterceptor)
				.b(factory)
				.g(httpClient)
				.e();
	}

	public String provideBaseUrl(Context context) {
		final String domain = context.getSharedPreferences("apiSharedPrefs", 0)
				.getString("api_url", "www.docs-api.example");
		return "https://" + domain;
	}
}
