/*
 * Decides when to ask the user to rate the app, using counters kept in a private SharedPreferences
 * file named after the package plus ".appirater". appLaunched must run first: it stores the
 * context and help navigator in static fields that every other method reads, counts the launch,
 * and may show the rate dialog. significantEvent adds to the event count. The dialogs record the
 * user's answer as rate clicked, don't show, or reminder time, which stops or delays later
 * prompts. Test mode shows the dialog on every launch.
 */
package com.evtetec.disneylife.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.interfaces.IHelpNavigator;
import com.evtetec.disneylife.managers.MessageHelper;

public class Appirater {
	/**
	 * Holds whichever dialog is currently on screen; both dialog builders overwrite it and the
	 * click handlers dismiss through it.
	 */
	static Dialog dialog;
	private static Context _context;
	private static IHelpNavigator _helpNav;

	private final static String PREF_EVENT_COUNT = "event_count";
	private final static String PREF_LAUNCH_COUNT = "launch_count";
	private final static String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private final static String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
	private final static String PREF_APP_VERSION_CODE = "versioncode";
	private final static String PREF_DONT_SHOW = "dontshow";
	private final static String PREF_RATE_CLICKED = "rateclicked";

	/**
	 * After this, every method that reads the context or help navigator fails until appLaunched
	 * runs again.
	 */
	public static void clearContext()
	{
		_context = null;
		_helpNav = null;
	}
	public static void appLaunched(Context context, IHelpNavigator helpNav)
	{
		_context = context;
		_helpNav = helpNav;

		try
		{
			boolean test_mode = _context.getResources().getBoolean(R.bool.appirator_test_mode);
			SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
			// Prompting goes on unless the user has rated or chosen not to be asked; test mode
			// ignores both flags.
			if (test_mode || !(prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false)))
			{
				Editor editor = prefs.edit();
				if (test_mode)
				{
					// In test mode the counters are left untouched and nothing is committed here.
					showRateDialog(editor);
				}
				else
				{
					boolean resetCount = false;
					long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
					long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
					long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
					long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
					// Update version in preferences
					try
					{
						int versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
						// A changed version code, or a first run read as 0, restarts the launch
						// and event counts; the first-launch and reminder dates are kept. If the
						// package lookup throws, the counts stay and no version is stored.
						if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != versionCode)
						{
							resetCount = true;
							launch_count = 0;
							event_count = 0;
						}
						editor.putInt(PREF_APP_VERSION_CODE, versionCode);
					}
					catch (Exception e)
					{
					}

					if (resetCount)
					{
						editor.putLong(PREF_EVENT_COUNT, 0);
					}
					// Increment the launch counter
					launch_count++;
					editor.putLong(PREF_LAUNCH_COUNT, launch_count);

					// Get date of first launch
					if (date_firstLaunch == 0)
					{
						date_firstLaunch = System.currentTimeMillis();
						editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
					}

					// Don't need to do any work if not enough launches have
					// happened
					if (launch_count >= _context.getResources().getInteger(R.integer.appirator_launches_until_prompt))
					{
						// The int product days*86,400 is then scaled by 1000L into long
						// milliseconds, so 3 days gives 259,200,000 ms.
						long daysInMillis = _context.getResources().getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L;
						if (System.currentTimeMillis() >= date_firstLaunch + daysInMillis
								|| event_count >= _context.getResources().getInteger(R.integer.appirator_events_until_prompt))
						{
							// Once Later was pressed, the wait is measured from that press using
							// the reminding interval instead.
							if (date_reminder_pressed == 0)
							{
								showRateDialog(editor);
							}
							else
							{
								long remindDaysMillis = _context.getResources().getInteger(R.integer.appirator_days_before_reminding) * 24 * 60
										* 60 * 1000L;
								if (System.currentTimeMillis() >= date_reminder_pressed + remindDaysMillis)
								{
									showRateDialog(editor);
								}
							}
						}
					}
					// commits the counter and date changes made above in one synchronous write.
					editor.commit();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Needs appLaunched to have set the context; passing a fresh editor makes the rate-clicked
	 * flag get saved.
	 */
	public void rateApp(){
		SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		Editor prefsEdit = prefs.edit();
		rateApp(prefsEdit);
	}
	/**
	 * Counts only while prompts are still wanted and never shows a dialog itself; the next
	 * appLaunched reads the new count. apply writes asynchronously.
	 */
	public void significantEvent()
	{
		boolean test_mode = _context.getResources().getBoolean(R.bool.appirator_test_mode);
		SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		if (test_mode || !(prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false)))
		{
			long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
			// Increment the event counter
			event_count++;
			Editor editor = prefs.edit();
			editor.putLong(PREF_EVENT_COUNT, event_count).apply();

		}

	}

	private static void rateApp(SharedPreferences.Editor editor)
	{
		// The store address comes from a string resource passed through MessageHelper
		// localization.
		_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MessageHelper.getLocalizedString(_context
				.getString(R.string.dlife_app_url)))));
		if (editor != null)
		{
			// Once set, appLaunched and significantEvent stop prompting and counting outside test
			// mode.
			editor.putBoolean(PREF_RATE_CLICKED, true);
			editor.commit();
		}
	}
	@SuppressLint("NewApi")
	private static void showRateDialog(final SharedPreferences.Editor editor)
	{
		// Back dismisses without recording anything, so the counting rules decide when the prompt
		// returns; setCancelable(false) below blocks outside touches.
		dialog = new Dialog(_context)
		{
			public void onBackPressed()
			{
				dialog.dismiss();
			}
		};
		// Disable default OS title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = LayoutInflater.from(_context);
		LinearLayout myView = (LinearLayout) li.inflate(R.layout.appirater, null);
		HorizonTextView title = (HorizonTextView) myView.findViewById(R.id.rateTitle);
		title.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateRateTitle)));

		HorizonTextView message = (HorizonTextView) myView.findViewById(R.id.message);
		message.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateRateMessage)));

		HorizonButtonView rate = (HorizonButtonView) myView.findViewById(R.id.rate);
		rate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rateApp(editor);
				dialog.dismiss();
			}
		});

		HorizonButtonView cancel = (HorizonButtonView) myView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Dismiss must come first: declineRateDialog replaces the shared dialog field, so
				// dismissing afterwards would close the new dialog instead.
				dialog.dismiss();
				declineRateDialog(editor);
			}
		});

		HorizonButtonView rateLater = (HorizonButtonView) myView.findViewById(R.id.rateLater);
		rateLater.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (editor != null)
				{
					// Stores the press time so appLaunched waits the reminding interval before
					// asking again.
					editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(myView);
		dialog.setCancelable(false);

		dialog.show();
	}

	@SuppressLint("NewApi")
	private static void declineRateDialog(final SharedPreferences.Editor editor)
	{
		dialog = new Dialog(_context)
		{
			// Back here returns to the rate dialog; dismiss runs before showRateDialog reassigns
			// the shared field.
			public void onBackPressed()
			{
				dialog.dismiss();
				showRateDialog(editor);
			}
		};
		// Disable default OS title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = LayoutInflater.from(_context);
		LinearLayout myView = (LinearLayout) li.inflate(R.layout.appirater, null);
		HorizonTextView title = (HorizonTextView) myView.findViewById(R.id.rateTitle);
		title.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateDeclineTitle)));

		HorizonTextView message = (HorizonTextView) myView.findViewById(R.id.message);
		message.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateDeclineMessage)));

		// reuse Rate button to open the help page
		HorizonButtonView rate = (HorizonButtonView) myView.findViewById(R.id.rate);
		rate.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateDeclineRate)));
		rate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Going to help records nothing, so prompts can still come back on later launches.
				_helpNav.navigateToHelpPage();
				dialog.dismiss();
			}
		});

		// reuse Cancel button to stop further prompts
		HorizonButtonView cancel = (HorizonButtonView) myView.findViewById(R.id.cancel);
		cancel.setText(MessageHelper.getLocalizedString(_context.getString(R.string.iRateDeclineCancel)));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (editor != null)
				{
					// Turns prompting off for good outside test mode.
					editor.putBoolean(PREF_DONT_SHOW, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		HorizonButtonView rateLater = (HorizonButtonView) myView.findViewById(R.id.rateLater);
		// The decline dialog offers only two choices, so the reminder button is hidden.
		rateLater.setVisibility(View.GONE);

		dialog.setContentView(myView);
		dialog.setCancelable(false);

		dialog.show();
	}
}
