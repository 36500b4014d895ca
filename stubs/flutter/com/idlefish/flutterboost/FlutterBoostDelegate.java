// Stand-in for part of FlutterBoost, which no registry serves here.
package com.idlefish.flutterboost;

/** The app's routes: pages asked for by the Dart side (native) and by FlutterBoost.open (Flutter). */
public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
