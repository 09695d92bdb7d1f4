/*
 * Stand-in for the Weex host (uni-app's runtime): the page instance a module belongs to, with
 * only the Context that the module reads.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
