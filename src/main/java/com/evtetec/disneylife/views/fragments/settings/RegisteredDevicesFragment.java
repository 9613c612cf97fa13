/*
 * Lists the account's registered devices, fetched over HTTP when the view is created, as a count
 * line followed by one row per device. It also offers a button that deletes all of them. A
 * successful delete clears the rows and fetches the list again, so the screen shows what the
 * server still holds. Every HTTP callback returns early when the fragment's UI is no longer
 * active. Each error path shows a generic network-error dialog and hides the progress indicator.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.RegisteredDeviceItem;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.account.DeleteAllDevicesResponseModel;
import com.evtetec.horizonhttp.datamodel.account.DevicesResponseModel;
import com.evtetec.horizonhttp.datamodel.items.DeviceModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

import roboguice.inject.InjectView;

public class RegisteredDevicesFragment extends BaseAnalyticsFragment {

    private static final String TAG = RegisteredDevicesFragment.class.getSimpleName();

    @InjectView(R.id.remove_all_devices) private Button _removeAllButton;
    @InjectView(R.id.device_count) private TextView _deviceCount;
    @InjectView(R.id.device_list) private LinearLayout _deviceList;

    /**
     * App-wide singleton, used here for the HTTP client and the analytics manager.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    public String getFragmentName() { return TAG; }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.REGISTERED_DEVICES;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.REGISTERED_DEVICES;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.Settings;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.frag_registered_devices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wire up the removeAllDevices button.
        this._removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeRegisteredDevices();
            }
        });

        // The fetch is tied to view creation, not onResume, so the list loads once for each view
        // the fragment creates.
        getRegisteredDevices();
    }

    @Override
    protected String getHeaderName() {
        return MessageHelper.getLocalizedString("device_management");
    }

    /**
     * Shows the progress indicator before the request. Both callbacks hide it, unless the
     * fragment's UI became inactive before the response arrived.
     */
    private void getRegisteredDevices() {
        showProgressIndicator();

        horizonApp.getHttpClient().getAllDevices(new Response.Listener<DevicesResponseModel>() {
            @Override
            public void onResponse(DevicesResponseModel result) {
                // The response can arrive after the user has left this screen; touching views or
                // the activity is skipped in that case.
                if(!isFragmentUIActive()) {
                    return;
                }

                displayRegisteredDevices(result.getDevices());
                hideProgressIndicator();
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                if(!isFragmentUIActive()) {
                    return;
                }

                // The dialog is shown through getContext cast to MainActivity, so this fragment
                // must be attached to a MainActivity when an error arrives.
                String title = MessageHelper.getLocalizedString(getString(R.string.genericError));
                String message = MessageHelper.getLocalizedString(getString(R.string.dialogNetworkErrorUnexpected));
                ((MainActivity)getContext()).showDialog(title, message, android.R.drawable.ic_dialog_alert);

                hideProgressIndicator();
            }
        });
    }

    /**
     * Appends rows to whatever the container already holds and never clears it, so a caller that
     * reloads must remove the old rows first, as the delete path does. The count line joins
     * prefix, count and postfix with single spaces. For three devices it reads the prefix, a
     * space, 3, a space and the postfix. An empty list gives a count of 0 and adds no rows.
     */
    private void displayRegisteredDevices(List<DeviceModel> deviceList) {

        this._deviceCount.setText(MessageHelper.getLocalizedString(getString(R.string.registeredDeviceCountPrefix))
                                + " "
                                + deviceList.size()
                                + " "
                                + MessageHelper.getLocalizedString(getString(R.string.registeredDeviceCountPostfix)));

        for (DeviceModel device : deviceList) {
            // Create the item and add it to the list.
            this._deviceList.addView(new RegisteredDeviceItem(getContext(), device.getDeviceName(), device.getDateAdded(), device.getType()));
        }
    }

    /**
     * On success the indicator stays up: the follow-up fetch shows it again and hides it once the
     * refreshed list arrives.
     */
    private void removeRegisteredDevices() {

        //Show progress indicator while the asynchronous request is processed
        showProgressIndicator();

        // Log the analytics event.
        horizonApp.getAnalyticsManager().trackDeviceSettingsRemoveAll();

        // Deletes every registered device in one request rather than one device at a time.
        horizonApp.getHttpClient().deleteAllDevices(new Response.Listener<DeleteAllDevicesResponseModel>() {
            @Override
            public void onResponse(DeleteAllDevicesResponseModel result) {
                if(!isFragmentUIActive()) {
                    return;
                }
                // Clear the registered list.
                _deviceList.removeAllViews();
                // Fetching again after the delete lets the count and rows show the server's actual
                // state instead of assuming an empty list.
                getRegisteredDevices();
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                if(!isFragmentUIActive()) {
                    return;
                }
                String title = MessageHelper.getLocalizedString("generic_error");
                String message = MessageHelper.getLocalizedString("dialog_network_error_unexpected");
                ((MainActivity)getContext()).showDialog(title, message, android.R.drawable.ic_dialog_alert);
                // On failure the existing rows are left untouched, since they were not cleared
                // before the request.
                hideProgressIndicator();
            }
        });
    }
}
