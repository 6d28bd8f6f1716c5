/*
 * Declares a one-method contract that hands any object to an implementer's send.
 */
package io.weldaria.reactnative.plugin.common.sender;

public interface WeldariaSender {
    void send(Object data);
}
