// Stand-in for Flutter's BinaryMessenger (the host engine is not part of this project). It plays the Dart side:
// send delivers a call to the handler set on that channel name and hands back what the handler answered, and
// every method native invokes on Dart is kept, in order, with its arguments.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<MethodCall> invokedOnDart = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invokeOnDart(MethodCall call) {
        invokedOnDart.add(call);
    }

    /** Sends a call from Dart to the handler on channel; returns what the handler answered, or null. */
    public Object send(String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result -> reply[0] = result);
        return reply[0];
    }

    /** Every method native has invoked on Dart so far, in order. */
    public List<MethodCall> getInvokedOnDart() {
        return invokedOnDart;
    }
}
