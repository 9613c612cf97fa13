/*
 * Supplies a device id that stays the same across launches and keeps the backend's device
 * registration in step with sign-in. The id is read from preferences, or else taken from the
 * advertising id, or else a random UUID, and a new id is persisted. Each call, while the user is
 * signed in and the preference flag is unset, also registers the device. A successful registration
 * sets the flag and then reports the account's device count to analytics. clearIsDeviceRegistered
 * resets the flag, so the next call made while signed in registers again.
 */
package com.evtetec.disneylife.managers.authentication;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.account.DevicesResponseModel;
import com.evtetec.horizonhttp.datamodel.account.RegisterDeviceResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.UUID;

public class UserDeviceId {

    private static final String TAG = UserDeviceId.class.getSimpleName();

    private String _deviceId;
    private HorizonAppBase _horizonApp = HorizonAppBase.getInstance();
    private HorizonPreferences _prefs = _horizonApp.getPreferences();

    public void clearIsDeviceRegistered() {
        _prefs.setIsDeviceRegistered(false);
    }

    public String getDeviceId() {
        // The id is cached in the field after the first call. An empty string from preferences is
        // treated like no id and replaced.
        if (_deviceId == null) {
            loadDeviceIdFromPrefs();

            if (StringUtils.isEmpty(_deviceId)) {
                _deviceId = _horizonApp.getAdvertisingId();

                if (_deviceId == null) {
                    _deviceId = UUID.randomUUID().toString();
                }

                storeDeviceIdToPrefs();
            }
        }

        //To make sure device is still registered, guest has to be signed in AND need to see if any prefs has been set
        if(_horizonApp.getAuthManager().isSignedIn() && !getIsRegisteredDeviceToPrefs()) {
            // Registration is asynchronous and the flag is set only in its success callback. Until
            // a response arrives, every call made while signed in sends another registration
            // request.
            registerDevice();
        }

        return _deviceId;
    }

    /**
     * A failure only logs and leaves the flag false, so the next getDeviceId call while signed in
     * tries again.
     */
    private void registerDevice() {

        final Response.Listener<RegisterDeviceResponseModel> registerResponseListener = new Response.Listener<RegisterDeviceResponseModel>() {

            @Override
            public void onResponse(RegisterDeviceResponseModel resp) {
                Log.d(TAG, "Device Registered: " + _deviceId);
                setIsRegisteredDeviceToPrefs();
                // The device count is fetched only after a successful registration.
                getNumberOfRegisteredDevices();
            }
        };

        final Response.Listener<HorizonHttpError> registerErrorListener = new Response.Listener<HorizonHttpError>() {

            @Override
            public void onResponse(HorizonHttpError errorResp) {
                Log.d(TAG, "Device Not Registered: " + _deviceId);
            }
        };

        _horizonApp.getHttpClient().registerDevice(_deviceId, registerResponseListener, registerErrorListener);
    }

    private void getNumberOfRegisteredDevices() {
        Response.Listener<DevicesResponseModel> responseListener = new Response.Listener<DevicesResponseModel>() {
            @Override
            public void onResponse(DevicesResponseModel resp) {
                // A null response or null device list counts as zero devices.
                int totalRegisteredDevices = 0;
                if (resp != null && resp.getDevices() != null) {
                    totalRegisteredDevices = resp.getDevices().size();
                }
                _horizonApp.getAnalyticsManager().trackRegisterDevice(totalRegisteredDevices);
            }
        };

        // Errors are ignored, so no analytics event is sent for that registration.
        Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {

            @Override
            public void onResponse(HorizonHttpError errorResp) {
            }
        };
        _horizonApp.getHttpClient().getAllDevices(responseListener, errorListener);
    }

    private void loadDeviceIdFromPrefs() {
        _deviceId = _prefs.getDeviceId();
    }

    private void storeDeviceIdToPrefs() {
        _prefs.setDeviceId(_deviceId);
    }

    private boolean getIsRegisteredDeviceToPrefs() {
        return _prefs.getIsDeviceRegistered();
    }

    private void setIsRegisteredDeviceToPrefs() {
        _prefs.setIsDeviceRegistered(true);
    }

}
