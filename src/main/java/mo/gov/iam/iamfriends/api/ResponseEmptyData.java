/*
 * Response envelope with only a success flag and a message, which toString renders as JSON through
 * Gson.
 */
package mo.gov.iam.iamfriends.api;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponseEmptyData implements Serializable {

    public boolean success;
    public String message;

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
