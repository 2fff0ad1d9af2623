package app.account.api;

import io.reactivex.Observable;

import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;

import retrofit2.http.GET;

/**
 * Profile of the signed-in account, read at AccountConsts.getServiceUrl(tokenType) as the profile
 * class of that token type. The token comes from TokenInterceptor; the OAuth calls of the login
 * itself are in app.api.ProfileApi.
 */
public interface ProfileApi {

    /**
     * The three calls share one path and differ only in the class the answer is read as. The
     * caller picks the one matching its token type.
     */
    @GET("o/profile/")
    Observable<UserProfile> getPersonalProfile();

    @GET("o/profile/")
    Observable<PublicEntityProfile> getPublicEntityProfile();

    @GET("o/profile/")
    Observable<PrivateEntityProfile> getPrivateEntityProfile();
}
