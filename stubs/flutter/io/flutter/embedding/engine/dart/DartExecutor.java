// Stand-in for part of the Flutter engine, which no registry serves here.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** Holds the engine's wire to the Dart side. */
public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    /** The native end of the wire. */
    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
