// Stand-in for a listener of com.lannoro.recorder (a proprietary audio recorder library served by
// no registry): recording state changes and errors.
package com.lannoro.recorder.listener;

import com.lannoro.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
