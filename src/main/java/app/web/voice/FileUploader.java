/*
 * Builds a multipart form upload from parameters a web page passes in, posts it through a Retrofit
 * service, and reports the outcome to the page through a callback found by id. One shared instance
 * keeps the current callback id and a weak reference to the activity. uploadFiles sets both before
 * the request starts, and the send helpers read the id when they reply. The request runs on an IO
 * thread and its result is handled on the main thread. Files that do not exist or fail the
 * page-file check are left out without any error.
 */
package app.web.voice;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lannoro.webview.Callback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.webview.JavaScriptError;
import mo.gov.iam.general.util.MimeUtils;

import app.log.AppLogger;
import app.network.ApiClient;
import app.network.FormPostApi;
import app.json.JsParams;
import app.webview.url.WebUrlUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * 上傳網頁指定的文件
 */
public final class FileUploader {
    /**
     * Created lazily with double-checked locking on LOCK; volatile makes the fully built instance
     * visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FileUploader instance;
    private static Object LOCK = new Object();
    /**
     * Shared by every call and overwritten by each new upload; the send helpers read it to find
     * the callback to answer.
     */
    private String callbackId;
    /**
     * Held weakly so the singleton does not keep the activity alive; get() may return null once
     * the activity is gone.
     */
    private WeakReference<BaseActivity> activityRef;

    private FileUploader() {
    }

    public static FileUploader getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the current reference when it still points to a live activity with the same hashCode;
     * otherwise it wraps the given activity.
     */
    private void bindActivity(@NonNull BaseActivity activity) {
        if (activityRef != null && activityRef.get() != null
                && activityRef.get().hashCode() == activity.hashCode()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    public void uploadFiles(@NonNull BaseActivity activity,
                            @NonNull String callbackId,
                            String cookie,
                            @Nullable JsParams params) {
        if (params == null) {
            sendJsError(JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of url is required. ");
            return;
        }
        bindActivity(activity);
        this.callbackId = callbackId;
        String url = params.getString("url");
        if (TextUtils.isEmpty(url)) {
            sendJsError(JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of url is required. ");
            return;
        }
        // At least one of filePaths or fileData must hold entries, or the call fails with
        // INVALID_PARAMETER.
        List<Object> list = params.getArray("filePaths");
        Map<String, Object> map = params.getMap("fileData");
        if ((list == null || list.isEmpty()) && (map == null || map.isEmpty())) {
            sendJsError(JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of filePaths is required. ");
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if (list != null) {
            // Every file from the list goes under the same form field name, which defaults to
            // "files".
            String name = params.getString("name", "files");
            for (Object o : list) {
                if (o != null) {
                    // Paths that do not exist or fail isPageFile are skipped, so the request can
                    // end up with no file parts at all.
                    String path = WebUrlUtils.stripIamFilePrefix(o.toString());
                    File file = new File(path);
                    if (file.exists() && WebUrlUtils.isPageFile(activity, file)) {
                        // The MIME type comes from the file path, and "multipart/form-data" is the
                        // fallback when none is found.
                        RequestBody requestBody = RequestBody.create(file, MediaType.parse(MimeUtils.getMimeType(file.getPath(), "multipart/form-data")));
                        builder.addFormDataPart(name, file.getName(), requestBody);
                    }
                }
            }
        }
        // Here each map key becomes the form field name for its file.
        if (map != null) {
            for (Map.Entry<String, Object> objectEntry : map.entrySet()) {
                Object objectPath = objectEntry.getValue();
                if (objectPath != null) {
                    String path = WebUrlUtils.stripIamFilePrefix(objectPath.toString());
                    File file = new File(path);
                    if (file.exists() && WebUrlUtils.isPageFile(activity, file)) {
                        RequestBody requestBody = RequestBody.create(file, MediaType.parse(MimeUtils.getMimeType(file.getPath(), "multipart/form-data")));
                        builder.addFormDataPart(objectEntry.getKey(), file.getName(), requestBody);
                    }
                }
            }
        }
        Map<String, Object> headerMap = params.getMap("header");
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        // A non-empty cookie replaces any "Cookie" entry the page supplied in header.
        if (!TextUtils.isEmpty(cookie)) {
            headerMap.put("Cookie", cookie);
        }
        // The page gives the timeout in seconds, 30 by default; for example, 10 becomes 10000. The
        // value travels in the header map under three timeout keys.
        int timeout = params.getInt("timeout", 30) * 1000;
//      Retrofit CONNECT_TIMEOUT 和 READ_TIMEOUT 單位為 毫秒 ms
        headerMap.put("CONNECT_TIMEOUT", timeout);
        headerMap.put("READ_TIMEOUT", timeout);
        headerMap.put("WRITE_TIMEOUT", timeout);

        // Plain text fields are added with toString(); entries whose value is null are dropped.
        Map<String, Object> formData = params.getMap("formData");
        if (formData != null) {
            for (Map.Entry<String, Object> entry : formData.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        // If the activity has been collected, no request is made and the page gets no reply.
        if (activityRef.get() == null) {
            return;
        }
        activityRef.get().showLoading("");
        // The request runs on an IO thread, delivers on the main thread, and is bound to the
        // activity lifecycle.
        ApiClient.getInstance().createDefaultService(FormPostApi.class).postRequest(url, headerMap, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLogger.verbose("WebUploadManager", "start upload");
                    }

                    @Override
                    public void onNext(Response<String> apiResponse) {
                        activityRef.get().hideLoading();
                        // Puts back the id captured for this call, since a later upload may have
                        // overwritten the shared field before this reply arrived.
                        FileUploader.this.callbackId = callbackId;
                        // A non-2xx response is reported as SERVICE_ERROR, together with the HTTP
                        // code and the response body.
                        if (!apiResponse.isSuccessful()) {
                            sendErrorResult(JavaScriptError.SERVICE_ERROR.name(), apiResponse.code(), apiResponse.body());
                            return;
                        }
                        sendStatusResult(apiResponse.code(), apiResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        activityRef.get().hideLoading();
                        FileUploader.this.callbackId = callbackId;
                        // Network or parsing failures are turned into an error code, status code
                        // and message, and these go to the same fail path.
                        ExceptionHandle.ApiException exception = ExceptionHandle.toApiException(e);
                        sendErrorResult(exception.error, exception.code, exception.message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Errors raised before any request is sent use -1 as the status code.
     */
    private void sendJsError(JavaScriptError javaScriptError, String message) {
        sendErrorResult(javaScriptError.name(), -1, message);
    }

    private void sendStatusResult(int statusCode, String data) {
        // If no callback is registered under the current id, the result is dropped.
        Callback callback = CallbackHub.INSTANCE.getCallback(callbackId);
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("statusCode", statusCode);
        params.put("data", data);
        try {
            callback.success(new Gson().toJson(params));
        } catch (Exception e) {
            // If JSON conversion throws, the reply text is built by hand instead: data goes in
            // single quotes, and null becomes ''.
            callback.success("{statusCode: " + statusCode + ", data: " + (data == null ? "''" : "'" + data + "'") + "}");
        }
    }

    private void sendErrorResult(String errorCode, int statusCode, String message) {
        Callback callback = CallbackHub.INSTANCE.getCallback(callbackId);
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("code", errorCode);
        params.put("statusCode", statusCode);
        params.put("message", message);
        try {
            callback.fail(new Gson().toJson(params));
        } catch (Exception e) {
            // Fallback reply for failures, built with String.format; the code and message go in
            // double quotes.
            callback.fail(String.format("{code: \"%s\", statusCode: %d, message: \"%s\"}", errorCode, statusCode, message));
        }
    }
}
