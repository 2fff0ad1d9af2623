package app.network.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.log.AppLogger;
import mo.gov.iam.api.exception.ExceptionHandle;

/**
 * Observer for one API call. onStart runs on subscribe, onResponse for each item, and onFinish
 * once the call completes or fails. A failure is mapped by ExceptionHandle.toApiException and
 * handed to onError(int, ApiException) before onFinish.
 */
public abstract class ResponseCallback<T> implements Observer<T> {

    public abstract void onResponse(T response);

    /**
     * Logs the failure; override to show it. Subclasses that only add to this call super.
     */
    public void onError(int code, ExceptionHandle.ApiException e) {
        AppLogger.error("ResponseCallback", "code: " + code + " message: " + e.getMessage(), e);
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is not kept here, so this callback cannot cancel the call itself.
        onStart();
    }

    @Override
    public void onNext(T t) {
        onResponse(t);
    }

    @Override
    public void onError(Throwable t) {
        ExceptionHandle.ApiException e = ExceptionHandle.toApiException(t);
        // The code passed on is the one ExceptionHandle chose for the failure.
        onError(e.code, e);
        // onFinish runs on both the failure and the completion path, so cleanup such as hiding a
        // progress view belongs there.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
