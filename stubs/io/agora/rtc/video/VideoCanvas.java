/*
 * Stand-in for the video SDK io.agora.rtc, which no registry serves: binds a renderer view to a
 * user; the stand-in renders nothing into it.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
