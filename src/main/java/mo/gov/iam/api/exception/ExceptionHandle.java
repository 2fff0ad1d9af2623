/*
 * Turns failures from network calls into ApiException objects that carry a numeric code, an error
 * string and a user-facing message. Each message is looked up through the top activity when one is
 * running, and through the application otherwise. toApiException reports every throwable to
 * analytics, then picks a category by the throwable's type. HTTP errors take their code from the
 * status and try to read error and message from a JSON error body. App-specific
 * IAMFriendsException codes are mapped to string resources by localizeCode.
 */
package mo.gov.iam.api.exception;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.log.AppLogger;
import app.message.tracking.AnalyticsTracker;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * The type Exception handle. To handle all network exception for HTTP
 */
public class ExceptionHandle {

    /**
     * Short name for getLocalizedString, used by the nested classes.
     */
    public static String getString(int resId, Object... formatArgs) {
        return getLocalizedString(resId, formatArgs);
    }

    /**
     * Return the string based on the current top activity context <br>
     * If no one was running, using the Application context
     *
     * @param resId      the res id
     * @param formatArgs the format args
     * @return the string
     */
    public static String getLocalizedString(@StringRes int resId, Object... formatArgs) {

        // The running activity is used first, so the text follows that activity's configuration
        // rather than the application's.
        Activity activity = BaseApplication.getTopActivity();
        if (activity != null) {

            // With no format arguments, varargs arrive as an empty array, not null, so this
            // formatting overload is used; null only comes from a caller passing null explicitly.
            if (formatArgs != null) {
                return activity.getString(resId, formatArgs);
            } else {
                return activity.getString(resId);
            }
        }

        if (formatArgs != null) {
            return CustomApplication.getInstance().getString(resId, formatArgs);
        }
        return CustomApplication.getInstance().getString(resId);
    }

    /**
     * Converts a throwable to an ApiException with a localized message.
     *
     * @param e the Exception
     * @return the ApiException
     */
    public static ApiException toApiException(Throwable e) {

        // Reported before classification, so HTTP and non-HTTP failures alike reach analytics.
        AnalyticsTracker.onApiError(e);

        // The chain takes the first matching type, so its order decides the category when a
        // throwable fits more than one.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;

            // The code here is the HTTP status; a 404 gives code 404 and error "404" unless the
            // error body replaces them.
            return new ApiException(e, httpException);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ApiException ex = new ApiException(e, ApiException.PARSE_ERROR);
            ex.message = getLocalizedString(R.string.error_ParseError);
            return ex;
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ApiException ex = new ApiException(e, ApiException.NETWORK_ERROR);
            ex.message = getLocalizedString(R.string.error_NetworkError);
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ApiException ex = new ApiException(e, ApiException.SSL_ERROR);
            ex.message = getLocalizedString(R.string.error_SslError);
            return ex;
        } else if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
            ApiException ex = new ApiException(e, ApiException.TIMEOUT_ERROR);
            ex.message = getLocalizedString(R.string.error_Timeout);
            return ex;
        } else if (e instanceof IAMFriendsException) {
            IAMFriendsException iamFriendsException = (IAMFriendsException) e;
            ApiException ex = new ApiException(e, ApiException.UNKNOWN);
            ex.message = IAMFriendsException.localizeCode(iamFriendsException.getCode());
            return ex;
        } else {
            ApiException ex = new ApiException(e, ApiException.UNKNOWN);
            ex.message = getLocalizedString(R.string.error_Unknown);
            return ex;
        }
    }

    /**
     * Custom Exception for http error
     */
    public static class ApiException extends Exception {
        /**
         * The constant UNKNOWN.
         */
        public static final int UNKNOWN = 1000;

        /**
         * The constant NETWORK_ERROR.
         */
        public static final int NETWORK_ERROR = 1002;
        /**
         * The constant SSL_ERROR.
         */
        public static final int SSL_ERROR = 1005;
        /**
         * The constant TIMEOUT_ERROR.
         */
        public static final int TIMEOUT_ERROR = 1006;
        /**
         * The constant PARSE_ERROR.
         */
        public static final int PARSE_ERROR = 1001;

        /**
         * Either an HTTP status or one of the constants 1000 to 1006 above.
         */
        public int code;

        public String error;

        /**
         * Returned by both getMessage and getLocalizedMessage in place of the wrapped cause's
         * message.
         */
        public String message;

        /**
         * Instantiates a new Api exception.
         *
         * @param throwable the throwable
         * @param code      the error code
         */
        public ApiException(Throwable throwable, int code) {
            // Keeps the original throwable as the cause for logging and stack traces.
            super(throwable);
            this.code = code;

            // Default error string, e.g. NETWORK_ERROR gives "1002".
            error = String.valueOf(code);
        }

        /**
         * Instantiates a new Api exception.
         *
         * @param throwable     the throwable
         * @param httpException the http exception
         */
        public ApiException(Throwable throwable, HttpException httpException) {
            this(throwable, httpException.code());

            if (httpException.response() != null) {

                try {
                    ResponseBody responseBody = httpException.response().errorBody();

                    if (responseBody != null) {
                        Gson gson = new Gson();

                        // string() reads the body to its end; Gson fills ErrorBody from the
                        // "error" and "message" keys, returns null for an empty body and throws
                        // for text that isn't valid JSON.
                        ErrorBody errorBody = gson.fromJson(responseBody.string(), ErrorBody.class);

                        if (errorBody != null) {
                            // Both fields are overwritten even when the JSON lacks a key, so a
                            // missing "error" leaves error null rather than the status text.
                            error = errorBody.getError();
                            message = errorBody.getMessage();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error("ApiException", "ErrorBody", e);
                    // Used when the body cannot be read or parsed; a 502 formats the
                    // response-error string with "502".
                    message = getString(R.string.error_ResponseError, "" + code);
                }
            }
        }

        @Override
        public String getLocalizedMessage() {
            return getMessage();
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    /**
     * The type Error body.
     */
    public static class ErrorBody {
        /**
         * Field names match the JSON keys Gson reads from the error body.
         */
        public String error;

        public String message;

        /**
         * Gets error.
         *
         * @return the error
         */
        public String getError() {
            return error;
        }

        /**
         * Gets message.
         *
         * @return the message
         */
        public String getMessage() {
            return message;
        }
    }

    public static class IAMFriendsException extends RuntimeException {

        /**
         * The Code.
         */
        public String code;
        /**
         * The Details.
         */
        public String details;

        /**
         * Instantiates a new Iam friends exception.
         *
         * @param message the details
         * @param code    the code
         */
        public IAMFriendsException(String message, String code) {
            // The code is passed as the exception message, so getMessage() returns the code and
            // details holds the descriptive text.
            super(code);
            this.code = code;
            this.details = message;
        }

        /**
         * Gets code.
         *
         * @return the code
         */
        public String getCode() {
            return code;
        }

        /**
         * Maps an error code to a localized message.
         *
         * @param errorCode the error code
         * @return String string
         */
        public static String localizeCode(String errorCode) {

            // Null or empty codes give null, which ApiException then carries as its message.
            if (TextUtils.isEmpty(errorCode)) {
                return null;
            }
            // The listed codes compare case-insensitively, so "CODE:2001" and "code:2001" map to
            // the same string.
            if (errorCode.equalsIgnoreCase("code:2001")) {
                return getString(R.string.iamfriends_register_code2001);
            } else if (errorCode.equalsIgnoreCase("code:2002")) {
                return getString(R.string.iamfriends_register_code2002);
            } else if (errorCode.equalsIgnoreCase("code:2003")) {
                return getString(R.string.iamfriends_register_code2003);
            } else if (errorCode.equalsIgnoreCase("code:2004")) {
                return getString(R.string.iamfriends_register_code2004);
            } else if (errorCode.equalsIgnoreCase("code:2005")) {
                return getString(R.string.iamfriends_register_code2005);
            } else if (errorCode.equalsIgnoreCase("code:2006")) {
                return getString(R.string.iamfriends_register_code2006);
            } else if (errorCode.equalsIgnoreCase("code:3000")) {
                return getString(R.string.iamfriends_register_code3000);
            } else if (errorCode.equalsIgnoreCase("code:5001")) {
                return getString(R.string.iamfriends_register_code5001);
            } else if (errorCode.equalsIgnoreCase("code:5002")) {
                return getString(R.string.iamfriends_register_code5002);
            } else if (errorCode.equalsIgnoreCase("code:5003")) {
                return getString(R.string.iamfriends_register_code5003);
            } else if (errorCode.equalsIgnoreCase("code:5004")) {
                return getString(R.string.iamfriends_register_code5004);
            } else if (errorCode.equalsIgnoreCase("code:5005")) {
                return getString(R.string.iamfriends_register_code5005);
            } else if (errorCode.equalsIgnoreCase("code:5006")) {
                return getString(R.string.iamfriends_register_code5006);
            } else if (errorCode.startsWith("code:")) {
                return getString(R.string.iamfriends_register_codeOthers, errorCode);
            }

            // Anything without the prefix, e.g. "timeout", is returned as the message unchanged.
            return errorCode;
        }
    }
}
