/*
 * Holds one chunk of stream data, its byte count, and whether it is video.
 */
package com.quanenix.p2p;

public class StreamDataInfo {
    public int length;
    public byte[] data;
    public boolean isVideo;

    StreamDataInfo(byte[] data, int length, boolean isVideo) {
        this.length = length;
        this.data = data;
        this.isVideo = isVideo;
    }
}
