/*
 * Retrofit declaration of the payment endpoints, each addressed by a paymentId path segment and
 * returning an RxJava Observable.
 */
package app.payment.api;

import io.reactivex.Observable;

import mo.gov.iam.payment.model.Order;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentApi {
    //-------------------支付模块------------------------------
    @GET("public/api/v1/payment/{paymentId}")
    Observable<Order> getOrder(@Path("paymentId") String paymentId);
    @POST("public/api/v1/payment/{paymentId}/cancel")
    Observable<Response<Void>> cancelPayment(@Path("paymentId") String paymentId);
    /**
     * The chosen channel is sent as the form field "channel", and the response body is read as a
     * plain String.
     */
    @FormUrlEncoded
    @POST("public/api/v1/payment/{paymentId}/start")
    Observable<String> startPayment(@Path("paymentId") String paymentId, @Field("channel") String channelId);
}
