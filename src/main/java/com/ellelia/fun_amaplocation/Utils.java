/*
 * Returns the app's icon resource id from the context's application info.
 */
package com.ellelia.fun_amaplocation;

import android.content.Context;

public class Utils {

    /**
     * 获取App图标的资源id
     */
    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
