/*
 * Requests Android runtime permissions through one shared, lazily created instance, checking each
 * permission first and asking the system only for those still missing.
 */
package com.gm.xmj.nearme.gamecenter.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissions implements IRequestPermissions {
    private static RequestPermissions requestPermissions;

    /**
     * The instance is built on the first call and reused after that.
     */
    public static RequestPermissions getInstance() {
        if (requestPermissions == null) {
            requestPermissions = new RequestPermissions();
        }
        return requestPermissions;
    }

    /**
     * Asks only for the permissions not granted yet, with the given request code.
     */
    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int resultCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, no system prompt appears and true is returned. Otherwise the
        // answer arrives later through the activity's permission-result callback with resultCode,
        // so false means "asked", not "refused".
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), resultCode);
        return false;
    }
}
