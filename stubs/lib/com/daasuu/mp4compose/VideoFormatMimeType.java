// Stand-in for com.daasuu.mp4compose.VideoFormatMimeType (Mp4Composer-android, served only by
// JitPack): the video codec of the output.
package com.daasuu.mp4compose;

/**
 * The library also has HEVC.
 */
public enum VideoFormatMimeType {
    /** H.264, "video/avc" */
    AVC
}
