/*
 * Turns headset plug broadcasts and media button broadcasts into calls on the supplied callback.
 * When no callback was given, every broadcast is ignored.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evtetec.disneylife.utils.Log;

public class HeadsetIntentReceiver extends BroadcastReceiver {
    private String TAG = "HeadSet";
    private IHandleHeadsetEvents _callback;

    public HeadsetIntentReceiver(IHandleHeadsetEvents callback) {
        Log.d(TAG, "Created");
        _callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (_callback == null)
            return;

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing extra yields -1, which falls to the default branch, where it is only
            // logged.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    Log.d(TAG, "Headset unplugged");
                    _callback.onHeadsetUnplugged();
                    break;
                case 1:
                    Log.d(TAG, "Headset plugged");
                    _callback.onHeadsetPluggedIn();
                    break;
                default:
                    Log.d(TAG, "Error");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return;
            // Only key-down events pass, so a single press-and-release produces one onMediaButton
            // call.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            _callback.onMediaButton();
        }
    }
}
