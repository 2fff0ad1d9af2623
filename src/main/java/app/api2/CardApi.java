/*
 * Retrofit interface declaring the card-related HTTP calls, each returning an RxJava Observable or
 * Single that wraps the server reply. Callers such as CardRepository get an implementation through
 * ApiClient's createAuthService and choose the threads themselves. Relative paths resolve against
 * the client's base URL, while the terms and privacy calls carry absolute URLs that override it.
 * Main-card binding takes two calls in order: bindMainCardV2 returns the server's main card, then
 * bindMainCardV3 confirms it for this device.
 */
package app.api2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.Nullable;

import java.util.List;

import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.model.Credential;
import mo.gov.iam.iamfriends.model.PlaceList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 卡片
 */
public interface CardApi {

	/**
	 * Sends the auth token, device id and platform as query parameters; the reply's details hold
	 * the card that CardRepository matches against local bound cards.
	 */
	@GET("IAMFriendsMS/servlet/api/v1/card/bind-main-card2")
	Observable<ResponseData<CardInfo>> bindMainCardV2(@Query("token") String token, @Query("deviceId")String deviceId, @Query("platform") String platform);


	/**
	 * Takes no arguments, so the POST is sent with an empty body.
	 */
	@POST("IAMFriendsMS/servlet/api/v1/card/credentials")
	Observable<ResponseData<List<Credential>>> fetchCredentials();

	/** 获取条款与隐私策略接口
	 */
	@POST("https://www.portal.example/service.ashx?s=appterms")
	Observable<String> fetchAppTerms(@Query("lang") String lang);

	/**
	 * Returns the raw response body as a String; lang is appended to the query string the URL
	 * already carries.
	 */
	@POST("https://www.portal.example/service.ashx?s=appprivacy")
	Observable<String> fetchPrivacyPolicy(@Query("lang") String lang);

	/**
	 * The body is a plain String marked nullable and is sent with an explicit JSON content type;
	 * lang goes into the path.
	 */
	@Headers("Content-Type: application/json")
	@POST("IAMFriendsMS/servlet/api/v1/activity/center/{lang}")
	Observable<ResponseData<PlaceList>> fetchPlaceList(@Body @Nullable String euid, @Path("lang") String lang);

	@POST("IAMFriendsMS/servlet/api/v1/card/bindCard")
	Observable<ResponseData<List<CardInfo>>> bindCard(@Body RequestData.BindCard requestData);

	@POST("IAMFriendsMS/servlet/api/v1/card/unBindCard")
	Observable<ResponseEmptyData> unbindCard(@Body RequestData.UnbindCard requestData);

	/**
	 * Same JSON header and path-language pattern as fetchPlaceList, with a typed request object as
	 * the body.
	 */
	@Headers("Content-Type: application/json")
	@POST("IAMFriendsMS/servlet/api/v1/card/validate/{lang}")
	Observable<ResponseEmptyData> validateCard(@Body RequestData.ValidateCard euid, @Path("lang") String lang);

	/**
	 * Returns a Single rather than an Observable; refreshCards passes the device id wrapped in
	 * double quotes, so the JSON body is a string literal.
	 */
	@POST("IAMFriendsMS/servlet/api/v1/card/cardInfo2")
	@Headers("Content-Type: application/json")
	Single<ResponseData<List<CardInfo>>> fetchCardInfo(@Body String euid);

	/**
	 * CardRepository passes a card's member number as cardId.
	 */
	@GET("IAMFriendsMS/servlet/api/v1/card/cancelMainCard")
	Observable<ResponseEmptyData> cancelMainCard(@Query("cardId") String cardId, @Query("deviceId") String deviceId);

	/**
	 * Confirmation step after bindMainCardV2; confirmBindMainCard passes the member number as
	 * cardId.
	 */
	@GET("IAMFriendsMS/servlet/api/v1/card/bind-main-card3")
	Observable<ResponseEmptyData> bindMainCardV3(@Query("cardId") String cardId, @Query("deviceId")String deviceId, @Query("platform") String platform);
}
