package app.network;

import io.reactivex.Observable;

import java.util.Map;

import s.x;

import w.Response;
import w.x.Body;
import w.x.Url;
import w.x.j_2;
import w.x.n_2;

public interface FormPostApi {
    /**
     * The full URL comes from each call, and the given map is sent as request headers next to the
     * body.
     */
    @n_2
    Observable<Response<String>> postRequest(@Url String url,
                                             @j_2 Map<String, Object> params,
                                             @Body x body);
}
