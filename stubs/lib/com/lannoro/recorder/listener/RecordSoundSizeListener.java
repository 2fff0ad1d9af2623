// Stand-in for a listener of com.lannoro.recorder (a proprietary audio recorder library served by
// no registry): the sound level while recording.
package com.lannoro.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}
