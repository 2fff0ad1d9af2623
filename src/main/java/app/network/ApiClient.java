/*
 * Builds Retrofit service proxies over a shared OkHttp client that the singleton's constructor
 * creates. Every client built here reuses one lazily created persistent cookie store and runs its
 * application interceptors in a fixed order. serverInterceptor may move the request to another
 * host, TokenInterceptor runs next, and timeoutInterceptor applies per-request timeouts read from
 * headers. Interceptors passed in, such as HeaderInterceptor, run as network interceptors. Each
 * service parses JSON dates with the same pattern.
 */
package app.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.concurrent.TimeUnit;

import mo.gov.iam.application.CustomApplication;

import app.network.convert.DateConverterFactory;
import app.network.cookie.PersistentCookieStore;
import app.network.support.TokenInterceptor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiClient {
    /**
     * Base URL for createDefaultService; Retrofit rejects a base URL whose path does not end with
     * a slash.
     */
    public static String baseUrl = "https://service.example/gateway/";
    /**
     * Reassigned by each construction; createServiceForUrl and createService read whichever client
     * was built last.
     */
    public static OkHttpClient okHttpClient;
    public static ApiClient instance;
    public static CookieStore cookieStore;
    // Applies per-request timeouts passed through the CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT headers
    public static Interceptor timeoutInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            int connectTimeout = chain.connectTimeoutMillis();
            int readTimeout = chain.readTimeoutMillis();
            int writeTimeout = chain.writeTimeoutMillis();
            String customConnectTimeout = request.header("CONNECT_TIMEOUT");
            String customReadTimeout = request.header("READ_TIMEOUT");
            String customWriteTimeout = request.header("WRITE_TIMEOUT");

            // Values are whole milliseconds: a READ_TIMEOUT of 60000 gives that call a 60-second
            // read timeout, a missing or empty header keeps the client default, and a non-numeric
            // value throws NumberFormatException out of the interceptor.
            int newConnectTimeout = !TextUtils.isEmpty(customConnectTimeout) ? Integer.valueOf(customConnectTimeout) : connectTimeout;
            int newReadTimeout = !TextUtils.isEmpty(customReadTimeout) ? Integer.valueOf(customReadTimeout) : readTimeout;
            int newWriteTimeout = !TextUtils.isEmpty(customWriteTimeout) ? Integer.valueOf(customWriteTimeout) : writeTimeout;

            // The control headers are stripped so they never reach the server.
            Request.Builder builder = request.newBuilder();
            builder.removeHeader("CONNECT_TIMEOUT");
            builder.removeHeader("READ_TIMEOUT");
            builder.removeHeader("WRITE_TIMEOUT");

            // OkHttp allows timeouts to be changed through the chain only in an application
            // interceptor, which is why buildOkHttpClient adds this one with addInterceptor.
            return chain
                    .withConnectTimeout(newConnectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(newReadTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(newWriteTimeout, TimeUnit.MILLISECONDS)
                    .proceed(builder.build());
        }
    };

    /**
     * The one setting that points every host of the app at another server, such as the stand-in
     * of stubs/server: the system property "iam.server" (e.g. http://127.0.0.1:8080/). Unset, every
     * URL stays as the code gives it.
     */
    public static String toServer(String url) {
        String server = System.getProperty("iam.server");
        if (server == null || url == null) {
            return url;
        }
        // Only scheme, host and port are taken from the property; the request's path and query are
        // kept and any path in the property is ignored, so a gateway path stays under the new
        // host; a malformed property makes HttpUrl.get throw IllegalArgumentException.
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    // Sends each request of a client to toServer(its URL).
    public static final Interceptor serverInterceptor = chain ->
            chain.proceed(chain.request().newBuilder().url(toServer(chain.request().url().toString())).build());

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

    public ApiClient() {
        okHttpClient = buildOkHttpClient(new HeaderInterceptor());
    }

    public <T> T createDefaultService(Class<T> service) {
        return createServiceForUrl(baseUrl, service);
    }

    public <T> T createAuthService(Class<T> service) {
        return createService(service, true);
    }

    public <T> T createServiceForUrl(String url, Class<T> service) {
        // Each call builds a new Retrofit instance and proxy over the shared client.
        return createServiceWithClient(url, okHttpClient, service);
    }

    public static OkHttpClient.Builder buildOkHttpClientBuilder(Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);

        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(CustomApplication.getInstance());
        }

        // Each client gets its own CookieManager over the shared store, accepting cookies from
        // every host.
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                // Added as network interceptors, so they see each request actually sent, including
                // redirects, after all application interceptors have run.
                builder.addNetworkInterceptor(interceptor);
            }
        }
        return builder;
    }

    public static <T> T createServiceWithClient(String url, OkHttpClient client, Class<T> service) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(url);
        retrofitBuilder.client(client);
        // Retrofit uses the first converter that accepts a type, so String and primitive bodies go
        // through Scalars as plain text before Gson is tried.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return retrofitBuilder.build().create(service);
    }

    public <T> T createService(Class<T> service, boolean useDateConverter) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://service.example/");
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        // createAuthService passes true, swapping in DateConverterFactory with the same Gson; the
        // base URL here is fixed instead of baseUrl.
        retrofitBuilder.addConverterFactory(useDateConverter ? DateConverterFactory.create(gson) : GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return retrofitBuilder.build().create(service);
    }

    public static OkHttpClient buildOkHttpClient(Interceptor... interceptors) {
        OkHttpClient.Builder builder = buildOkHttpClientBuilder(interceptors);
        // Application interceptors run in the order added, so TokenInterceptor and
        // timeoutInterceptor see the rewritten URL.
        builder.addInterceptor(serverInterceptor);
        builder.addInterceptor(new TokenInterceptor());
        builder.addInterceptor(timeoutInterceptor);
        return builder.build();
    }
}
