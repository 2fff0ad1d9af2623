package mo.gov.iam.iamfriends.api;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;

/**
 * Identifies the card to unbind by cardId; deviceId is read from the application when the request
 * is built.
 */
public class RequestData$UnbindCard implements Serializable {

    // For unbind card
    public static final long serialVersionUID = 1140297126711485234L;

    public String deviceId;
    public String cardId;

    public RequestData$UnbindCard(String cardId) {
        this.deviceId = CustomApplication.getDeviceId();
        this.cardId = cardId;
    }
}
