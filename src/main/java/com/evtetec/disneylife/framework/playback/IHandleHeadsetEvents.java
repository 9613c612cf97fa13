/*
 * Callbacks that HeadsetIntentReceiver invokes for media button presses and headset plug changes.
 */
package com.evtetec.disneylife.framework.playback;

public interface IHandleHeadsetEvents {
    public void onMediaButton();
    public void onHeadsetUnplugged();
    public void onHeadsetPluggedIn();

}
