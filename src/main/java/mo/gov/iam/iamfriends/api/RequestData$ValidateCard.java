package mo.gov.iam.iamfriends.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.iamfriends.model.Credential;

public class RequestData$ValidateCard implements Serializable {

    // For validate/bind card
    public static final long serialVersionUID = -6347920791762078824L;

    public List<Credential> idTypeList;
    public List<String> idAnList;
    public List<String> mobileList;

    /**
     * Each argument becomes a one-element list; a null argument is stored as a null element, not
     * as an empty list.
     */
    public RequestData$ValidateCard(Credential idType, String idAn, String mobile) {
        this.idTypeList = new ArrayList<>();
        this.idTypeList.add(idType);
        this.idAnList = new ArrayList<>();
        this.idAnList.add(idAn);
        this.mobileList = new ArrayList<>();
        this.mobileList.add(mobile);
    }
}
