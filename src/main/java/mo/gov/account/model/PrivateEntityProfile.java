/*
 * A private entity's profile, which adds a contact phone and an untyped entities list to the base
 * fields.
 */
package mo.gov.account.model;

import java.util.List;

/*pojo of private entity*/
public class PrivateEntityProfile extends BaseProfile {
    public String contactPhone;
    public List<Object> entities;

    public String getContactPhone() {
        return contactPhone;
    }
}
