/*
 * Lists app-wide event types, each carrying a fixed integer code read through value or getValue.
 * The codes do not follow declaration order: NETWORK_CHANGED uses 100 and TOKEN_INVALID uses 401.
 */
package mo.gov.iam.component.event;

public enum EventCode {
    NETWORK_CHANGED(100),

    LOGIN(1),

    LOGOUT(2),

    PHONE_REGISTER(3),

    PHONE_UNREGISTER(4),

    EMPLOYEE_CHANGED(5),

    APP_VERSION_CHANGED(6),

    TOKEN_INVALID(401),

    TOPIC_UPDATED(10),

    IAMFRIENDS_CARD_UPDATED(11),

    UPDATE_BOTTOM_RED_DOT(12),

    SYNC_PERSONAL_MESSAGE(20),

    REFRESH_PERSONAL_MESSAGE(21),

    REFRESH_TOPIC_MESSAGE(22),

    RESET_LOAD_FINISH(23),

    CHECK_BIND_CARD(24)
    ;

    public int value = 0;

    EventCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
