/*
 * Pairs an EventCode with an optional untyped payload; getCode and getType return the same field,
 * and data stays null under the one-argument constructor.
 */
package app.event.data;

import mo.gov.iam.component.event.EventCode;

public class EventMessage {

    public EventCode code;

    public Object data;

    public EventMessage(EventCode code) {
        this.code = code;
    }

    public EventCode getCode() {
        return code;
    }

    public EventCode getType() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public EventMessage(EventCode code, Object data) {
        this.code = code;
        this.data = data;
    }
}
