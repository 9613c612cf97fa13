/*
 * Builds one row of a registered-devices list entirely in its constructor. It inflates the row
 * layout into itself and fills a name label, a reformatted "added" date and an icon picked from
 * the device type. Nothing changes the row after it is built.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisteredDeviceItem extends LinearLayout {
    private TextView deviceName;
    private TextView dateAdded;
    private ImageView icon;


    public RegisteredDeviceItem(Context context, String name, String addedDate, String deviceType) {
        super(context, null);
        LayoutInflater mInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.frag_registered_devices_item, this, true);

        deviceName = findViewById(R.id.device_name);
        dateAdded = findViewById(R.id.device_add_date);
        icon = findViewById(R.id.device_type);

        // A year-month-day string is redisplayed as day without a leading zero, abbreviated month
        // and four-digit year, so zero-padded "05" becomes "5". If parsing fails, only a debug log
        // is written and the raw string is shown unchanged after the "added" label.
        try {
            //convert string date to Date
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(addedDate);

            //Converting the Date back to a display String
            addedDate = new SimpleDateFormat("d MMM yyyy").format(date);
        } catch (ParseException e) {
            Log.d("Date parsing exception", e.toString());
        }

        deviceName.setText(name);
        dateAdded.setText(context.getString(R.string.added) + " " + addedDate);

        // A switch on a null String throws NullPointerException, so null is handled first and gets
        // the phone icon.
        if (deviceType == null) {
            icon.setImageResource(R.drawable.icon_phone);
            return;
        }

        // Only the exact lowercase value "tablet" selects the tablet icon; any other value,
        // including other casings, falls back to the phone icon.
        switch (deviceType) {
            case "tablet":
                icon.setImageResource(R.drawable.icon_tablet);
                break;
            default:
                icon.setImageResource(R.drawable.icon_phone);
                break;
        }
    }

}
