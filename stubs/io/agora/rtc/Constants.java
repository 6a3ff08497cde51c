/*
 * Stand-in for the video SDK io.agora.rtc, which no registry serves (a renderer, camera and media
 * service): the constants that VideoActivity uses.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
}
