/*
 * Stand-in for the video SDK io.agora.rtc, which no registry serves. The real one is a renderer,
 * camera and media service; this plain stand-in sends and shows no video: its renderer views are
 * empty surfaces, and joining a channel reports success to the handler at once.
 */
package io.agora.rtc;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static RtcEngine sEngine;
    private final IRtcEngineEventHandler mHandler;
    private int mNextUid = 1;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sEngine == null) sEngine = new RtcEngine(handler);
        return sEngine;
    }

    public static synchronized void destroy() {
        sEngine = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        int uid = optionalUid != 0 ? optionalUid : mNextUid++;
        Log.d(TAG, "joinChannel:" + channelName + " uid:" + uid);
        mHandler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        Log.d(TAG, "leaveChannel");
        return 0;
    }
}
