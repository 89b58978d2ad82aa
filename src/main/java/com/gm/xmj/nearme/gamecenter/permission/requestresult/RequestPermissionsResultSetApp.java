/*
 * Judges a finished permission request from its grant results alone, through one shared, lazily
 * created instance; the activity and permissions arguments are never read.
 */
package com.gm.xmj.nearme.gamecenter.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static RequestPermissionsResultSetApp requestPermissionsResult;

    public static RequestPermissionsResultSetApp getInstance() {
        if (requestPermissionsResult == null) {
            requestPermissionsResult = new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    /**
     * Empty results mean the request was interrupted, which counts as refused.
     */
    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // A single refusal fails the whole request: {GRANTED, DENIED} returns false here, while
        // {GRANTED, GRANTED} falls through to the length check and gives true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
