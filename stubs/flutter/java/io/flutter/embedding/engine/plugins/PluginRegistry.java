// Stand-in for the Flutter embedding's engine plugin registry (what the generated registrant adds to).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
