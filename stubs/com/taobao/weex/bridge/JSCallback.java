package com.taobao.weex.bridge;

/**
 * Stand-in for the uni-app/Weex host's callback to a page's JavaScript (not on any registry).
 * The host hands one in with each call: invoke delivers once, invokeAndKeepAlive keeps the
 * callback for further deliveries.
 */
public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
