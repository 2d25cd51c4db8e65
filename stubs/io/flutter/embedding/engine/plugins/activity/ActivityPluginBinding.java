// Stand-in for the Flutter engine's ActivityPluginBinding (the host, not here): only the permission listener hook.
package io.flutter.embedding.engine.plugins.activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
