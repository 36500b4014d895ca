/*
 * One media frame's bytes plus channel, timing and format metadata. Video and audio fields sit
 * side by side, so a single class serves both, and it is what StreamCallback.onCallback receives.
 */
package com.fenlevex.p2p;

public class FrameData {

    public int channel;
    public int type;

    public byte[] data;
    public int dataLen;
    public long pts;

    public int frameTag;
    public int index;
    public int key;
    public int fmt;

    public int video_w;
    public int video_h;
    public int video_bitRate;
    public int video_frameRate;

    public int audio_samples;
    public int audio_channels;
    public int audio_bitPerSample;
}
