// Stand-in for part of FlutterBoost, which no registry serves here.
package com.idlefish.flutterboost;

import java.util.Map;

public interface EventListener {
    void onEvent(String key, Map<String, Object> args);
}
