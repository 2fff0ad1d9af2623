/*
 * Declares, for Retrofit, the HTTP endpoints of the message inbox service. Retrofit generates the
 * implementation, and each call returns an RxJava Observable or Single that performs the request
 * when subscribed. Reads come in two shapes. "get" calls pass a from time and return a plain list.
 * "search" calls pass a to time, a page size and a page index, and return a Pageable page.
 * Messages are addressed either by topic or by a recipient type and recipient in the path, and can
 * be narrowed by device id. The remaining calls fetch messages by id, cancel one, and register or
 * unregister a device push token.
 */
package app.message.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import mo.gov.iam.api.model.Pageable;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.domain.Topic;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageApi {

    /**
     * Returns the topic inbox as a flat list bounded below by fromTime. A null fromTime is left
     * out of the URL, because Retrofit skips null query values.
     */
    @GET("public/api/v1/message/inbox/topic")
    Observable<List<Message>> getTopicMessages(@Query("topic") String topic,
                                               @Query("from") String fromTime);

    /**
     * Pages backwards through a topic's messages. toTime is the upper bound, fetchSize the page
     * length and fetchIndex the page number, all sent as query parameters.
     */
    @GET("public/api/v1/message/inbox/topic/search")
    Observable<Pageable<Message>> searchTopicMessages(@Query("topic") String topic,
                                                      @Query("to") String toTime,
                                                      @Query("size") int fetchSize,
                                                      @Query("page") int fetchIndex);

    @GET("public/api/v1/message/topic")
    Single<List<Topic>> getTopics();

    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}")
    Observable<List<Message>> getUserMessages(@Path("recipientType") String recipientType,
                                              @Path("recipient") String recipient,
                                              @Query("from") String fromTime);

    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}/search")
    Observable<Pageable<Message>> searchUserMessages(@Path("recipientType") String recipientType,
                                              @Path("recipient") String recipient,
                                              @Query("to") String toTime,
                                              @Query("size") int fetchSize,
                                              @Query("page") int fetchIndex);

    /**
     * Same URL as getUserMessages, but with no from query parameter.
     */
    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}")
    Observable<List<Message>> getUserMessagesByType(@Path("recipientType") String recipientType,
                                              @Path("recipient") String recipient);

    /**
     * Adds a deviceId query parameter to the user inbox request.
     */
    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}")
    Observable<List<Message>> getUserMessagesByDevice(@Path("recipientType") String recipientType,
                                              @Path("recipient") String recipient,
                                              @Query("deviceId") String deviceId,
                                              @Query("from") String fromTime);

    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}/search")
    Observable<Pageable<Message>> searchUserMessagesByDevice(@Path("recipientType") String recipientType,
                                                     @Path("recipient") String recipient,
                                                     @Query("deviceId") String deviceId,
                                                     @Query("to") String toTime,
                                                     @Query("size") int fetchSize,
                                                     @Query("page") int fetchIndex);

    @GET("public/api/v1/message/inbox/user/{recipientType}/{recipient}/search")
    Observable<Pageable<Message>> searchUserMessagesByType(@Path("recipientType") String recipientType,
                                                             @Path("recipient") String recipient,
                                                             @Query("to") String toTime,
                                                             @Query("size") int fetchSize,
                                                             @Query("page") int fetchIndex);

    /**
     * Retrofit expands the list into one msgId query parameter per element, so ids a and b give
     * ?msgId=a&msgId=b. The POST carries no body.
     */
    @POST("public/api/v1/message/inbox/user")
    Observable<List<Message>> getInboxMessagesByIds(@Query("msgId") List<String> inboxIds);

    @POST("public/api/v1/message/inbox/user/cancel")
    Observable<String> cancelInboxMessage(@Query("msgId") String inboxId);

    /**
     * The three register calls share one URL, with the platform fixed in its query string. They
     * send their fields form-encoded in the body and differ only in the extra euid or mobile
     * field.
     */
    @FormUrlEncoded
    @POST("public/api/v1/message/device/register?platform=ANDROID")
    Observable<Response<Void>> registerDeviceWithEuid(@Field("deviceId") String deviceId, @Field("token") String token, @Field("euid") String euid) ;

    @FormUrlEncoded
    @POST("public/api/v1/message/device/register?platform=ANDROID")
    Observable<Response<Void>> registerDeviceWithMobile(@Field("deviceId") String deviceId, @Field("token") String token, @Field("mobile") String mobile) ;

    /**
     * Response<Void> gives the caller the status code and headers without converting a body.
     */
    @FormUrlEncoded
    @POST("public/api/v1/message/device/register?platform=ANDROID")
    Observable<Response<Void>> registerDevice(@Field("deviceId") String deviceId, @Field("token") String token) ;

    /**
     * The Authorization header value is sent exactly as passed, so the caller must supply any
     * scheme prefix.
     */
    @FormUrlEncoded
    @POST("public/api/v1/message/device/unregister")
    Observable<Response<Void>> unregisterDeviceWithAuth(@Header("Authorization") String auth, @Field("deviceId") String deviceId) ;

    @FormUrlEncoded
    @POST("public/api/v1/message/device/unregister")
    Observable<Response<Void>> unregisterDevice(@Field("deviceId") String deviceId) ;
}
