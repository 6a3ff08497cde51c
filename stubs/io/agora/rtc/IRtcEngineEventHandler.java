/*
 * Stand-in for the video SDK io.agora.rtc, which no registry serves: the engine's callbacks that
 * VideoActivity overrides.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }
}
