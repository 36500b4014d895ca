// Stand-in for part of FlutterBoost, which no registry serves here.
package com.idlefish.flutterboost;

import java.util.UUID;

public class FlutterBoostUtils {
    /** A new unique id on every call. */
    public static String createUniqueId(String url) {
        return UUID.randomUUID().toString() + "_" + url;
    }
}
