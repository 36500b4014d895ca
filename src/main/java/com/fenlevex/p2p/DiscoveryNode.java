/*
 * Mutable record of one discovered device's network identity, state and version, the element type
 * of the array passed to P2PClient.nativeYtSdkDiscovery.
 */
package com.fenlevex.p2p;

public class DiscoveryNode {
    public String dns;
    public String ip;
    public String mac;
    public String mask;
    public String name;
    public String uid;
    public int state;
    
    public int port;
    public int version;
    public int type;
}
