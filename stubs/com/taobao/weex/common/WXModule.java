/*
 * Stand-in for the Weex host (uni-app's runtime): the base of a script module; the host sets
 * mWXSDKInstance before it calls the module's methods.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
