/*
 * Adds an app version, a platform tag and the application's device id as headers to each request
 * it sees, then continues the chain with the rebuilt request.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import mo.gov.iam.application.CustomApplication;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor to add default headers to the request.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // addHeader appends, so an existing header of the same name is kept alongside.
        builder.addHeader("App-version", "2.0.1");
        builder.addHeader("Platform", "and");
        CustomApplication.getInstance();
        builder.addHeader("UUID", CustomApplication.getAppDeviceId());
        return chain.proceed(builder.build());
    }
}
