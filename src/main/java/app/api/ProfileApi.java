/*
 * Declares Retrofit endpoints, relative to the base URL given to ApiClient.createService, for
 * profile fetches and for the token exchange, refresh and revoke calls. refreshAccessToken alone
 * returns a Call, for synchronous use in AccountAuthenticator; the others return RxJava
 * Observables.
 */
package app.api;

import io.reactivex.Observable;

import mo.gov.account.model.AccessToken;
import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

@SuppressWarnings("unused")
public interface ProfileApi {
    /**
     * The three profile calls share one path and differ only in the model the body is parsed into.
     * The token is sent as the raw Authorization value, so the caller supplies any scheme prefix.
     */
    @GET("o/profile/")
    Observable<UserProfile> getProfile(@Header("Authorization") String token);

    @GET("o/profile/")
    Observable<PrivateEntityProfile> getPrivateProfile(@Header("Authorization") String token);

    @GET("o/profile/")
    Observable<PublicEntityProfile> getPublicProfile(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("o/token/")
    Observable<AccessToken> getAccessToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("code") String code,
            @Field("redirect_uri") String redirectUri,
            @Field("grant_type") String type);

    /**
     * Same request as getAccessToken but without client_secret.
     */
    @FormUrlEncoded
    @POST("o/token/")
    Observable<AccessToken> getAccessTokenPublic(
            @Field("client_id") String clientId,
            @Field("code") String code,
            @Field("redirect_uri") String redirectUri,
            @Field("grant_type") String type);

    @FormUrlEncoded
    @POST("o/token/")
    Call<AccessToken> refreshAccessToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("refresh_token") String refreshToken,
            @Field("grant_type") String type);

    /**
     * Wrapping Void in Response exposes the HTTP status without parsing a body.
     */
    @FormUrlEncoded
    @POST("o/revoke_token/")
    Observable<Response<Void>> revokeToken(
            @Field("client_id") String clientId,
            @Field("token") String token);
}
