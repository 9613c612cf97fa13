/*
 * Watches wired-headset plug broadcasts and Bluetooth connection-state broadcasts and calls the
 * consumer's onHeadsetUnplugged when audio leaves a headset. For wired headsets it keeps the last
 * known plug state and reports an unplug only after a plug was seen, so a first or repeated unplug
 * is logged without a callback. For Bluetooth no state is kept and every disconnect is reported.
 */
package sdk.contentdirect.common.broadcastreceivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

public class HeadsetStateReceiver extends BroadcastReceiver {
    /**
     * Three states: null is unknown, true is plugged in and false is unplugged; it starts unknown.
     */
    private Boolean plugged = null;
    private IHeadsetStateConsumer consumer;

    /**
     * With this constructor the consumer stays null, so events are only logged.
     */
    public HeadsetStateReceiver() {
    }

    public HeadsetStateReceiver(IHeadsetStateConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra reads as -1, which falls to the default case and resets the
            // state to unknown.
            int state = intent.getIntExtra("state", -1);

            switch (state) {
                case 0:
                    SdkLog.getLogger().log(Level.INFO, "Headset is unplugged");
                    // Reports only a change from plugged to unplugged; an unplug while the state
                    // is unknown or already false does not call the consumer.
                    if (plugged != null && plugged) {
                        plugged = false;
                        if (consumer != null)
                            consumer.onHeadsetUnplugged();
                    }
                    break;
                case 1:
                    SdkLog.getLogger().log(Level.INFO, "Headset is plugged");
                    plugged = true;
                    break;
                default:
                    SdkLog.getLogger().log(Level.INFO, "Headset state is unknown");
                    plugged = null;
            }
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing extra reads as Integer.MIN_VALUE, which matches no state and is logged as
            // an error.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);

            switch (state) {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    SdkLog.getLogger().log(Level.INFO, "Bluetooth headset is off");
                    // Unlike the wired case, this is not checked against any earlier state, so
                    // each disconnect broadcast calls the consumer.
                    if (consumer != null)
                        consumer.onHeadsetUnplugged();
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    SdkLog.getLogger().log(Level.INFO, "Bluetooth headset is turning on");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    SdkLog.getLogger().log(Level.INFO, "Bluetooth headset is on");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    SdkLog.getLogger().log(Level.INFO, "Bluetooth headset is turning off");
                    break;
                default:
                    SdkLog.getLogger().log(Level.INFO, "Bluetooth headset error");
            }
        }
    }

    public interface IHeadsetStateConsumer {
        public void onHeadsetUnplugged();
    }
}
