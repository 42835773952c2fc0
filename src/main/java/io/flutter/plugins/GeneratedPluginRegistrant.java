package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** The second app's plugin registration, as Flutter's tooling generates it. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.rd.device.RdServicePlugin());
    }
}
