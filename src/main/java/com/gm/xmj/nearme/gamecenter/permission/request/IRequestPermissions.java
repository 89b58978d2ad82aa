/*
 * Declares the step that asks the user for runtime permissions and reports whether all of them
 * were already granted.
 */
package com.gm.xmj.nearme.gamecenter.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /**
     * 请求权限
     *
     * @return 全部已授权时为true
     */
    boolean requestPermissions(Activity activity, String[] permissions, int resultCode);
}
