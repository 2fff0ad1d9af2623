/*
 * An abstract serializable base that holds the identity and contact fields shared by the user,
 * private-entity and public-entity profiles. getEuid and getEuidValue both return the same euid
 * field.
 */
package mo.gov.account.model;

import java.io.Serializable;

public abstract class BaseProfile implements Serializable {

    public String username;
    public String email;
    public String euid;
    public String nameCn;
    public String namePt;
    public String identityNo;
    public String identityType;
    public boolean employee;

    public String getEmail() {
        return email;
    }

    public String getEuid() {
        return euid;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNamePt() {
        return namePt;
    }

    public String getEuidValue() {
        return euid;
    }

    public boolean isEmployee() {
        return employee;
    }

    /**
     * employee is the only base field with a setter; every other field is set directly.
     */
    public void setEmployee(boolean employee) {
        this.employee = employee;
    }
}
