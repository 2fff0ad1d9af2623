/*
 * Holds one member card: the member's names in three languages, the member number, a photo, main
 * and binding flags, owner details and a list of CardSummary entries. The photo string is either a
 * web address or Base64 image data. isPhotoUrl tells the two forms apart, and getPhotoBytes
 * decodes the Base64 form and keeps the bytes in photoData. MembershipSummaryConverter lets
 * greenDAO store the summary list as a single JSON string column.
 */
package mo.gov.iam.iamfriends.domain;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CardInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized cards readable after compatible changes to
     * the class.
     */
    public static final long serialVersionUID = -5489210907477574647L;
    public Long localId;//Long
    public String memberKey;//String
    public String memberNameCn;//String
    public String memberNamePt;//String
    public String memberNameEn;//String
    /**
     * The member number identifies the card elsewhere: it is compared with the saved main card
     * number and sent in unbind requests.
     */
    public String memberNumber;//String
    public String photo;//String
    /**
     * Cache filled by getPhotoBytes. It is not set by either constructor. The Expose flags exclude
     * it from Gson only when Gson is configured to honour Expose.
     */
    @Expose(serialize = false, deserialize = false)
    public byte[] photoData;
    /**
     * SwitchCardDialog.loadCards uses this flag to move the card to the top of the list.
     */
    public boolean main;//Boolean
    public String euid;//String
    public boolean binded;//Boolean
    public String ownerMobilePhoneCountryCode;//String
    public String ownerMobilePhoneNumber;//String
    public String ownerGender;//String
    public String ownerBirthday;//String
    public String identityCardNumber;//String
    public String needUpdatePersonalInfo;//String
    public String needUpdateInfoPt;//String
    public String memberCardStyleID;//String
    public String needUpdateInfoEn;//String
    public String identityCardType;//String
    public String needUpdateInfoCn;//String
    /**
     * Persisted through MembershipSummaryConverter as JSON text.
     */
    public List<CardSummary> membershipSummary;//List<CardSummary>

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }

    public void setMemberCardStyleID(String memberCardStyleID) {
        this.memberCardStyleID = memberCardStyleID;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public void setMemberNameCn(String memberNameCn) {
        this.memberNameCn = memberNameCn;
    }

    public void setMemberNameEn(String memberNameEn) {
        this.memberNameEn = memberNameEn;
    }

    public String getMemberKey() {
        return this.memberKey;
    }

    public String getMemberNameCn() {
        return this.memberNameCn;
    }

    public String getMemberNameEn() {
        return this.memberNameEn;
    }

    public String getMemberNamePt() {
        return this.memberNamePt;
    }

    public String getMemberNumber() {
        return this.memberNumber;
    }

    public void setNeedUpdatePersonalInfo(String needUpdatePersonalInfo) {
        this.needUpdatePersonalInfo = needUpdatePersonalInfo;
    }

    public void setOwnerBirthday(String ownerBirthday) {
        this.ownerBirthday = ownerBirthday;
    }

    public void setOwnerGender(String ownerGender) {
        this.ownerGender = ownerGender;
    }

    public void setOwnerMobilePhoneCountryCode(String ownerMobilePhoneCountryCode) {
        this.ownerMobilePhoneCountryCode = ownerMobilePhoneCountryCode;
    }

    public void setOwnerMobilePhoneNumber(String ownerMobilePhoneNumber) {
        this.ownerMobilePhoneNumber = ownerMobilePhoneNumber;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOwnerGender() {
        return this.ownerGender;
    }

    public String getOwnerMobilePhoneCountryCode() {
        return this.ownerMobilePhoneCountryCode;
    }

    public String getOwnerMobilePhoneNumber() {
        return this.ownerMobilePhoneNumber;
    }

    public String getPhoto() {
        return this.photo;
    }

    // Decodes the Base64 photo once and caches the result
    public byte[] getPhotoBytes() {
        // Decoding is attempted only while photoData is null and photo is non-empty. A decode
        // error is swallowed and photoData stays null, so the next call tries again and callers
        // must handle a null result. This does not check isPhotoUrl, so callers test that first,
        // as SwitchCardAdapter does.
        if (photoData == null && !TextUtils.isEmpty(photo)) {
            try {
                photoData = Base64.decode(photo, Base64.DEFAULT);
            } catch (Exception e) {
            }
        }
        return photoData;
    }

    public boolean isPhotoUrl() {
        if (TextUtils.isEmpty(photo)) {
            return false;
        }
        String xxx = photo.length() > 20 ? photo.substring(0, 20) : photo.toLowerCase();
        return xxx.startsWith("http://") || xxx.toLowerCase().startsWith("https://");
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public String getEuid() {
        return this.euid;
    }

    public void setIdentityCardType(String identityCardType) {
        this.identityCardType = identityCardType;
    }

    public String getIdentityCardType() {
        return this.identityCardType;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public boolean isMain() {
        return this.main;
    }

    public String getMemberCardStyleID() {
        return this.memberCardStyleID;
    }


    public void setMemberNamePt(String memberNamePt) {
        this.memberNamePt = memberNamePt;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public void setNeedUpdateInfoCn(String needUpdateInfoCn) {
        this.needUpdateInfoCn = needUpdateInfoCn;
    }

    public void setNeedUpdateInfoEn(String needUpdateInfoEn) {
        this.needUpdateInfoEn = needUpdateInfoEn;
    }

    public void setNeedUpdateInfoPt(String needUpdateInfoPt) {
        this.needUpdateInfoPt = needUpdateInfoPt;
    }

    public List<CardSummary> getMembershipSummary() {
        return this.membershipSummary;
    }

    public String getNeedUpdateInfoCn() {
        return this.needUpdateInfoCn;
    }

    public String getNeedUpdateInfoEn() {
        return this.needUpdateInfoEn;
    }

    public String getNeedUpdateInfoPt() {
        return this.needUpdateInfoPt;
    }

    public String getNeedUpdatePersonalInfo() {
        return this.needUpdatePersonalInfo;
    }

    public String getOwnerBirthday() {
        return this.ownerBirthday;
    }

    public boolean isBinded() {
        return this.binded;
    }

    public void setIdentityCardNumber(String identityCardNumber) {
        this.identityCardNumber = identityCardNumber;
    }

    public void setBinded(boolean binded) {
        this.binded = binded;
    }

    public void setMembershipSummary(List<CardSummary> membershipSummary) {
        this.membershipSummary = membershipSummary;
    }

    /**
     * Converts between the summary list and a JSON string column for greenDAO, with Gson and a
     * TypeToken giving the list's element type.
     */
    public static class MembershipSummaryConverter implements PropertyConverter<List<CardSummary>, String> {

        @Override
        public List<CardSummary> convertToEntityProperty(String databaseValue) {
            // An empty or null column gives an empty list, never null. A stored null list
            // therefore reads back as an empty list.
            if (TextUtils.isEmpty(databaseValue)) {
                return new ArrayList<>();
            }
            return new Gson().fromJson(databaseValue, new TypeToken<List<CardSummary>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<CardSummary> entityProperty) {
            // A null list is stored as a null column rather than as the text "null".
            if (entityProperty != null) {
                return new Gson().toJson(entityProperty);
            } else {
                return null;
            }
        }
    }

    /**
     * Sets every persisted field. photoData starts null and is filled later by getPhotoBytes.
     */
    public CardInfo(Long localId, String memberKey, String memberNameCn, String memberNamePt, String memberNameEn, String memberNumber, String photo, boolean main, String euid, boolean binded, String ownerMobilePhoneCountryCode, String ownerMobilePhoneNumber, String ownerGender, String ownerBirthday, String identityCardNumber, String needUpdatePersonalInfo, String needUpdateInfoPt, String memberCardStyleID, String needUpdateInfoEn, String identityCardType, String needUpdateInfoCn, List<CardSummary> membershipSummary) {
        this.localId = localId;
        this.memberKey = memberKey;
        this.memberNameCn = memberNameCn;
        this.memberNamePt = memberNamePt;
        this.memberNameEn = memberNameEn;
        this.memberNumber = memberNumber;
        this.photo = photo;
        this.main = main;
        this.euid = euid;
        this.binded = binded;
        this.ownerMobilePhoneCountryCode = ownerMobilePhoneCountryCode;
        this.ownerMobilePhoneNumber = ownerMobilePhoneNumber;
        this.ownerGender = ownerGender;
        this.ownerBirthday = ownerBirthday;
        this.identityCardNumber = identityCardNumber;
        this.needUpdatePersonalInfo = needUpdatePersonalInfo;
        this.needUpdateInfoPt = needUpdateInfoPt;
        this.memberCardStyleID = memberCardStyleID;
        this.needUpdateInfoEn = needUpdateInfoEn;
        this.identityCardType = identityCardType;
        this.needUpdateInfoCn = needUpdateInfoCn;
        this.membershipSummary = membershipSummary;
    }

    /**
     * Leaves every field at its default: null references, and false for main and binded.
     */
    public CardInfo() {
    }
}
