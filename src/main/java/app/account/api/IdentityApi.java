package app.account.api;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * Identity checks of the signed-in account at the gateway; the token comes from TokenInterceptor.
 */
public interface IdentityApi {

    /**
     * true when the signed-in public entity account is an employee.
     */
    @GET("public/api/v1/identity/employee")
    Observable<Boolean> checkEmployee();
}
