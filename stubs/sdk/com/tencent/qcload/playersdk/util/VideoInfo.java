// Stand-in for the Tencent video player SDK (not served here): one video to play.
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
    public enum VideoType {
        MP4,
        HLS,
        FLV
    }

    public String url;
    public String description;
    public VideoType type;
}
