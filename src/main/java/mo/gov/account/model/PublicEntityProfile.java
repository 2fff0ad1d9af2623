/*
 * A public entity's profile, which adds contact and personal fields, the current G2E entity id and
 * an untyped entities list to the base fields.
 */
package mo.gov.account.model;

import java.util.List;

public class PublicEntityProfile extends BaseProfile {
    public String contactPhone;
    public String preferredLanguage;
    public String currentG2eEntityId;
    public String gender;
    public String birthday;
    public List<Object> entities;

    public String getContactPhone() {
        return contactPhone;
    }
}
