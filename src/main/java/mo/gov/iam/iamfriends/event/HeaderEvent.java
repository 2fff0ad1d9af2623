/*
 * Carries one of five header actions over the event bus, with an optional payload that only the
 * two-argument constructor sets; otherwise data stays null.
 */
package mo.gov.iam.iamfriends.event;

public class HeaderEvent {
    public enum Event {
        SHOW_BIND_VIEW,
        SHOW_CARD_LIST,
        SWITCH_CARD,
        DELETE_CARD,
        REFRESH_CARD
    }

    public Event event;

    public Object data;

    public HeaderEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public HeaderEvent(Event event, Object object) {
        this.event = event;
        this.data = object;
    }
}
