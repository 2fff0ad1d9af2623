package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON the web cashier hands to macaupay.payCallBack(json); status "0000" means paid.
 */
public class PayCallback {

    public String status;

    public PayCallback(String status) {
        this.status = status;
    }

    /**
     * @return the callback, or null when json is not a JSON object
     */
    public static PayCallback parse(String json) {
        try {
            // A missing status does not make parse return null. It gives a callback whose status
            // is not "0000".
            return new PayCallback(new JSONObject(json).optString("status"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getStatus() {
        return status;
    }
}
