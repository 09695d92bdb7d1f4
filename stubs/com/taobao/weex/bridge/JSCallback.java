/*
 * Stand-in for the Weex host (uni-app's runtime): a script callback handed to a module method;
 * invokeAndKeepAlive sends one result and keeps the callback open for more.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
