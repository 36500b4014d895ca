/*
 * Single-method listener registered through nativeYtSdkStreamCallback, receiving media as
 * FrameData objects.
 */
package com.fenlevex.p2p;

public interface StreamCallback {
    public abstract void onCallback(FrameData frameData);
}
