package app.api;

import io.reactivex.Observable;

import mo.gov.account.model.AccessToken;
import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;

import w.Call;
import w.Response;
import w.x.Field;
import w.x.FormUrlEncoded;
import w.x.GET;
import w.x.Header;
import w.x.POST;

@SuppressWarnings("unused")
public interface ProfileApi {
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

    @FormUrlEncoded
    @POST("o/revoke_token/")
    Observable<Response<Void>> revokeToken(
            @Field("client_id") String clientId,
            @Field("token") String token);
}
