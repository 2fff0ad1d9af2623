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

import w.x.f;
import w.x.k;
import w.x.n_2;
import w.x.r_2;
import w.x.s_2;

/**
 * 卡片
 */
public interface CardApi {

	/**
	 * Declares the card service endpoints, with paths relative to the client's base URL unless
	 * given in full.
	 */
	@f("IAMFriendsMS/servlet/api/v1/card/bind-main-card2")
	Observable<ResponseData<CardInfo>> bindMainCardV2(@s_2("token") String token, @s_2("deviceId")String deviceId, @s_2("platform") String platform);


	/**
	 * Takes no arguments, so it relies on the auth service client to identify the user.
	 */
	@n_2("IAMFriendsMS/servlet/api/v1/card/credentials")
	Observable<ResponseData<List<Credential>>> fetchCredentials();

	/** 获取条款与隐私策略接口
	 */
	@n_2("https://www.portal.example/service.ashx?s=appterms")
	Observable<String> fetchAppTerms(@s_2("lang") String lang);

	/**
	 * Uses an absolute URL, so this call goes to a different host than the relative paths.
	 */
	@n_2("https://www.portal.example/service.ashx?s=appprivacy")
	Observable<String> fetchPrivacyPolicy(@s_2("lang") String lang);

	/**
	 * The body is sent as JSON and may be null. The lang path segment is filled from the argument.
	 */
	@k("Content-Type: application/json")
	@n_2("IAMFriendsMS/servlet/api/v1/activity/center/{lang}")
	Observable<ResponseData<PlaceList>> fetchPlaceList(@w.x.a @Nullable String euid, @r_2("lang") String lang);

	@n_2("IAMFriendsMS/servlet/api/v1/card/bindCard")
	Observable<ResponseData<List<CardInfo>>> bindCard(@w.x.a RequestData.BindCard requestData);

	@n_2("IAMFriendsMS/servlet/api/v1/card/unBindCard")
	Observable<ResponseEmptyData> unbindCard(@w.x.a RequestData.UnbindCard requestData);

	@k("Content-Type: application/json")
	@n_2("IAMFriendsMS/servlet/api/v1/card/validate/{lang}")
	Observable<ResponseEmptyData> validateCard(@w.x.a RequestData.ValidateCard euid, @r_2("lang") String lang);

	/**
	 * The device id is sent as the raw JSON body, so callers wrap it in quotes themselves.
	 */
	@n_2("IAMFriendsMS/servlet/api/v1/card/cardInfo2")
	@k("Content-Type: application/json")
	Single<ResponseData<List<CardInfo>>> fetchCardInfo(@w.x.a String euid);

	@f("IAMFriendsMS/servlet/api/v1/card/cancelMainCard")
	Observable<ResponseEmptyData> cancelMainCard(@s_2("cardId") String cardId, @s_2("deviceId") String deviceId);

	@f("IAMFriendsMS/servlet/api/v1/card/bind-main-card3")
	Observable<ResponseEmptyData> bindMainCardV3(@s_2("cardId") String cardId, @s_2("deviceId")String deviceId, @s_2("platform") String platform);
}
