// Stand-in for a listener of com.lannoro.recorder (a proprietary audio recorder library served by
// no registry): the recording clock.
package com.lannoro.recorder.listener;

public interface RecordTimeListener {
    /** Called every second while recording with the seconds left before the maximum duration. */
    void onTimeout(int timeout);
}
