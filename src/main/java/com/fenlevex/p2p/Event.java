/*
 * Numeric event id plus string payload, the object the caller supplies to
 * P2PClient.nativeYtSdkGetEvent.
 */
package com.fenlevex.p2p;

public class Event {
    public int id;
    public String data;
}
