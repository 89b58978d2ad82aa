/*
 * Single-method callback that the loading dialog's restart control invokes.
 */
package com.gm.xmj.nearme.gamecenter;

/**
 * Cp加载loading后，无响应回掉
 */
public interface DoRestart {
    void doRes();
}
