/*
 * Generic response envelope with a success flag, a message and typed details, which toString
 * renders as JSON through Gson.
 */
package mo.gov.iam.iamfriends.api;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponseData<T> implements Serializable {

    public T details;
    public boolean success;
    public String message;

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
