/*
 * Asks for a date of birth before sign-up and decides whether the user is at least MIN_AGE years
 * old. Pressing confirm parses the birthday field with checkBirthday; an unreadable date shows a
 * localized error and keeps the modal open. Otherwise isOldEnough picks between onNotOldEnough and
 * onConfirmAge, and the modal then closes. Cancel is turned off, so closing depends on a readable
 * date being confirmed.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalAgeGateBinding;
import com.evtetec.disneylife.managers.MessageHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SignUpAgeGateModal extends Modal {
    private SignUpAgeGateModalListener _listener;
    private ModalAgeGateBinding _binding;
    
    private static final int MIN_AGE = 18;
    
    public SignUpAgeGateModal() {}
    
    public static SignUpAgeGateModal newInstance(SignUpAgeGateModalListener listener) {
        SignUpAgeGateModal modal = new SignUpAgeGateModal();
        modal.init(listener);
        return modal;
    }
    
    private void init(SignUpAgeGateModalListener listener) {
        _listener = listener;
    }
    
    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        _binding = ModalAgeGateBinding.inflate(inflater, parent, true);
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        
        _binding.birthday.setDarkTheme();
        _binding.birthday.setInputFocus();
        
        _binding.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = checkBirthday();
                if (cal == null) {
                    _binding.birthday.setErrorText(MessageHelper.getLocalizedString(getString(R.string.signUpAgeGateBirthdayError)));
                } else {
                    if (!isOldEnough(cal)) {
                        
                        if (_listener != null)
                            _listener.onNotOldEnough();
                        dismiss();
                    } else {
                        if (_listener != null)
                            _listener.onConfirmAge(cal.getTimeInMillis()/1000);
                        dismiss();
                    }
                }
            }
        });
    }
    
    private Calendar checkBirthday() {
        // The text must match the pattern with spaces around the slashes, for example "05 / 03 /
        // 2000", and a parse failure returns null. Default lenient parsing rolls out-of-range
        // values forward, so "32 / 01 / 2000" becomes 1 February 2000.
        SimpleDateFormat format = new SimpleDateFormat("dd / MM / yyyy");
        try {
            Date date = format.parse(_binding.birthday.getText());
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Compares whole years, then month and day of month, against today. Example: for a birth on
     * 5 March 2000, 5 March 2018 gives yearDiff 18 and dayDiff 0, which passes; 4 March 2018 fails.
     */
    private boolean isOldEnough(Calendar cal) {
        Calendar today = new GregorianCalendar();
        int yearDiff = (today.get(Calendar.YEAR) - cal.get(Calendar.YEAR));
        // Each month counts as 31 days, more than any day-of-month gap, so a later month always
        // outweighs the day. For a birth on 20 March and today 1 April, the value is 31 - 19 = 12,
        // which is still non-negative.
        int dayDiff = (today.get(Calendar.MONTH) - cal.get(Calendar.MONTH)) * 31
                + (today.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH));
        return (yearDiff > MIN_AGE || (yearDiff == MIN_AGE && dayDiff >= 0));
    }
    
    public interface SignUpAgeGateModalListener {
        void onConfirmAge(long time);
        
        void onNotOldEnough();
    }
}
