package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the uni-app/Weex host's page instance (not on any registry): it holds the
 * context, the page's activity, that the host hands to each module.
 */
public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
