/*
 * Shows a pager of downloadable app items, a confirm-before-get modal, the number of days left in
 * the month and a first-time onboarding modal. When bound, it asks the HTTP client for account
 * details. On success or failure it builds the pager adapter from the module items and hides the
 * main activity's progress indicator. On success the redeemed flag also chooses the message text
 * and whether the get button stays visible. The get button stores the pager's current item in
 * _selectedItem, which the modal's cancel and confirm buttons then use. Views are looked up in
 * onFinishInflate and must exist before onBind.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.AppListAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.horizonhttp.datamodel.account.AccountDetailModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppsModuleView extends BaseRenderingModuleView {
	private static final String TAG = "AppsModuleListView";

	private static final String GENIE_POINTING_KEY = "genie_pointing";

	private ViewPager viewPager;

	private ArrayList<BaseItemModel> items;

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	private TextView daysToDownload;
	private TextView downloadMessage;
	private TextView alreadyRedeemedMessage;

	/**
	 * Starts false and stays false if the account request fails. setupAdapter passes its current
	 * value to every adapter it builds.
	 */
	private boolean hasRedeemed = false;

	private AppListAdapter adapter;

	// BaseItemModel to be downloaded
	private View confirmationModal;
	private Button modalGetButton;
	private Button getButton;
	private Button cancelButton;
	/**
	 * Set by the get button, and null while no adapter exists. In that case the modal still opens,
	 * but no analytics event or redemption happens.
	 */
	private BaseItemModel _selectedItem;

	// Onboarding
	private Button onboardingGotItButton;
	private NetworkImageView onboardingImage;
	private View onboardingModal;

	public AppsModuleView(Context context) {
		super(context);
	}

	public AppsModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBind() {
		super.onBind();

		if (isInEditMode()) {
			return;
		}

		// Both callbacks build the adapter, so the pager still fills when the account request
		// fails. Only the success path changes the messages.
		horizonApp.getHttpClient().getAccountDetails(new Response.Listener<AccountDetailModel>() {

			@Override
			public void onResponse(AccountDetailModel account) {
				hasRedeemed = account.hasRedeemedGame();

				setupAdapter(_module.getItems());

				MainActivity.getInstance().hideProgressIndicator();

				// After a redemption the get button is hidden and the already-redeemed notice is
				// shown. The other branch does not make the get button visible again.
				if (hasRedeemed) {
					downloadMessage.setText(MessageHelper.getLocalizedString(getResources().getString(R.string.toNextDownload)));

					alreadyRedeemedMessage.setVisibility(View.VISIBLE);
					getButton.setVisibility(View.GONE);
				} else {
					downloadMessage.setText(MessageHelper.getLocalizedString(getResources().getString(R.string.toDownload)));

					alreadyRedeemedMessage.setVisibility(View.GONE);
				}
			}

		}, new Response.Listener<HorizonHttpError>() {
			@Override
			public void onResponse(HorizonHttpError error) {
				setupAdapter(_module.getItems());
				MainActivity.getInstance().hideProgressIndicator();
			}
		});

		/* Modal General Button Listeners */
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager's current page index is used directly as the adapter position.
				_selectedItem = adapter != null ? adapter.getItem(viewPager.getCurrentItem()) : null;
				confirmationModal.setVisibility(View.VISIBLE);

				if (_selectedItem == null) return;

				horizonApp.getAnalyticsManager().trackGamesGetRequest(_selectedItem);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideConfirmation();

				if (_selectedItem == null) return;

				horizonApp.getAnalyticsManager().trackGamesCancelRequest(_selectedItem);
			}
		});

		// Confirm runs redeemApp before closing the modal. redeemApp does nothing without a
		// selected item; otherwise it hands the item to _handleModuleActions.onView and records
		// the confirm event.
		modalGetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redeemApp();
				hideConfirmation();
			}
		});

		/* Text Updaters */
		Calendar cal = Calendar.getInstance();
		// Counts the days left after today in the current month: on the 10th of a 30-day month
		// this shows 20, and on the last day it shows 0.
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int daysLeft = maxDays - cal.get(Calendar.DAY_OF_MONTH);
		daysToDownload.setText(daysLeft + " " + MessageHelper.getLocalizedMessage(getResources().getString(R.string.days)));

		/* Onboarding Modal */
		onboardingImage.setImageUrl(ImageAPIHelper.resizeImageUrl(horizonApp.getOldConfig().getImages().get(GENIE_POINTING_KEY),
				(int) getResources().getDimension(R.dimen.apps_image_width)), horizonApp.getImageLoader());

		onboardingGotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onboardingModal.setVisibility(View.GONE);
			}
		});

		// The modal is shown on every bind until the preferences report apps onboarding as done.
		// The got-it button only hides it.
		if (!horizonApp.getPreferences().getHasOnboardedApps()) {
			onboardingModal.setVisibility(View.VISIBLE);
		} else {
			onboardingModal.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		daysToDownload = (TextView) findViewById(R.id.days_to_download);
		downloadMessage = (TextView) findViewById(R.id.downloadMessage);
		alreadyRedeemedMessage = (TextView) findViewById(R.id.alreadyRedeemed);
		confirmationModal = findViewById(R.id.confirmationModal);
		modalGetButton = (Button) findViewById(R.id.modalGetButton);
		getButton = (Button) findViewById(R.id.getButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);

		viewPager = (ViewPager) findViewById(R.id.appsPager);

		onboardingImage = (NetworkImageView) findViewById(R.id.onboardingImage);
		onboardingModal = findViewById(R.id.onboardingModal);
		onboardingGotItButton = (Button) findViewById(R.id.onboardingGetButton);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations rebuild the adapter so that setupAdapter recomputes the pager padding
		// from the new screen width.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupAdapter(_module.getItems());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupAdapter(_module.getItems());
		}
	}

	@Override
	public String getModuleName() {
		return TAG;
	}

	public void setupAdapter(List<BaseItemModel> items) {
		// Get screen width to center the first and last view pager items
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;

		float width = (getResources().getDimension(R.dimen.app_tile_width) / 2);
		// Half the screen minus half a tile centres a tile. For example, a 1080 px screen with a
		// 400 px tile gives 540 - 200 = 340 px of padding on each side.
		int offset = widthPixels / 2 - ((int) width);

		viewPager.setPadding(offset, 0, offset, 0);
		// items must be non-null. The limit equals the item count, so every page stays alive on
		// either side of the current one.
		viewPager.setOffscreenPageLimit(items.size());

		adapter = new AppListAdapter(getContext(), items, hasRedeemed);

		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	}

	/* Private Methods */
	private void redeemApp() {
		if (_selectedItem == null) return;

		_handleModuleActions.onView(_selectedItem);

		horizonApp.getAnalyticsManager().trackGamesGetConfirm(_selectedItem);
	}

	private void hideConfirmation() {
		confirmationModal.setVisibility(View.GONE);
	}
}
