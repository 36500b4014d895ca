// Stand-in for part of the Flutter engine, which no registry serves here.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One end of the wire between the engine's native side and the Dart side. A call sent on one end
 * reaches the handler set under the same channel name on the other end. Calls and replies are
 * always posted to the main looper, never delivered inside the caller's call.
 */
public class BinaryMessenger {
    private static final String TAG = "BinaryMessenger";

    private final String side;
    private final BinaryMessenger peer;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Makes a new wire and returns its native end; peer() is its Dart end. */
    public BinaryMessenger() {
        this.side = "native";
        this.peer = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger nativeEnd) {
        this.side = "dart";
        this.peer = nativeEnd;
    }

    /** The other end of this wire. */
    public BinaryMessenger peer() {
        return peer;
    }

    /** Drops every method-call handler set on this end. */
    public void clearHandlers() {
        handlers.clear();
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void send(String channel, MethodCall call, MethodChannel.Result result) {
        post(() -> {
            MethodChannel.MethodCallHandler handler = peer.handlers.get(channel);
            Log.i(TAG, side + " -> " + peer.side + " " + channel + ": " + call.method
                    + (handler == null ? " (no handler)" : ""));
            if (handler == null) {
                if (result != null) {
                    result.notImplemented();
                }
                return;
            }
            handler.onMethodCall(call, new Reply(result));
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Passes the handler's one reply back to the caller's Result, posted later. */
    private static class Reply implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean replied;

        Reply(MethodChannel.Result target) {
            this.target = target;
        }

        @Override
        public void success(Object value) {
            reply(() -> target.success(value));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply(() -> target.error(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            reply(() -> target.notImplemented());
        }

        private void reply(Runnable r) {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
            if (target != null) {
                post(r);
            }
        }
    }
}
