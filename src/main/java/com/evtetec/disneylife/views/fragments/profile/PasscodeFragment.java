/*
 * Four-digit PIN pad with two modes chosen by init: authentication, where a full code is checked
 * with the server for the profile, and set mode, where the code is handed straight back. Each
 * digit button adds to the code string, the display shows one asterisk per digit, and the fourth
 * digit triggers submission at once. Results go to every registered PasscodeListener:
 * onPasscodeVerified after a successful check, onPasscodeEntered after a code is set, and
 * onPasscodeBackedOut on back press. init needs to run before the view is created, since setupView
 * reads isAuthentication and the server check reads selectedProfile.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.interfaces.IHelpNavigator;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.profile.CheckPasscodeResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

import roboguice.inject.InjectView;

public class PasscodeFragment extends BaseAnalyticsFragment {

    private static final String TAG = PasscodeFragment.class.getSimpleName();

    /**
     * Within this class onPasscodeVerified is only called with true; a wrong code shows a dialog
     * instead of notifying listeners.
     */
    public interface PasscodeListener {
        void onPasscodeEntered(String passcode);

        void onPasscodeVerified(ProfileModel profile, boolean verified);

        void onPasscodeBackedOut();
    }

    @Inject
    AuthManager authManager;

    @InjectView(R.id.passcodeText)
    private TextView passcode;

    @InjectView(R.id.passcodeGroup)
    private GridLayout passcodeGroup;

    @InjectView(R.id.passcodeLayout)
    private LinearLayout passcodeLayout;

    @InjectView(R.id.contactUs)
    private HorizonTextView contactUsButton;

    @InjectView(R.id.button0)
    private Button button0;
    @InjectView(R.id.button1)
    private Button button1;
    @InjectView(R.id.button2)
    private Button button2;
    @InjectView(R.id.button3)
    private Button button3;
    @InjectView(R.id.button4)
    private Button button4;
    @InjectView(R.id.button5)
    private Button button5;
    @InjectView(R.id.button6)
    private Button button6;
    @InjectView(R.id.button7)
    private Button button7;
    @InjectView(R.id.button8)
    private Button button8;
    @InjectView(R.id.button9)
    private Button button9;

    @InjectView(R.id.buttonRemove)
    private Button buttonRemove;

    /**
     * Each button's index in this array is the digit it enters.
     */
    private Button[] pinpadButtons;

    private ProfileModel selectedProfile;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private AlertDialog dialogue;

    /**
     * Digits typed so far, never more than four; it is reset to empty on resume, after a wrong
     * code, and when the last digit is removed.
     */
    private String code = "";
    /**
     * True: check the code with the server. False: pass the code to listeners as the new passcode.
     */
    private boolean isAuthentication;

    private ArrayList<PasscodeListener> passcodeListeners = new ArrayList<PasscodeListener>();

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.ENTER_PASSCODE;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.ENTER_PASSCODE;
    }

    /**
     * Calling this again adds another listener rather than replacing the first, and a listener
     * added twice is notified twice.
     */
    public void init(ProfileModel profile, boolean isAuthentication, PasscodeListener listener) {
        this.selectedProfile = profile;
        this.isAuthentication = isAuthentication;
        this.addPasscodeListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_passcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupView();
    }

    public void setupView() {

        pinpadButtons = new Button[]{button0, button1, button2, button3, button4, button5, button6, button7, button8, button9};

        for (int i = 0; i < pinpadButtons.length; i++) {
            // Index i gets a listener that adds the digit for i, e.g. button7 at index 7 enters
            // "7".
            pinpadButtons[i].setOnClickListener(createDigitListener(Integer.toString(i)));
        }

        this.contactUsButton.setText(MessageHelper.getLocalizedString("get_help", R.string.getHelp));

        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDigit();
            }
        });

        // The help link is only offered in authentication mode.
        if (!isAuthentication) {
            contactUsButton.setVisibility(View.GONE);
        }

        this.contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the pad first, then asks the host context to open the help page.
                getActivity().onBackPressed();

                if((IHelpNavigator)getContext() != null)
                    ((IHelpNavigator)getContext()).navigateToHelpPage();
            }
        });

        // Redraws the asterisks for digits kept from before the view was recreated; onResume runs
        // afterwards and clears them through resetView.
        if (!StringUtils.isEmpty(code)) {
            setDisplayCode(code.length());
        }
    }

    /**
     * Tells every listener the pad was left, dropping null entries on the way, and returns false.
     */
    @Override
    public boolean handleBackPressed() {

        Iterator<PasscodeListener> iterator = passcodeListeners.iterator();
        while (iterator.hasNext()) {
            PasscodeListener pcl = iterator.next();
            if(pcl != null) {
                pcl.onPasscodeBackedOut();
            } else {
                iterator.remove();
                Log.d("Error", "Passcode listener is null, and has not yet been removed from the collection");
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isFragmentUIActive() == false)
            return;

        // Every resume starts from an empty code and the spaced placeholder, so digits typed
        // before a pause are discarded.
        resetView();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }


    private void resetView() {
        showPasscodeGroup();

        this.code = "";

        passcode.setText("- - - -");
    }

    private View.OnClickListener createDigitListener(final String digit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDigit(digit);
            }
        };
    }

    /**
     * An empty code does nothing. Removing the only digit shows the placeholder instead of an
     * empty string; otherwise one character is dropped and the asterisks are redrawn, e.g. "123"
     * becomes "12" shown as "**".
     */
    private void removeDigit() {
        final int length = code.length();

        if (length <= 0) {
            return;
        }

        if (length == 1) {
            this.code = "";
            passcode.setText("- - - -");
        } else {
            this.code = this.code.substring(0, length - 1);

            setDisplayCode(this.code.length());
        }
    }

    private void addDigit(final String digit) {
        // Presses after four digits are ignored. Example: after "123", pressing 4 makes "1234",
        // shows "****" and calls submitCode or setCode depending on the mode.
        if (this.code.length() < 4) {
            this.code = this.code + digit;

            setDisplayCode(this.code.length());

            if (this.code.length() == 4) {
                if (isAuthentication) {
                    submitCode();
                } else {
                    setCode();
                }
            }
        }
    }

    private void setDisplayCode(final int length) {
        String display = "";

        // One asterisk per digit with no spacing, unlike the "- - - -" placeholder.
        for (int i = 0; i < length; i++) {
            display = display + "*";
        }

        passcode.setText(display);
    }

    /**
     * The code stays at four digits while the check runs, so further digit presses are ignored
     * until it is cleared.
     */
    private void submitCode() {

        showProgressIndicator();

        Response.Listener<CheckPasscodeResponseModel> onResponseReceived = new Response.Listener<CheckPasscodeResponseModel>() {
            @Override
            public void onResponse(final CheckPasscodeResponseModel response) {
                if(isFragmentUIActive() == false)
                    return;

                // getStatus true means the server accepted the code.
                if (response.getStatus()) {
                    correctPasscode();
                } else {
                    incorrectPasscode();
                }
            }
        };

        Response.Listener<HorizonHttpError> onErrorReceived = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(final HorizonHttpError error) {
                if(isFragmentUIActive() == false)
                    return;

                // A network error is handled the same way as a wrong code.
                incorrectPasscode();
            }
        };

        this.horizonApp.getHttpClient().checkPasscodeForProfile(this.code, this.selectedProfile.getId(), onResponseReceived, onErrorReceived);
    }


    /**
     * The pad does not remove itself here; after a correct code, what happens next is up to the
     * verified listeners.
     */
    private void correctPasscode() {

        hideProgressIndicator();
        triggerPasscodeVerifiedListeners(this.selectedProfile, true);
    }

    private void incorrectPasscode() {
        hideProgressIndicator();
        showDialogue(MessageHelper.getLocalizedString(getString(R.string.incorrectPasscode)), MessageHelper.getLocalizedString(getString(R.string.incorrectPasscodeDescription)), android.R.drawable.ic_dialog_alert);
        // Emptying the code lets the user type a fresh attempt.
        this.code = "";
        passcode.setText("- - - -");
    }

    private void setCode() {

        // Removal from the back stack is requested before the listeners are notified, so they run
        // while the pad is already on its way out.
        getFragmentManager().popBackStack();

        triggerPasscodeListeners(this.code);
    }

    private void showPasscodeGroup() {
        this.passcodeGroup.setVisibility(View.VISIBLE);
    }

    private void showDialogue(String title, String message, int icon) {

        // The dialog is kept in a field so the positive button's click handler can hide it.
        dialogue = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogue.hide();
                    }
                })
                .setIcon(icon)
                .show();
    }

    public void addPasscodeListener(PasscodeListener passcodeListener) {
        this.passcodeListeners.add(passcodeListener);
    }

    public void removePasscodeListener(PasscodeListener passcodeListener) {
        this.passcodeListeners.remove(passcodeListener);
    }

    /**
     * Sends the finished code to each listener in order, dropping null entries through the
     * iterator.
     */
    public void triggerPasscodeListeners(String passcode) {
        Iterator<PasscodeListener> iterator = passcodeListeners.iterator();
        while (iterator.hasNext()) {
            PasscodeListener pcl = iterator.next();
            if(pcl != null) {
                pcl.onPasscodeEntered(passcode);
            } else {
                iterator.remove();
                Log.d("Error", "Passcode listener is null, and has not yet been removed from the collection");
            }
        }
    }

    public void triggerPasscodeVerifiedListeners(ProfileModel profile, boolean verified) {
        Iterator<PasscodeListener> iterator = passcodeListeners.iterator();
        while (iterator.hasNext()) {
            PasscodeListener pcl = iterator.next();
            if(pcl != null) {
                pcl.onPasscodeVerified(profile, verified);
            } else {
                iterator.remove();
                Log.d("Error", "Passcode listener is null, and has not yet been removed from the collection");
            }
        }
    }
}
