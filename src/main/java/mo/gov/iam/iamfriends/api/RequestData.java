/*
 * Request bodies for validating, binding and unbinding a card, kept as plain public fields. The
 * bind body extends the validate body, so it carries the same single-element lists plus values
 * taken when it is built. The bind body's toString returns it as JSON through Gson.
 */
package mo.gov.iam.iamfriends.api;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.iamfriends.model.Credential;

public final class RequestData {

    public static class ValidateCard implements Serializable {

        // For validate/bind card
        public static final long serialVersionUID = -6347920791762078824L;

        public List<Credential> idTypeList;
        public List<String> idAnList;
        public List<String> mobileList;

        /**
         * Wraps each argument in its own one-element list, so all three lists have size 1 and line
         * up at index 0; a null argument is stored as a list entry, not rejected.
         */
        public ValidateCard(Credential idType, String idAn, String mobile) {
            this.idTypeList = new ArrayList<>();
            this.idTypeList.add(idType);
            this.idAnList = new ArrayList<>();
            this.idAnList.add(idAn);
            this.mobileList = new ArrayList<>();
            this.mobileList.add(mobile);
        }
    }

    public static class BindCard extends ValidateCard implements Serializable {

        // For bind card
        public static final long serialVersionUID = -8262583745213789531L;

        public String deviceId;
        public String captcha;
        /**
         * Fixed platform tag sent with every bind request.
         */
        public String platform = "ANDROID";

        public BindCard(Credential idType, String idAn, String mobile, String captcha) {
            super(idType, idAn, mobile);
            // The device id is read from the application once, when the body is built, not when it
            // is sent.
            this.deviceId = CustomApplication.getAppDeviceId();
            this.captcha = captcha;
        }

        @Override
        @NonNull
        public String toString() {
            // Gson writes every instance field, including the three inherited lists, and skips the
            // static serialVersionUID.
            return new Gson().toJson(this);
        }
    }

    public static class UnbindCard implements Serializable {

        // For unbind card
        public static final long serialVersionUID = 1140297126711485234L;

        public String deviceId;
        public String cardId;

        public UnbindCard(String cardId) {
            // Like the bind body, the device id is captured at construction.
            this.deviceId = CustomApplication.getAppDeviceId();
            this.cardId = cardId;
        }
    }
}
