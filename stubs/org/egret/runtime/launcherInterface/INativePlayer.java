/*
 * Stand-in for the HTML5 engine's player interface (see EgretNativeAndroid).
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
