/*
 * Retrofit call that fetches the Android menu for a profile and version as one raw string.
 */
package app.menu;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Mini App菜单API
 */
public interface MenuApi {
    @GET("public/api/v1/menu?platform=ANDROID")
    Single<String> fetchMenu(@Query("profile") String profile, @Query("v") int version);
}
