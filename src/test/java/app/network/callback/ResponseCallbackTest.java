/*
 * Checks the order in which ResponseCallback, subscribed as an RxJava observer, calls its hooks.
 * Recorder appends each call to a string. A single value must give start, response, finish. An
 * HttpException must give start, then the error with the code ExceptionHandle maps it to, then
 * finish.
 */
package app.network.callback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;
import mo.gov.iam.api.exception.ExceptionHandle;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    /**
     * Logs each hook and its argument in call order.
     */
    static class Recorder extends ResponseCallback<String> {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onStart() {
            calls.append("start;");
        }

        @Override
        public void onResponse(String response) {
            calls.append("response ").append(response).append(';');
        }

        @Override
        public void onError(int code, ExceptionHandle.ApiException e) {
            calls.append("error ").append(code).append(';');
        }

        @Override
        public void onFinish() {
            calls.append("finish;");
        }
    }

    @Test
    public void aResponseRunsStartResponseFinish() {
        Recorder recorder = new Recorder();
        // just emits synchronously, so the log is complete as soon as subscribe returns.
        Observable.just("ok").subscribe(recorder);
        assertEquals("start;response ok;finish;", recorder.calls.toString());
    }

    @Test
    public void aFailureIsMappedToItsCodeBeforeFinish() {
        Recorder recorder = new Recorder();
        Response<String> unauthorized = Response.error(401,
                ResponseBody.create(MediaType.get("application/json"), "{\"error\":\"invalid_token\"}"));
        Observable.<String>error(new HttpException(unauthorized)).subscribe(recorder);
        // The code handed to onError equals ExceptionHandle's mapping of the same exception, which
        // the next line shows is 401 here.
        assertEquals("start;error " + ExceptionHandle.toApiException(new HttpException(unauthorized)).code + ";finish;",
                recorder.calls.toString());
        assertEquals(401, ExceptionHandle.toApiException(new HttpException(unauthorized)).code);
    }
}
