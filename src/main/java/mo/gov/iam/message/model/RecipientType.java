/*
 * Lists three recipient kinds, EUID, MOBILE and DEVICE, as plain constants.
 */
package mo.gov.iam.message.model;

public enum RecipientType {

    EUID, MOBILE, DEVICE
}
