/*
 * Host string and port pair, the type of the dpsUrl parameter of both P2PClient create methods.
 */
package com.fenlevex.p2p;

public class Url {
    public String url;
    public int port;
}
