/*
 * Payment channel constants CEP and MPAY, in that declaration order.
 */
package mo.gov.iam.payment.model;

public enum PayChannel {
    CEP, MPAY
}
