/*
 * Each build() call makes a new OkHttpClient whose only interceptor is the injected logging one,
 * so every request and response of that client passes through it; all other settings stay OkHttp
 * defaults.
 */
package api;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the OkHttpClient behind Retrofit, with the given logging interceptor.
 */
public class HttpClientBuilder {
	private final HttpLoggingInterceptor loggingInterceptor;
	private final Context context;

	public HttpClientBuilder(HttpLoggingInterceptor loggingInterceptor, Context context) {
		this.loggingInterceptor = loggingInterceptor;
		this.context = context;
	}

	public OkHttpClient build() {
		return new OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.build();
	}
}
