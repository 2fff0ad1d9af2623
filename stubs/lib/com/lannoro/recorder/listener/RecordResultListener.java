// Stand-in for a listener of com.lannoro.recorder (a proprietary audio recorder library served by
// no registry): the finished recording.
package com.lannoro.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    /** The recorded file; it does not exist when writing it failed. */
    void onResult(File result);
}
