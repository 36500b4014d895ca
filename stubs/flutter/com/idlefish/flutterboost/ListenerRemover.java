// Stand-in for part of FlutterBoost, which no registry serves here.
package com.idlefish.flutterboost;

public interface ListenerRemover {
    void remove();
}
