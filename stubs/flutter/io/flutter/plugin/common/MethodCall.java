// Stand-in for part of the Flutter engine, which no registry serves here.
package io.flutter.plugin.common;

/** A method name and its arguments, sent over a MethodChannel. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
