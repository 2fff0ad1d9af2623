/*
 * Retrofit endpoint that fetches the whole personal list as an RxJava Observable.
 */
package app.personal.api;

import io.reactivex.Observable;

import java.util.List;

import mo.gov.iam.personal.domain.Personal;

import retrofit2.http.GET;

public interface PersonalApi {

    @GET("public/api/v1/personal")
    Observable<List<Personal>> listPersonal();
}
