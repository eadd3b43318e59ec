// Stand-in for the Flutter embedding: the engine's set of attached plugins.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plugin to the engine; a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);
}
