// Stand-in for UMeng UMVideo: a video link to share (nothing is shared).
package com.umeng.socialize.media;

public class UMVideo {
    public UMVideo(String url) {
    }

    public void setThumb(String thumb) {
    }
}
