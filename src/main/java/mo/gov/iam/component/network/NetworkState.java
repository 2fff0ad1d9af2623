/*
 * Three connection states, WIFI, GPRS and NONE, with no extra data.
 */
package mo.gov.iam.component.network;

public enum NetworkState {

    WIFI,
    GPRS,
    NONE,
    ;

    NetworkState() {
    }
}
