package app.api;

import s.OkHttpClient;

import w.Retrofit;
import w.v.a.g_2;
import w.w.b.k;

@SuppressWarnings("ALL")
public final class ApiClient {

    public static ApiClient instance;

    public static OkHttpClient httpClient;

    public ApiClient() {
        httpClient = new OkHttpClient.Builder().build();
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

    public static <T> T buildService(String baseUrl, OkHttpClient client, Class<T> service) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(client);
        builder.a(k.a());
        builder.a(w.w.a.a.a());
        builder.a(g_2.a());
        return builder.build().create(service);
    }
}
