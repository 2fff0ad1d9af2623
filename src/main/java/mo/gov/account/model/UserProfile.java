/*
 * An individual user's profile, which extends the base fields with login, identity, department,
 * status-flag and contact data. Only mobile has a getter; every other field is read directly.
 */
package mo.gov.account.model;

public class UserProfile extends BaseProfile {

    public static final long serialVersionUID = 4017104300443174124L;
    public String uid;
    public String loginName;
    public String userType;
    /**
     * The status flags start out explicitly false and stay false until set.
     */
    public boolean isActive = false;
    public boolean isSuperuser = false;
    public boolean isStaff = false;
    public String firstName;
    public String mobile;
    public String agreeTime;
    public String sepbox;
    public String identityIssuePlace;
    public String departmentCode;
    public String departmentAlias;
    public String gender;
    public boolean verified = false;
    public boolean isEsignBind = false;
    public String birthday;
    public String preferredLanguage;
    public String otpChannel;

    public String getMobile() {
        return mobile;
    }
}
