// Stand-in for the Flutter embedding's BinaryMessenger (the engine is not served): instead of carrying
// encoded messages to Dart it keeps the channels' handlers, and the Dart side's calls are made through it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** Dart side: invokes [method] on [channel]; the answer reaches [result]. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart side: starts listening on an event channel; its events reach [sink]. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
