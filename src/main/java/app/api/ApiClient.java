/*
 * Holds one shared OkHttpClient and builds Retrofit service proxies on it for any base URL.
 * getInstance creates the singleton lazily with double-checked locking, and the constructor fills
 * the static client that createService reads.
 */
package app.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressWarnings("ALL")
public final class ApiClient {

    public static ApiClient instance;

    public static OkHttpClient httpClient;

    public ApiClient() {
        // Every request goes through the server interceptor from app.network.ApiClient, a
        // different class with the same simple name.
        httpClient = new OkHttpClient.Builder().addInterceptor(app.network.ApiClient.serverInterceptor).build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    public <T> T createService(String baseUrl, Class<T> service) {
        return buildService(baseUrl, httpClient, service);
    }

    /**
     * The scalars converter is registered before Gson, so String bodies are handled by it first.
     * The RxJava2 adapter allows Observable return types, while plain Call types still work.
     */
    public static <T> T buildService(String baseUrl, OkHttpClient client, Class<T> service) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(client);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build().create(service);
    }
}
