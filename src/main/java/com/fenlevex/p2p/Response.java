/*
 * Mutable holder the caller passes to nativeYtSdkSendCommand for the command's string reply.
 */
package com.fenlevex.p2p;

public class Response {
    public String resp;
}
