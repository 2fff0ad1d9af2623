/*
 * Declares one Retrofit POST whose full URL, headers and multipart body all come from the caller,
 * returning the body as a String along with status and headers.
 */
package app.network;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FormPostApi {
    @POST
    Observable<Response<String>> postRequest(@Url String url,
                                             @HeaderMap Map<String, Object> params,
                                             @Body MultipartBody body);
}
