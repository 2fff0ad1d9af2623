package app.network.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.account.session.UserManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the credential of the current session (account or phone) as the Authorization header, unless
 * the request already carries one or there is no session.
 */
public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // A header the caller already set is kept, so a single request can send its own
        // credential.
        if (request.header("Authorization") == null) {
            // Read on every request, so a login or logout applies to the next call.
            String credential = UserManager.getInstance().getAuthCredential();
            if (!TextUtils.isEmpty(credential)) {
                request = request.newBuilder().header("Authorization", credential).build();
            }
        }
        return chain.proceed(request);
    }
}
