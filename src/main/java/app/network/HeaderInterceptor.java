package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import mo.gov.iam.application.CustomApplication;

import s.Interceptor;
import s.Request;
import s.Response;

/**
 * Interceptor to add default headers to the request.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.g();
        // These headers are added to every request sent through a client built with this
        // interceptor.
        builder.a("App-version", "2.0.1");
        builder.a("Platform", "and");
        CustomApplication.getInstance();
        // The device ID is sent as the UUID header.
        builder.a("UUID", CustomApplication.getDeviceId());
        return chain.proceed(builder.a());
    }
}
