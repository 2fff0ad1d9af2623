package app.network;

import io.reactivex.Observable;

import java.util.List;

import mo.gov.iam.setting.domain.Term;
import mo.gov.iam.setting.model.Agreement;
import mo.gov.iam.setting.model.ArticleModel;
import mo.gov.iam.value.Announcement;
import mo.gov.iam.value.Banner;
import mo.gov.iam.value.Whitelist;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Endpoints are relative to the base URL of the Retrofit instance that creates this service.
 */
public interface ContentApi {
    /**
     * Get banner list.
     *
     * @return Observable of List of Banner
     */
    @GET("public/api/v1/banner")
    Observable<List<Banner>> getBanners();

    /**
     * Get term.
     *
     * @return Observable of Term
     */
    @GET("public/api/v1/term")
    Observable<Term> getTerm();

    /**
     * Get term agreement.
     *
     * @param euid EUID
     * @return Observable of Agreement
     */
    @GET("public/api/v1/term/agreement/{euid}")
    Observable<Agreement> getTermAgreement(@Path("euid") String euid);

    /**
     * Get announcements
     *
     * @return Observable of List of Announcement
     */
    @GET("public/api/v1/announcement")
    Observable<List<Announcement>> getAnnouncements();

    /**
     * Get article by code
     *
     * @param code Article code
     * @return Observable of ArticleModel
     */
    @GET("public/api/v1/article/{code}")
    Observable<ArticleModel> getArticle(@Path("code") String code);

    /**
     * Update term agreement
     *
     * @param euid             EUID
     * @param isTermAgreement  true if agreed, false if disagreed
     * @return Observable of Response<Void>
     */
    @FormUrlEncoded
    @POST("public/api/v1/term/agreement/{euid}")
    Observable<Response<Void>> updateTermAgreement(@Path("euid") String euid, @Field("agreed") boolean isTermAgreement);

    /**
     * Returns the whitelist entries as a list.
     */
    @GET("public/api/v1/whitelist")
    Observable<List<Whitelist>> getWhitelist();
}
