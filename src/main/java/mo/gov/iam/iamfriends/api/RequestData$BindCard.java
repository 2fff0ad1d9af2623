package mo.gov.iam.iamfriends.api;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.iamfriends.model.Credential;

/**
 * Validation request extended with device id, captcha and a fixed "ANDROID" platform; the
 * inherited single-entry lists are sent too.
 */
public class RequestData$BindCard extends RequestData$ValidateCard implements Serializable {

    // For bind card
    public static final long serialVersionUID = -8262583745213789531L;

    public String deviceId;
    public String captcha;
    public String platform = "ANDROID";

    public RequestData$BindCard(Credential idType, String idAn, String mobile, String captcha) {
        super(idType, idAn, mobile);
        this.deviceId = CustomApplication.getDeviceId();
        this.captcha = captcha;
    }

    @Override
    @NonNull
    public String toString() {
        // Gson writes every public instance field, inherited lists included; the static
        // serialVersionUID is skipped.
        return new Gson().toJson(this);
    }
}
