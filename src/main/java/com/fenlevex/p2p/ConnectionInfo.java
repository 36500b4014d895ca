/*
 * Plain holder for one connection's transport type, error codes, timing and local/remote
 * addresses. Its public fields can be set directly, and an instance is handed to
 * P2PClient.nativeYtSdkConnectionInfo. The two getters turn the numeric type and mode into display
 * labels, and toString dumps every field.
 */
package com.fenlevex.p2p;

import java.util.Arrays;

public class ConnectionInfo {
    public int P2PType ;  // 0 or 1 or 2
    public int P2PMode ; // 仅当P2PType=2时有意义
    /**
     * countOfErrCodeArray is stored separately from this array, and toString prints the whole
     * array whatever the count holds.
     */
    public int [] errCodeArray;
    public int countOfErrCodeArray;
    public long startTime ;
    public long endTime;
    public int localAddrType;
    public int remoteAddrType;
    public String localAddr;
    public String remoteAddr;
    public String localInternetAddr;
    public String remoteInternetAddr;

    /**
     * Only 0 and 1 have their own labels, so 2 and any other value, including negatives, come back
     * as "UDP".
     */
    public String getP2PType(){
        switch (P2PType) {
            case 0:return "LAN";
            case 1:return "TCP";
            default:return "UDP";
        }
    }
    // only meaningful when P2PType is 2
    public String getP2PMode(){
        // Returns an empty string unless the type is 2; then mode 0 gives "P2P" and any other mode
        // gives the relay label.
        if (P2PType != 2) {
            return "";
        }
        if (P2PMode == 0) {
            return "P2P";
        }

        return "UDP转发";
    }

    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "P2PType=" + P2PType +
                ", P2PMode=" + P2PMode +
                ", errCodeArray=" + Arrays.toString(errCodeArray) +
                ", countOfErrCodeArray=" + countOfErrCodeArray +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", localAddrType=" + localAddrType +
                ", remoteAddrType=" + remoteAddrType +
                ", localAddr='" + localAddr + '\'' +
                ", remoteAddr='" + remoteAddr + '\'' +
                ", localInternetAddr='" + localInternetAddr + '\'' +
                ", remoteInternetAddr='" + remoteInternetAddr + '\'' +
                '}';
    }
}
