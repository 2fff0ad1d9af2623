package app.core.feature.update;

import io.reactivex.Observable;

import mo.gov.iam.appupgrade.AppUpgrade;

import retrofit2.http.GET;

/**
 * The latest release of this app on the platform fixed in the path.
 */
public interface UpgradeApi {

    /**
     * The platform is fixed in the query, so the call takes no arguments.
     */
    @GET("public/api/v1/app/upgrade?platform=ANDROID")
    Observable<AppUpgrade> getAppUpgrade();
}
