/*
 * Shows the signed-in member's card: the full name, a "member since" line and the member id, all
 * read from _authManager once the view exists. The date is built by formatDate, which takes a
 * localized format pattern and a localized month name from formatMonth. The text clock is visible
 * only between onStart and onStop.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextClock;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.Log;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class MembershipCardFragment extends BaseAnalyticsFragment {
	private static final String TAG = MembershipCardFragment.class.getSimpleName();
	/**
	 * Static so that the static helpers formatDate and formatMonth can reach the app resources.
	 */
	private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	
	@InjectView(R.id.membershipCardName)
	private TextView membershipCardName;
	@InjectView(R.id.membershipCardDetails)
	private TextView membershipCardDetail;
	@InjectView(R.id.membershipNumber)
	private TextView membershipCardNumber;
	@InjectView(R.id.textClock)
	private HorizonTextClock textClock;
	
	public MembershipCardFragment() {
	}

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.MEMBERSHIP_CARD;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.MEMBERSHIP_CARD;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.MembershipCard;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		return inflater.inflate(R.layout.frag_membershipcard, container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Plain string concatenation with a single space between the names. A null name would
        // appear as the text "null".
        String name = _authManager.getUserFirstName() + " " + _authManager.getUserLastName();
        membershipCardName.setText(name);

        // An absent member-since date gives an empty string, so the detail line is cleared rather
        // than left as the layout default.
        String detailText = formatDate(_authManager.getMemberSince());
        membershipCardDetail.setText(detailText);
        membershipCardNumber.setText(_authManager.getMemberId());

    }

	@Override
	public void onStart(){
		super.onStart();
		// Shown each time the fragment starts and hidden again in onStop, so the clock is visible
		// only while the fragment is started.
		textClock.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop(){
		super.onStop();	
		textClock.setVisibility(View.GONE);	
	}
	
	/**
	 * Returns an empty string when memberSince is null. Otherwise it reads the day, the month and
	 * the year and fills the localized pattern with them in that argument order.
	 */
	private static String formatDate(Calendar memberSince){
		String memberDate = "";
		
		if (memberSince != null){
			int year = memberSince.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March arrives as 2 and becomes 3 here, which is the
			// numbering formatMonth expects.
			int month = memberSince.get(Calendar.MONTH) + 1;
			int dayOfMonth = memberSince.get(Calendar.DAY_OF_MONTH);
			
			// The pattern resource is passed through MessageHelper first. String.format then
			// places the day, the month name and the year into it by their positions.
			memberDate = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.memberSinceDayMonthYearFormat));
			
			memberDate = String.format(memberDate, dayOfMonth, formatMonth(month), year);
		}
		
		return memberDate;
	}
	
	/**
	 * Maps 1 to 12 onto localized month names taken from the string resources. Any other value
	 * matches no case and returns null.
	 */
	private static String formatMonth(int monthOfYear){
		String month = null;
		
		switch(monthOfYear){
			case 1:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.january));
				break;	
			case 2:
				month  = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.february));
				break;
			case 3:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.march));
				break;
			case 4:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.april));
				break;
			case 5:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.may));
				break;
			case 6:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.june));
				break;
			case 7:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.july));
				break;
			case 8:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.august));
				break;
			case 9:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.september));
				break;
			case 10:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.october));
				break;
			case 11:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.november));
				break;
			case 12:
				month = MessageHelper.getLocalizedString(horizonApp.getResources().getString(R.string.december));
				break;
		}

		return month;
	}
}
