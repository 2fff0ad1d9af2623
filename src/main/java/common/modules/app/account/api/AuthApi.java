package common.modules.app.account.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Phone sign-in at the gateway: request an SMS code, resend it, verify it.
 */
public interface AuthApi {

    /**
     * Sends an SMS code to the phone; the body is the verify token, as plain text.
     */
    @FormUrlEncoded
    @POST("public/api/v1/auth/mobile/code")
    Observable<String> requestCode(@Field("mobile") String phone);

    /**
     * Resend and verify both take the token from requestCode, not the phone number.
     */
    @FormUrlEncoded
    @POST("public/api/v1/auth/mobile/resend")
    Observable<Boolean> resendCode(@Field("token") String token);

    /**
     * On success the body is true and the phone token comes in the Authorization response header.
     */
    @FormUrlEncoded
    @POST("public/api/v1/auth/mobile/verify")
    Observable<Response<Boolean>> verifyCode(@Field("token") String token, @Field("code") String code);
}
