/*
 * Receives SDK results back in the game as Android Message objects.
 */
package com.gm88.gmcore;

import android.os.Message;

/**
 * 游戏设置的回调，msg.what 为结果码，msg.obj 为内容
 */
public interface GmListener {
    void onCallBack(Message msg);
}
