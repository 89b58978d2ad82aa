/*
 * Holds the request code used when asking for runtime permissions.
 */
package com.gm.xmj.nearme.gamecenter.permission;

/**
 * 权限请求码
 */
public class PermissionUtils {
    public static final int ResultCode1 = 100;
}
