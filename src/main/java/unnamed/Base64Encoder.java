package unnamed;

import android.util.Base64;

/**
 * Base64 of the pay gateway's request parameters (MyHttpClient.toRequest). The output may hold
 * line breaks; the caller filters them out.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        // DEFAULT wraps lines at 76 characters and ends with a newline, hence the filtering in the
        // caller.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
