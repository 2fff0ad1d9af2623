/*
 * Mutable boolean box, so several holders of one reference share and flip one flag.
 */
package app.event.data;

public class BooleanHolder {

    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
