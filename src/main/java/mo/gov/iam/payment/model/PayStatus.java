/*
 * Six payment states from INIT to NOTIFIED; ordinal values follow this declaration order.
 */
package mo.gov.iam.payment.model;

public enum PayStatus {
    INIT, STARTED, SUCCESS, FAILED, CANCELLED, NOTIFIED
}
