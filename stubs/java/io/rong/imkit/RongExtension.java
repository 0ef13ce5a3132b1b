// Stand-in for the RongCloud IM SDK: the chat input bar; here only a parameter type.
package io.rong.imkit;

public class RongExtension {
}
