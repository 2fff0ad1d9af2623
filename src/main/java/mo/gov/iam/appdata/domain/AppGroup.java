package mo.gov.iam.appdata.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import mo.gov.iam.application.CustomApplication;

/**
 * The type App group.
 */
public class AppGroup implements Serializable {
    /**
     * Fixed so that serialized groups stay readable while the fields stay compatible; change it
     * only when the serialized form is meant to break.
     */
    public static final long serialVersionUID = 6591775763886306003L;

    /**
     * The Local id.
     */
    public Long localId;

    /**
     * The Id.
     */
    public String id;

    /**
     * The Order.
     */
    public int order;

    /**
     * The Display name tc.
     */
    public String displayNameTc;
    /**
     * The Display name sc.
     */
    public String displayNameSc;
    /**
     * The Display name pt.
     */
    public String displayNamePt;
    /**
     * The Display name en.
     */
    public String displayNameEn;

    /**
     * The Employee.
     */
    public boolean employee;

    /**
     * Cache for getDisplayName; it is filled on first call and never reset by the setters or by a
     * language change.
     */
    public String currentDisplayName;

    /**
     * The Items.
     */
    public ArrayList<AppVersion> items;

    /**
     * Instantiates a new App group.
     */
    public AppGroup() {
        super();
    }

    /**
     * Instantiates a new App group.
     *
     * @param localId       the local id
     * @param id            the id
     * @param order         the order
     * @param displayNameTc the display name tc
     * @param displayNameSc the display name sc
     * @param displayNamePt the display name pt
     * @param displayNameEn the display name en
     * @param employee      the employee
     */
    public AppGroup(Long localId, String id, int order, String displayNameTc, String displayNameSc, String displayNamePt, String displayNameEn, boolean employee) {
        super();
        this.localId = localId;
        this.id = id;
        this.order = order;
        this.displayNameTc = displayNameTc;
        this.displayNameSc = displayNameSc;
        this.displayNamePt = displayNamePt;
        this.displayNameEn = displayNameEn;
        this.employee = employee;
    }

    /**
     * Gets display name en.
     *
     * @return the display name en
     */
    public String getDisplayNameEn() {
        return displayNameEn;
    }

    /**
     * Sets display name en.
     *
     * @param displayNameEn the display name en
     */
    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    /**
     * Gets display name pt.
     *
     * @return the display name pt
     */
    public String getDisplayNamePt() {
        return displayNamePt;
    }

    /**
     * Sets display name pt.
     *
     * @param displayNamePt the display name pt
     */
    public void setDisplayNamePt(String displayNamePt) {
        this.displayNamePt = displayNamePt;
    }

    /**
     * Gets display name sc.
     *
     * @return the display name sc
     */
    public String getDisplayNameSc() {
        return displayNameSc;
    }

    /**
     * Sets display name sc.
     *
     * @param displayNameSc the display name sc
     */
    public void setDisplayNameSc(String displayNameSc) {
        this.displayNameSc = displayNameSc;
    }

    /**
     * Gets display name tc.
     *
     * @return the display name tc
     */
    public String getDisplayNameTc() {
        return displayNameTc;
    }

    /**
     * Sets display name tc.
     *
     * @param displayNameTc the display name tc
     */
    public void setDisplayNameTc(String displayNameTc) {
        this.displayNameTc = displayNameTc;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Is employee boolean.
     *
     * @return the boolean
     */
    public boolean isEmployee() {
        return employee;
    }

    /**
     * Sets employee.
     *
     * @param isEmployee the is employee
     */
    public void setEmployee(boolean isEmployee) {
        this.employee = isEmployee;
    }

    /**
     * Update from boolean.
     *
     * @param remoteGroup the remote group
     * @return the boolean
     */
    public boolean updateFrom(AppGroup remoteGroup) {
        // Any difference in order, employee flag or one of the four names marks the group as
        // changed; id and items are not compared.
        if (order != remoteGroup.order
                || employee != remoteGroup.employee
                || !TextUtils.equals(displayNameTc, remoteGroup.displayNameTc)
                || !TextUtils.equals(displayNameSc, remoteGroup.displayNameSc)
                || !TextUtils.equals(displayNamePt, remoteGroup.displayNamePt)
                || !TextUtils.equals(displayNameEn, remoteGroup.displayNameEn)) {
            // Takes the remote object's local id so that a later save overwrites the existing row;
            // the changed fields themselves are not copied here.
            localId = remoteGroup.getLocalId();
            return true;
        }
        return false;
    }

    /**
     * Gets items.
     *
     * @return the items
     */
    public ArrayList<AppVersion> getItems() {
        return items;
    }

    /**
     * Gets local id.
     *
     * @return the local id
     */
    public Long getLocalId() {
        return localId;
    }

    /**
     * Gets order.
     *
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets order.
     *
     * @param order the order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Sets local id.
     *
     * @param localId the local id
     */
    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getDisplayName() {
        // Recomputed only while the cache is null or empty, so a language switch after the first
        // call keeps the old name unless the cache is cleared.
        if (TextUtils.isEmpty(currentDisplayName)) {
            currentDisplayName = displayNameTc;
            // Traditional Chinese is the default; any language not listed below, including
            // traditional Chinese itself, keeps displayNameTc.
            switch (CustomApplication.getCurrentLanguage()) {
                case ZH_CN:
                    currentDisplayName = displayNameSc;
                    break;
                case PT:
                    currentDisplayName = displayNamePt;
                    break;
                case EN:
                    currentDisplayName = displayNameEn;
                    break;
            }
        }
        return currentDisplayName;
    }
}
