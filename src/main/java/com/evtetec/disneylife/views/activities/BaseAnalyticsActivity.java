/*
 * Logs each activity's creation under its subclass's getActivityName, after BaseActivity's own
 * setup runs.
 */
package com.evtetec.disneylife.views.activities;

import android.os.Bundle;

import com.evtetec.disneylife.utils.Log;

public abstract class BaseAnalyticsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(getActivityName(), "onCreate()");
	}
	
	public abstract String getActivityName();
}
