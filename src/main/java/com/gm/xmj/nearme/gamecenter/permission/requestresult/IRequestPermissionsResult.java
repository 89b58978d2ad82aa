/*
 * Declares one callback that takes an activity with a request's permission names and grant codes,
 * and returns a boolean.
 */
package com.gm.xmj.nearme.gamecenter.permission.requestresult;

import android.app.Activity;

public interface IRequestPermissionsResult {
    /**
     * 处理权限请求结果
     *
     * @return 全部授权时为true
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
