// Stand-in for the RongCloud IM SDK: a chat input plugin; here only a parameter type.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
