/*
 * Signs in and walks the app's screens under Robolectric against the server that RunningBackend
 * starts. Results are checked through the fragments shown, dialogs, toasts and the server's own
 * records. Sign-in is built in layers, each relying on the one before: startAtWelcome,
 * startAtSocialSignIn, answerOnIdentityPage, signInToProfileSelect and signInToMain. Robolectric
 * only records the activities started, so each step builds the next activity from the intent it
 * finds. Every wait polls through runUntil. startServices fills server, which the helpers read;
 * LiveTvPlayerTest and MusicPlayerTest reuse these helpers through an instance of this class.
 */
package com.evtetec.disneylife.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.views.fragments.LocaleSelectorFragment;
import com.evtetec.disneylife.views.fragments.MembershipCardFragment;
import com.evtetec.disneylife.views.fragments.MessagesFragment;
import com.evtetec.disneylife.views.fragments.WebviewFragment;
import com.evtetec.disneylife.views.fragments.profile.AvatarSelectFragment;
import com.evtetec.disneylife.views.fragments.profile.EditProfileFragment;
import com.evtetec.disneylife.views.fragments.profile.PasscodeFragment;
import com.evtetec.disneylife.views.fragments.settings.DeviceSettingsFragment;
import com.evtetec.disneylife.views.fragments.settings.ParentalControlsFragment;
import com.evtetec.disneylife.views.fragments.settings.ParentalControlsSelectionFragment;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfilesModel;
import com.evtetec.horizonhttp.datamodel.profile.RedemptionCodesResponseModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.managers.ConfigManager;
import com.evtetec.disneylife.managers.GCMManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.services.DownloaderService;
import com.evtetec.disneylife.views.controls.HorizonSeekBar;
import com.evtetec.disneylife.views.controls.Input;
import com.evtetec.disneylife.views.fragments.ContentPageFragment;
import com.evtetec.disneylife.views.fragments.WelcomeFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileCreateFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileOnboardingFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileSelectFragment;
import com.evtetec.disneylife.views.fragments.profile.SocialSignInFragment;
import com.evtetec.disneylife.views.fragments.settings.RegisteredDevicesFragment;
import com.evtetec.disneylife.views.fragments.settings.SettingsFragment;
import com.evtetec.id.android.activities.DIDLightBoxActivity;
import com.evtetec.id.android.activities.DIDLightBoxInteraction;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import roboguice.RoboGuice;
import sdk.contentdirect.db.DownloadsTestSupport;
import server.BackendServer;
import server.DeviceStart;
import server.PlayServicesPresent;
import server.RunningBackend;

/** The shell's jobs through its real screens, against the backend stand-in (which serves the identity service too). */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * Owns the server's lifecycle. Its before() runs in startServices, ahead of any sign-in, and
     * its after() in stopServices.
     */
    private final RunningBackend backend = new RunningBackend();
    /**
     * Package-private and filled in startServices; null until then. The helpers and many cases set
     * server state through it and read server state from it.
     */
    BackendServer server;

    @Before
    public void startServices() throws Exception {
        backend.before();
        // The server is taken from the backend only after before() has run.
        server = backend.server;
        // A download an earlier test queued lives on in the download singletons, and the splash would offer it.
        DownloadsTestSupport.resetSingletons();
    }

    @After
    public void stopServices() {
        backend.after();
        // The country chosen in the locale selector lasts for the process.
        BackendSelectorConstants.setAppCountry(null);
    }

    /**
     * Polls condition through RunningBackend.runUntil, with 30 as its first argument, and returns
     * its boolean. Callers wrap it in assertTrue, so a condition that never holds fails the case.
     */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        return RunningBackend.runUntil(30, condition);
    }

    /**
     * The fragment in AuthActivity's main container, or null when none is attached there yet.
     */
    private static Fragment shown(AuthActivity auth) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The start as the launcher makes it: splash, then the sign-in activity it opens, at its welcome screen. */
    private AuthActivity startAtWelcome() throws Exception {
        // A sticky broadcast also reaches receivers that register later, so the splash sees a
        // connectivity change as soon as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The splash activity itself is not kept; only the activity it starts matters here.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // Loops until the splash has started its next activity, which is AuthActivity.
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // AuthActivity is built from the splash's intent, so any extras the splash set reach it.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next[0]).setup().get();
        assertTrue(runUntil(() -> shown(auth) instanceof WelcomeFragment));
        return auth;
    }

    /** The welcome screen's sign-in: its page of sign-in services. */
    private AuthActivity startAtSocialSignIn() throws Exception {
        AuthActivity auth = startAtWelcome();
        auth.findViewById(R.id.welcome_signin).performClick();
        assertTrue(runUntil(() -> shown(auth) instanceof SocialSignInFragment));
        return auth;
    }

    /** Opens the identity page that the session launched and signs in on it as the page's script would. */
    private void answerOnIdentityPage(String email) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Intent intent = next[0];
        // The session opens the identity library's lightbox activity, built here from the recorded
        // intent.
        assertEquals(DIDLightBoxActivity.class.getName(), intent.getComponent().getClassName());
        DIDLightBoxActivity page = Robolectric.buildActivity(DIDLightBoxActivity.class, intent).setup().get();
        // The web view is the first child of the lightbox's web view group.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(com.evtetec.id.android.R.id.did_webview_group)).getChildAt(0);
        // Logs in on the server's identity service directly, to get the guest JSON the page would
        // return. That JSON then goes, as a string, through the JavaScript interface the activity
        // registered on the web view under BRIDGE_NAME.
        JSONObject guest = server.getIdentityService().login(email, "any password");
        ((DIDLightBoxInteraction) shadowOf(webView).getJavascriptInterface(DIDLightBoxInteraction.BRIDGE_NAME))
                .sendResponse(3, guest.toString());
    }

    /** Signs in through the welcome screen and the identity page, the account made active by test code alone. */
    private AuthActivity signInToProfileSelect(String email) throws Exception {
        AuthActivity auth = startAtSocialSignIn();
        auth.findViewById(R.id.oneIdButton).performClick();
        // Marks the account's subscription active by its swid before the page answers, so the
        // app's sign-in finds it active. Calling login here only serves to read that swid.
        server.setSubscriptionActive(server.getIdentityService().login(email, "any password").getJSONObject("profile").getString("swid"));
        answerOnIdentityPage(email);

        // Passes once profile select is shown in AuthActivity's container.
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileSelectFragment));
        return auth;
    }

    @Test
    public void signingInWhileTheServiceIsDownEndsInTheAppsSignInError() throws Exception {
        AuthActivity auth = startAtSocialSignIn();
        auth.findViewById(R.id.oneIdButton).performClick();
        // The outage is set after the identity tap but before the page answers, so the app's own
        // sign-in call runs into it.
        server.setOutage("Back soon");
        answerOnIdentityPage("una@example.com");

        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The expected title goes through MessageHelper.getLocalizedString, as the app's own text
        // does.
        assertEquals(MessageHelper.getLocalizedString(auth.getString(R.string.oneidErrorTitle)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * True only when the grid exists, has an adapter and holds exactly tiles entries: 2 means one
     * profile plus the add tile.
     */
    private static boolean listed(AuthActivity auth, int tiles) {
        GridView profiles = auth.findViewById(R.id.profileselect_list);
        return profiles != null && profiles.getAdapter() != null && profiles.getAdapter().getCount() == tiles;
    }

    @Test
    public void signInThroughTheIdentityPageReachesProfileSelect() throws Exception {
        AuthActivity auth = signInToProfileSelect("ann@example.com");

        // The owner's profile and the add tile.
        assertTrue(runUntil(() -> listed(auth, 2)));
    }

    @Test
    public void theFirstProfileSelectAfterSigningInShowsTheOwnersPictureAndTheAddTilesPicture() throws Exception {
        AuthActivity auth = signInToProfileSelect("amy@example.com");

        GridView profiles = auth.findViewById(R.id.profileselect_list);
        // getChildAt returns null before layout, and showsPicture treats that as false, so the
        // poll waits until both tiles are laid out and have pictures.
        assertTrue(runUntil(() -> listed(auth, 2) && showsPicture(profiles.getChildAt(0), R.id.profileselect_item_image)
                && showsPicture(profiles.getChildAt(1), R.id.profileselect_list_add)));
    }

    private static boolean showsPicture(View tile, int picture) {
        // A null tile or a missing image view gives false, and so does an image with no drawable.
        ImageView image = tile == null ? null : tile.findViewById(picture);
        // A drawable with zero intrinsic width counts as no picture, as an unloaded placeholder
        // would.
        return image != null && image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0;
    }

    @Test
    public void changedTermsOfUseAreShownAtTheNextStartAndAcceptedThroughTheirButton() throws Exception {
        signInToProfileSelect("ted@example.com");
        // The terms this guest accepted (through the app's own call), then a new version of them.
        Object[] accepted = new Object[1];
        // Either callback fills accepted, so the wait ends on an error as well as on success;
        // which one arrived is not checked.
        HorizonAppBase.getInstance().getHttpClient().updateTos("3", r -> accepted[0] = r, e -> accepted[0] = e);
        assertTrue(runUntil(() -> accepted[0] != null));
        // The server now holds version 4, newer than the 3 just accepted, so the next start must
        // ask again.
        server.setTermsVersion("4");

        // The app started again, signed in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Each poll takes the next started activity, so intents left from earlier steps are used
        // up on the way until one targets AuthActivity.
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AuthActivity.class.getName())));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next[0]).setup().get();
        // The terms dialog is a framework android.app.Fragment, so it is found through
        // getFragmentManager rather than the support fragment manager.
        android.app.Fragment[] dialog = new android.app.Fragment[1];
        assertTrue(runUntil(() -> (dialog[0] = auth.getFragmentManager().findFragmentByTag("DISNEY_DIALOG_TAG")) != null
                && dialog[0].getView() != null));
        View view = dialog[0].getView();
        assertEquals("Terms of Use", ((TextView) view.findViewById(R.id.dialog_title)).getText().toString());
        // The Accept action is the dialog's negative button view.
        TextView accept = view.findViewById(R.id.dialog_negative_button);
        assertEquals("Accept", accept.getText().toString());
        accept.performClick();

        // Passes once the dialog is gone and profile select is shown.
        assertTrue(runUntil(() -> auth.getFragmentManager().findFragmentByTag("DISNEY_DIALOG_TAG") == null
                && shown(auth) instanceof ProfileSelectFragment));
    }

    @Test
    public void facebookSignInWithNoFacebookServiceEndsInTheAppsFacebookError() throws Exception {
        DeviceStart.run();
        AuthActivity auth = startAtSocialSignIn();

        auth.findViewById(R.id.facebookButton).performClick();

        // The SDK's login activity opens its web page, which cannot load here.
        ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        // The calling activity is set on the activity before setup, so it already has a caller
        // when create runs, and its result is addressed to AuthActivity.
        shadowOf(started.get()).setCallingActivity(auth.getComponentName());
        FacebookActivity facebook = started.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The login page sits in a dialog, so findWebView searches that dialog's view tree.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Reports a host-lookup failure for the URL the page last loaded, as a failed load would.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(facebook.isFinishing());
        // Hands the SDK activity's result code and data back to AuthActivity, as the system would
        // once it finishes.
        shadowOf(auth).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        // The app's own answer: its Facebook error.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals("Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void googleSignInWithNoGoogleSignInServiceEndsInTheAppsGoogleError() throws Exception {
        AuthActivity auth = startAtSocialSignIn();

        auth.findViewById(R.id.googleButton).performClick();
        ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), login.intent.getComponent().getClassName());
        // RESULT_CANCELED with no data is what the sign-in activity gives back here.
        shadowOf(auth).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

        // Play services are there, so their library shows no dialog of its own; no sign-in service answers its client.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(MessageHelper.getLocalizedString(auth.getString(R.string.googleErrorTitle)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView it meets, or null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition also ends at views that are not groups, since they have no children
        // to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aProfileCreatedFromProfileSelectWithThePictureChosenIsListedThere() throws Exception {
        AuthActivity auth = signInToProfileSelect("cat@example.com");
        assertTrue(runUntil(() -> listed(auth, 2)));

        GridView profiles = auth.findViewById(R.id.profileselect_list);
        // Position 1 is the add tile, which follows the owner's profile.
        profiles.performItemClick(null, 1, 1);
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileCreateFragment));
        auth.findViewById(R.id.profile_avatar).performClick();
        assertTrue(runUntil(() -> shown(auth) instanceof AvatarSelectFragment));
        GridView avatars = auth.findViewById(R.id.avatarselect_list);
        // More than one avatar is needed, so picking item 0 is a real choice.
        assertTrue(runUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() > 1));
        // The first picture, not the one a second profile gets by default.
        String chosen = ((CharacterItemModel) avatars.getAdapter().getItem(0)).getId();
        avatars.performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileCreateFragment && auth.findViewById(R.id.profile_displayName) != null));
        // Created with no nickname: the error says what is missing.
        auth.findViewById(R.id.profile_create_close).performClick();
        // The error text is found inside the nickname field's own view.
        assertEquals("Please enter a nickname.", ((TextView) auth.findViewById(R.id.profile_displayName).findViewById(R.id.errorText)).getText().toString());
        ((Input) auth.findViewById(R.id.profile_displayName)).setText("Robin");
        // Typed on the keyboard, digits only: the field lays them into its date mask.
        InputConnection keyboard = ((Input) auth.findViewById(R.id.profile_birthday)).getEditText().onCreateInputConnection(new EditorInfo());
        // Each digit is committed as its own piece of text, as a keyboard would send it; the eight
        // digits 05032012 fill the field's mask as shown below.
        for (char digit : "05032012".toCharArray()) {
            keyboard.commitText(String.valueOf(digit), 1);
        }
        assertEquals("05 / 03 / 2012", ((Input) auth.findViewById(R.id.profile_birthday)).getText());
        // With both fields now valid, the same button saves the profile.
        auth.findViewById(R.id.profile_create_close).performClick();

        // Back at profile select, listed again from the server: owner, Robin, the add tile.
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileSelectFragment && listed(auth, 3)));
        // Index 1 is the second profile on the server, the one just created, and it must carry the
        // avatar chosen.
        assertEquals(chosen, profilesOnServer().get(1).getAvatarId());
    }

    private static Fragment shownIn(MainActivity main) {
        // The fragment in MainActivity's main container, or null.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Signs in and picks the owner's profile: the main screen that profile select opens. */
    MainActivity signInToMain(String email) throws Exception {
        AuthActivity auth = signInToProfileSelect(email);
        // The owner and the add tile; item 0, clicked next, is the owner.
        assertTrue(runUntil(() -> listed(auth, 2)));
        ((GridView) auth.findViewById(R.id.profileselect_list)).performItemClick(null, 0, 0);
        // A new profile is welcomed first.
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileOnboardingFragment));
        // Finishing the welcome starts MainActivity, picked up below from the recorded intents.
        auth.findViewById(R.id.profile_onboarding_button).performClick();
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() runs the main screen's start, which sends the welcome flag to the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The main screen marks the profile welcomed on the server; a test's own profile edits come after it.
        assertTrue(runUntil(ShellScreensTest::welcomedOnServer));
        return main;
    }

    private static boolean welcomedOnServer() {
        // Asks the server for all profiles through the app's client, and waits for the answer
        // inside this poll.
        Object[] got = new Object[1];
        HorizonAppBase.getInstance().getHttpClient().getAllProfiles(r -> got[0] = r, e -> got[0] = e);
        try {
            assertTrue(runUntil(() -> got[0] != null));
        } catch (InterruptedException e) {
            // runUntil can throw InterruptedException, which a BooleanSupplier cannot, so it is
            // rethrown as an AssertionError.
            throw new AssertionError(e);
        }
        // True only for a ProfilesModel whose first profile has the welcome_profile flag set. An
        // error answer gives false, so the outer runUntil asks again.
        return got[0] instanceof ProfilesModel && ((ProfilesModel) got[0]).getProfiles().get(0).getOnboardingCompletedFlag("welcome_profile");
    }

    @Test
    public void theMainScreenShowsTheHomePageAndTheSideMenuOpensSettings() throws Exception {
        MainActivity main = signInToMain("dan@example.com");

        // The home page counts as shown once its module list has at least one child.
        assertTrue(runUntil(() -> shownIn(main) instanceof ContentPageFragment
                && ((ViewGroup) main.findViewById(R.id.content_module_list)).getChildCount() > 0));
        // The header's menu button is its picture alone, served from the config's image table.
        assertTrue(runUntil(() -> showsPicture(main.getWindow().getDecorView(), R.id.sideMenuButton)));
        main.findViewById(R.id.settings_button).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof SettingsFragment));
        // The version and build are read from two views and joined with a space.
        assertEquals("2.33.0 910", ((TextView) main.findViewById(R.id.version)).getText() + " " + ((TextView) main.findViewById(R.id.build)).getText());
    }

    @Test
    public void signingOutInSettingsReturnsToTheSplashScreen() throws Exception {
        MainActivity main = signInToMain("eve@example.com");
        main.showSettings();
        assertTrue(runUntil(() -> shownIn(main) instanceof SettingsFragment));

        main.findViewById(R.id.sign_out).performClick();

        // The splash is already started when the click returns, and the auth manager no longer
        // reports a signed-in user.
        assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HorizonAppBase.getInstance().getAuthManager().isSignedIn());
    }

    @Test
    public void theGoodDownloadQualityChosenInDeviceSettingsIsKeptAfterLeavingAndCapsDownloads() throws Exception {
        // The device's storage as a phone has it: 64 GB, 20 GB of it free (blocks of 4 KB), its shared storage
        // mounted and emulated on the same disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 5242880, 5242880);
        // With 4096-byte blocks, 16777216 blocks make the 64 GB total and 5242880 make the 20 GB
        // free and available. The same figures go to shared storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 5242880, 5242880);
        // Shared storage is mounted and emulated, so it counts as the same disk and is not added a
        // second time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        MainActivity main = signInToMain("kit@example.com");
        main.showSettings();
        assertTrue(runUntil(() -> shownIn(main) instanceof SettingsFragment));
        main.findViewById(R.id.device_settings).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof DeviceSettingsFragment));
        assertEquals("64 GB Limit (20 GB Left)", ((TextView) main.findViewById(R.id.allocatedLimit)).getText().toString());
        assertEquals("Good", ((TextView) main.findViewById(R.id.good_title)).getText().toString());
        // The device-space limit, once on, is set on a slider as wide as its row.
        main.findViewById(R.id.tb_limit).performClick();
        View slider = main.findViewById(R.id.limitSpaceSlider);
        // Its width stays 0 until layout has run after the toggle showed it.
        assertTrue(runUntil(() -> slider.getWidth() > 0));
        assertEquals(((View) slider.getParent()).getWidth(), slider.getWidth());
        // At its lowest the limit leaves no room for downloads, though the device has some.
        ((SeekBar) slider).setProgress(0);

        // Good and Better are exclusive choices: picking Good leaves Better unchecked.
        main.findViewById(R.id.radioButtonGood).performClick();
        assertFalse(((RadioButton) main.findViewById(R.id.radioButtonBetter)).isChecked());
        // Leaving by back saves the choice. The preference and the cap are read only after
        // SettingsFragment is back.
        main.onBackPressed();

        assertTrue(runUntil(() -> shownIn(main) instanceof SettingsFragment));
        assertFalse(HorizonAppBase.getInstance().getPreferences().getDownloadQualityBetterPreference());
        // Good caps manifest downloads at 1500000, read back as an Integer.
        assertEquals(Integer.valueOf(1500000), ApplicationSettings.getInstance().getManifestDownloadMaxBitrate());

        // A film's download, as the download service queues it, is refused by the limit with a dialog saying so.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is made active first, so the download passes the Wi-Fi-only rule and reaches the
        // space check.
        main.showContentFragment("/movie/m1");
        assertTrue(runUntil(() -> VideoPlayerTest.page("/movie/m1") != null));
        // Remembers the latest dialog before the click, so the wait below needs a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        VideoPlayerTest.page("/movie/m1").getChildAt(0).findViewById(R.id.detail_download).performClick();
        // The download click only records a service start; the service is built and given that
        // intent by hand.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DownloaderService.class, download).create().startCommand(0, 1);
        AlertDialog[] refused = new AlertDialog[1];
        assertTrue(runUntil(() -> (refused[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && refused[0].isShowing()));
        assertEquals("Not enough space", shadowOf(refused[0]).getTitle().toString());
        assertEquals("This download needs more space than the device has free or the limit set in Device Settings allows. Delete some downloads, free up space on the device or raise the limit.",
                shadowOf(refused[0]).getMessage().toString());
    }

    @Test
    public void registeredDevicesAreListedAndTheOthersRemoved() throws Exception {
        MainActivity main = signInToMain("fay@example.com");
        HorizonAppBase app = HorizonAppBase.getInstance();
        // What the app's start does on its device-id thread when it starts signed in: registers this device.
        app.getDeviceId_2();
        // Registration is done once the preferences say this device is registered.
        assertTrue(runUntil(() -> app.getPreferences().getIsDeviceRegistered()));
        // Another phone of the same account.
        boolean[] other = new boolean[1];
        // Registered through the same client, and so the same account, this makes the server list
        // two devices.
        app.getHttpClient().registerDevice("other-phone", response -> other[0] = true, error -> { });
        assertTrue(runUntil(() -> other[0]));

        main.showRegisteredDevices();
        assertTrue(runUntil(() -> shownIn(main) instanceof RegisteredDevicesFragment));
        ViewGroup devices = main.findViewById(R.id.device_list);
        // The list counts as loaded at two entries: this device and the other one.
        assertTrue(runUntil(() -> devices.getChildCount() == 2));
        // Removing all devices leaves this one, as the check after it shows.
        main.findViewById(R.id.remove_all_devices).performClick();

        // Listed again from the server: this device is kept.
        assertTrue(runUntil(() -> devices.getChildCount() == 1));
    }

    /** The profiles as the server now holds them, read again through the app's own refresh. */
    private static List<ProfileModel> profilesOnServer() throws InterruptedException {
        AuthManager auth = HorizonAppBase.getInstance().getAuthManager();
        Object[] got = new Object[1];
        // Each callback fills got, so the wait ends on an error too.
        auth.refreshProfiles(new AuthManager.ProfilesRefreshListener() {
            @Override
            public void onProfilesRefreshed(List<ProfileModel> profiles) {
                got[0] = profiles;
            }

            @Override
            public void onProfilesError(HorizonHttpError error) {
                got[0] = error;
            }
        });
        assertTrue(runUntil(() -> got[0] != null));
        // The unchecked cast trusts that the success callback ran.
        @SuppressWarnings("unchecked") List<ProfileModel> profiles = (List<ProfileModel>) got[0];
        return profiles;
    }

    private static void enterPasscode(Activity main, int... digits) {
        // Each keypad button's id sits at its digit's index, so digits 1, 2, 3, 4 click button1 to
        // button4. Only digits 0 to 9 fit the array.
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int d : digits) {
            main.findViewById(ids[d]).performClick();
        }
    }

    private static boolean atFront(MainActivity main, Class<?> type) {
        // Reads the front container, where the passcode pad shows over the screen.
        return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frontFragmentContainer));
    }

    @Test
    public void aNameAndPinEditedInTheProfileReachTheServerAndThePinIsTurnedOffAgain() throws Exception {
        MainActivity main = signInToMain("gil@example.com");
        main.showEditProfile();
        assertTrue(runUntil(() -> shownIn(main) instanceof EditProfileFragment));

        Input name = main.findViewById(R.id.displayName);
        name.setText("Gilly");
        // The DONE editor action is what saves the name. The toast count then marks each save that
        // finished.
        name.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(runUntil(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("Gilly", profilesOnServer().get(0).getDisplayName());

        main.findViewById(R.id.toggleRequirePin).performClick();
        assertTrue(runUntil(() -> atFront(main, PasscodeFragment.class)));
        enterPasscode(main, 1, 2, 3, 4);
        // Toasts add up across the case: 1 after the name, 2 after the PIN is set, and 3 once it
        // is turned off again.
        assertTrue(runUntil(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(profilesOnServer().get(0).hasPasscode());
        assertTrue(((ToggleButton) main.findViewById(R.id.toggleRequirePin)).isChecked());

        // Turned off again, at once.
        main.findViewById(R.id.toggleRequirePin).performClick();
        assertTrue(runUntil(() -> ShadowToast.shownToastCount() == 3));
        assertFalse(profilesOnServer().get(0).hasPasscode());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleRequirePin)).isChecked());
    }

    @Test
    public void aPinChangeGivenUpOnThePadLeavesThePinOnInTheProfile() throws Exception {
        MainActivity main = signInToMain("ike@example.com");
        main.showEditProfile();
        assertTrue(runUntil(() -> shownIn(main) instanceof EditProfileFragment));
        ToggleButton requirePin = main.findViewById(R.id.toggleRequirePin);
        requirePin.performClick();
        assertTrue(runUntil(() -> atFront(main, PasscodeFragment.class)));
        enterPasscode(main, 1, 2, 3, 4);
        // Waits for the success toast and for the toggle to show on.
        assertTrue(runUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()) && requirePin.isChecked()));

        main.findViewById(R.id.editPin).performClick();
        assertTrue(runUntil(() -> atFront(main, PasscodeFragment.class)));
        // Back leaves the pad with no new PIN entered.
        main.onBackPressed();

        assertTrue(runUntil(() -> !atFront(main, PasscodeFragment.class)));
        assertTrue(requirePin.isChecked());
    }

    @Test
    public void parentalControlsAskTheOwnersPinBeforeAddingAndDeleteAProfile() throws Exception {
        MainActivity main = signInToMain("hal@example.com");
        // The owner's PIN, set as the profile edit above sets it.
        ProfileModel owner = HorizonAppBase.getInstance().getAuthManager().getOwnerProfile();
        // The PIN is set on the owner's model and then saved through the client.
        owner.setPasscode("2468");
        boolean[] saved = new boolean[1];
        HorizonAppBase.getInstance().getHttpClient().updateProfileV2(owner, response -> saved[0] = true, error -> { });
        assertTrue(runUntil(() -> saved[0]));

        main.showParentalControlsSelectionFragment();
        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsSelectionFragment));
        GridView profiles = main.findViewById(R.id.profileselect_list);
        // Count 1 is the add tile alone: the owner is not listed here, so item 0 is the add tile.
        assertTrue(runUntil(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() == 1));
        profiles.performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> atFront(main, PasscodeFragment.class)));

        // A wrong PIN, not the 2468 set above.
        enterPasscode(main, 1, 1, 1, 1);
        // Answered by its dialog and a cleared pad (the main screen may have shown the DRM agent's refusal before).
        TextView pad = main.findViewById(R.id.passcodeText);
        // The pad resets to four dashes and a dialog shows; no profile creation starts.
        assertTrue(runUntil(() -> "- - - -".equals(pad.getText().toString()) && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertFalse(shownIn(main) instanceof ProfileCreateFragment);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The right PIN opens profile creation.
        enterPasscode(main, 2, 4, 6, 8);
        assertTrue(runUntil(() -> shownIn(main) instanceof ProfileCreateFragment));

        ((Input) main.findViewById(R.id.profile_displayName)).setText("Robin");
        ((Input) main.findViewById(R.id.profile_birthday)).setText("05 / 03 / 2012");
        // Saves the new profile and returns to the selection.
        main.findViewById(R.id.profile_create_close).performClick();
        // Robin and the add tile.
        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsSelectionFragment
                && ((GridView) main.findViewById(R.id.profileselect_list)).getAdapter() != null
                && ((GridView) main.findViewById(R.id.profileselect_list)).getAdapter().getCount() == 2));
        // The server holds the owner and the new profile.
        assertEquals(2, profilesOnServer().size());
        // The owner, edited above, is still unrestricted: the last rating, 15.
        assertEquals("3", profilesOnServer().get(0).getRatingLevel());

        ((GridView) main.findViewById(R.id.profileselect_list)).performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsFragment));
        // The new profile is not restricted until it is restricted here: the last rating, 15.
        assertEquals(3, ((HorizonSeekBar) main.findViewById(R.id.seekbarWithIntervals)).getProgress());
        // Deleting returns to the selection with only the add tile, and the server keeps only the
        // owner.
        main.findViewById(R.id.deleteProfile).performClick();

        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsSelectionFragment
                && ((GridView) main.findViewById(R.id.profileselect_list)).getAdapter() != null
                && ((GridView) main.findViewById(R.id.profileselect_list)).getAdapter().getCount() == 1));
        assertEquals(1, profilesOnServer().size());
    }

    @Test
    public void aContentRestrictionSetInParentalControlsIsSavedOnBackAndKeepsThatProfilesPagesToIt() throws Exception {
        MainActivity main = signInToMain("ora@example.com");
        boolean[] made = new boolean[1];
        // Made through the client directly, so the selection lists it beside the add tile, count
        // 2, and item 0 is the new profile.
        HorizonAppBase.getInstance().getHttpClient().createProfileV2("Robin", "unknown", 0, "av1", response -> made[0] = true, error -> { });
        assertTrue(runUntil(() -> made[0]));

        main.showParentalControlsSelectionFragment();
        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsSelectionFragment));
        GridView profiles = main.findViewById(R.id.profileselect_list);
        assertTrue(runUntil(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() == 2));
        profiles.performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsFragment));
        // Where a drag leaves the slider: the first rating, U.
        ((HorizonSeekBar) main.findViewById(R.id.seekbarWithIntervals)).setProgress(0);
        // Leaving by back is what saves the slider value.
        main.onBackPressed();

        assertTrue(runUntil(() -> shownIn(main) instanceof ParentalControlsSelectionFragment));
        // Index 1 on the server is the profile just made; index 0 is the owner.
        ProfileModel robin = profilesOnServer().get(1);
        assertEquals("0", robin.getRatingLevel());
        // With that profile active, the films page leaves out the PG film.
        HorizonAppBase.getInstance().getAuthManager().setActiveProfileById(robin.getId());
        main.showContentFragment("/movies");
        // Both parts are polled together, so the count is read only once the movies page is shown.
        assertTrue(runUntil(() -> showingPage(main, "/movies") && filmsListed(main) == 1));
    }

    private static int filmsListed(MainActivity main) {
        View grid = shownIn(main).getView() == null ? null : shownIn(main).getView().findViewById(R.id.module_grid);
        // Gives -1 when there is no view, no grid or no adapter, so a page still loading never
        // matches a real count.
        return grid instanceof RecyclerView && ((RecyclerView) grid).getAdapter() != null ? ((RecyclerView) grid).getAdapter().getItemCount() : -1;
    }

    @Test
    public void aCouponMessageIssuesACodeThatIsShownIsMarkedReadAndOpensItsRedeemPage() throws Exception {
        MainActivity main = signInToMain("ivy@example.com");
        HorizonAppBase app = HorizonAppBase.getInstance();
        Fragment modal = openMessage(main, true);
        ArrayList<View> getCode = new ArrayList<>();
        // Finds views showing "Get code"; the first match is the button that is clicked.
        modal.getView().findViewsWithText(getCode, "Get code", View.FIND_VIEWS_WITH_TEXT);
        getCode.get(0).performClick();

        TextView code = modal.getView().findViewById(R.id.couponCode);
        // Passes once the code view shows a code from the server, with its GAME- prefix.
        assertTrue(runUntil(() -> code.getText().toString().startsWith("GAME-")));
        assertEquals("You have 4 codes remaining", ((TextView) modal.getView().findViewById(R.id.remainingCodeCount)).getText().toString());
        Object[] issued = new Object[1];
        app.getHttpClient().getIssuedCoupons("games-1", r -> issued[0] = r, e -> issued[0] = e);
        assertTrue(runUntil(() -> issued[0] != null));
        // The server's issued codes for coupon games-1 must be exactly the one code shown.
        assertEquals(List.of(code.getText().toString()), ((RedemptionCodesResponseModel) issued[0]).getRedemptionCodesForCoupon("games-1"));
        String first = code.getText().toString();
        // A second press issues a different code and brings the remaining count down from 4 to 3.
        getCode.get(0).performClick();
        assertTrue(runUntil(() -> code.getText().toString().startsWith("GAME-") && !code.getText().toString().equals(first)));
        assertEquals("You have 3 codes remaining", ((TextView) modal.getView().findViewById(R.id.remainingCodeCount)).getText().toString());

        Object[] inbox = new Object[1];
        app.getHttpClient().getMessages(app.getAuthManager().getActiveProfile().getId(), r -> inbox[0] = r, e -> inbox[0] = e);
        assertTrue(runUntil(() -> inbox[0] != null));
        InboxResponseModel read = (InboxResponseModel) inbox[0];
        for (InboxMessageModel m : read.getInboxMessages()) {
            // Messages with a coupon id are now read, after its code was taken; the others stay
            // unread.
            assertEquals(m.getCouponDefinitionId().isEmpty() ? "unread" : "read", m.getState());
        }

        // On this modal, button2 opens the redeem page in a web view.
        modal.getView().findViewById(R.id.button2).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof WebviewFragment));
        assertEquals(server.getBaseUrl() + "/web/redeem", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** An identity account made on the identity page's sign-up form, with the names typed there. */
    private void signedUpOnIdentityPage(String email, String firstName, String lastName) throws Exception {
        // Posts JSON straight to the server's guest login endpoint, with the names inside a
        // profile object.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "/client/app/guest/login").openConnection();
        // With output enabled, the connection sends its body as a POST.
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("loginValue", email).put("password", "any password")
                .put("profile", new JSONObject().put("firstName", firstName).put("lastName", lastName)).toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and must report 200.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void theMembershipCardShowsTheMembersNameSinceAndNumber() throws Exception {
        // New to the app: its sign-in finds no account and registers one with the identity's names.
        signedUpOnIdentityPage("joy@example.com", "Joy", "Park");
        MainActivity main = signInToMain("joy@example.com");

        // The membership card opens from its container in the main screen.
        main.findViewById(R.id.card_info_container).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof MembershipCardFragment));
        AuthManager auth = HorizonAppBase.getInstance().getAuthManager();
        assertEquals("Joy Park", ((TextView) main.findViewById(R.id.membershipCardName)).getText().toString());
        assertFalse(auth.getMemberId().isEmpty());
        // The number shown is the member id held by the auth manager.
        assertEquals(auth.getMemberId(), ((TextView) main.findViewById(R.id.membershipNumber)).getText().toString());
        // A member since this day, when the account was made.
        LocalDate since = LocalDate.now(ZoneOffset.UTC);
        // The text is built from today's UTC date with the full month name in the UK locale, so it
        // matches on any day the case runs.
        String month = since.getMonth().getDisplayName(TextStyle.FULL, Locale.UK);
        assertEquals("Member Since " + since.getDayOfMonth() + " " + month + " " + since.getYear(),
                ((TextView) main.findViewById(R.id.membershipCardDetails)).getText().toString());
    }

    @Test
    public void losingTheConnectionLocksTheMenuAndBackOffersToLeaveUntilItReturns() throws Exception {
        MainActivity main = signInToMain("uma@example.com");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the same network can be made active again later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        DrawerLayout menu = main.findViewById(R.id.drawer_layout);

        // A null active network is what the app takes as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(runUntil(() -> menu.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
        assertEquals(View.VISIBLE, main.findViewById(R.id.retryConnectionButton).getVisibility());
        // The header shows the retry button and, signed in, the membership card, each with its picture.
        for (int id : new int[] {R.id.retryConnectionButton, R.id.membershipCard}) {
            // Each must be shown and must have a drawable set.
            assertTrue(main.findViewById(id).isShown() && ((ImageView) main.findViewById(id)).getDrawable() != null);
        }
        main.onBackPressed();
        // With no connection, back asks whether to leave instead of going back.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(MessageHelper.getLocalizedString(main.getString(R.string.leaveApplication)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Restoring the saved network and announcing it unlocks the menu and hides the retry
        // button again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(runUntil(() -> menu.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED));
        assertEquals(View.GONE, main.findViewById(R.id.retryConnectionButton).getVisibility());
    }

    @Test
    public void changingProfileInTheSideMenuLeavesNoneActiveAndReturnsToProfileSelect() throws Exception {
        MainActivity main = signInToMain("ned@example.com");

        main.findViewById(R.id.profiles_return_container).performClick();

        // The click finishes the main screen at once, before the next activity is built.
        assertTrue(main.isFinishing());
        assertEquals(null, HorizonAppBase.getInstance().getAuthManager().getActiveProfile());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next activity is AuthActivity, which lists the profiles again.
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileSelectFragment && listed(auth, 2)));
    }

    @Test
    public void aProfileWithAPinOpensFromProfileSelectOnlyWithItsPinAndAForgottenOneLeadsToHelp() throws Exception {
        MainActivity main = signInToMain("vic@example.com");
        // The owner's PIN, set as the profile edit sets it.
        ProfileModel owner = HorizonAppBase.getInstance().getAuthManager().getActiveProfile();
        // The PIN is set on the active profile's model and then saved through the client.
        owner.setPasscode("2468");
        boolean[] saved = new boolean[1];
        HorizonAppBase.getInstance().getHttpClient().updateProfileV2(owner, response -> saved[0] = true, error -> { });
        assertTrue(runUntil(() -> saved[0]));
        // Returns to profile select the same way as the side-menu case above.
        main.findViewById(R.id.profiles_return_container).performClick();
        // AuthActivity is built from the intent the main screen started.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileSelectFragment && listed(auth, 2)));

        ((GridView) auth.findViewById(R.id.profileselect_list)).performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> shown(auth) instanceof PasscodeFragment));
        // A wrong PIN, not the 2468 set above.
        enterPasscode(auth, 1, 1, 1, 1);
        String refused = MessageHelper.getLocalizedString(auth.getString(R.string.incorrectPasscodeDescription));
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // A wrong PIN starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Forgotten: contact us leaves the pad for the help page.
        auth.findViewById(R.id.contactUs).performClick();
        assertTrue(runUntil(() -> shown(auth) instanceof WebviewFragment));
        assertEquals(server.getBaseUrl() + "/web/help", shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back leaves the help page for profile select, which lists the same two tiles.
        auth.onBackPressed();
        assertTrue(runUntil(() -> shown(auth) instanceof ProfileSelectFragment && listed(auth, 2)));
        ((GridView) auth.findViewById(R.id.profileselect_list)).performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> shown(auth) instanceof PasscodeFragment));
        // The right PIN, after which the main screen starts.
        enterPasscode(auth, 2, 4, 6, 8);

        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aShakeOpensTheLocaleSelectorAndTheChosenCountrysConfigIsUsedAfterTheRestart() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The shadow SensorManager has no accelerometer until one is added, and the app needs one
        // to detect a shake.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = signInToMain("kit@example.com");
        // The config in use before the shake is for the GB region.
        assertEquals("GB", HorizonAppBase.getInstance().getConfig().getRegion());

        // About three g: a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {30f, 0f, 0f}).build());
        assertTrue(runUntil(() -> shownIn(main) instanceof LocaleSelectorFragment));
        ViewGroup countries = main.findViewById(R.id.locale_selector_list);
        // The second entry in the selector list is IE.
        assertEquals("IE", ((TextView) countries.getChildAt(1)).getText().toString());
        countries.getChildAt(1).performClick();

        // Choosing a country starts the splash again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The config as the splash screen asks for it again: the chosen country's.
        Object[] config = new Object[1];
        // ConfigManager comes from the app's RoboGuice injector. Only the three current-config
        // callbacks record anything, so any of them ends the wait.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ConfigManager.class).getConfig(true, new ConfigManager.ConfigListener() {
            @Override public void onConfigSuccess(ConfigResponseModel model) { config[0] = model; }
            @Override public void onConfigSuccessButError(ConfigResponseModel model) { config[0] = model; }
            @Override public void onConfigError(HorizonHttpError error) { config[0] = error; }
            @Override public void onOldConfigSuccess(OldConfig old) { }
            @Override public void onOldConfigSuccessButError(OldConfig old) { }
            @Override public void onOldConfigError(HorizonHttpError error) { }
        });
        assertTrue(runUntil(() -> config[0] != null));
        // The config now fetched is for the chosen IE region.
        assertEquals("IE", ((ConfigResponseModel) config[0]).getRegion());
    }

    @Test
    public void helpOpensItsPageWhereMailLinksGoToTheMailAppAndOthersLoadInPlaceUntilBack() throws Exception {
        MainActivity main = signInToMain("lou@example.com");

        main.findViewById(R.id.help_button).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof WebviewFragment));
        WebView page = main.findViewById(R.id.webview);
        // Help opens the server's help page in the web view.
        assertEquals(server.getBaseUrl() + "/web/help", shadowOf(page).getLastLoadedUrl());

        // What the page's links do, as the web engine asks the app; the engine keeps the pages loaded as history.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        // The client is the one the app set on the web view; its answers show how each link is
        // handled.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // True means the app handled the link itself: a mailto link starts an ACTION_SENDTO
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A page on the same server is handled too, by loading it in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(page, server.getBaseUrl() + "/web/tos"));
        assertEquals(server.getBaseUrl() + "/web/tos", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());

        // Back goes through the page's history first, then leaves it.
        main.onBackPressed();
        // One back press makes one goBack call, and the web view stays shown.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(shownIn(main) instanceof WebviewFragment);
        main.onBackPressed();
        // A second back leaves the web view.
        assertTrue(runUntil(() -> !(shownIn(main) instanceof WebviewFragment)));
    }

    @Test
    public void aPictureChosenInTheProfileReachesTheServer() throws Exception {
        MainActivity main = signInToMain("max@example.com");
        String before = profilesOnServer().get(0).getAvatarId();
        main.showEditProfile();
        assertTrue(runUntil(() -> shownIn(main) instanceof EditProfileFragment));

        main.findViewById(R.id.editPicture).performClick();
        assertTrue(runUntil(() -> shownIn(main) instanceof AvatarSelectFragment));
        GridView avatars = main.findViewById(R.id.avatarselect_list);
        assertTrue(runUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() > 1));
        // Item 1 is checked to differ from the current avatar, so the change can be seen on the
        // server.
        String chosen = ((CharacterItemModel) avatars.getAdapter().getItem(1)).getId();
        assertFalse(chosen.equals(before));
        avatars.performItemClick(null, 1, 1);

        assertTrue(runUntil(() -> shownIn(main) instanceof EditProfileFragment));
        assertTrue(runUntil(() -> {
            try {
                // profilesOnServer waits on its own inside this poll. Its InterruptedException is
                // wrapped, since the supplier cannot throw it.
                return chosen.equals(profilesOnServer().get(0).getAvatarId());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    private static boolean showingPage(MainActivity main, String path) {
        // True only for a content page showing exactly this path.
        return shownIn(main) instanceof ContentPageFragment && path.equals(((ContentPageFragment) shownIn(main)).getContentPath());
    }

    @Test
    public void aLinkOpenedInTheAppGoesToItsItemOrPageAndAnUnknownItemToHome() throws Exception {
        MainActivity main = signInToMain("ros@example.com");

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("horizon://view/detail/m2")));
        // A detail link for m2 ends on the film page /movie/m2.
        assertTrue(runUntil(() -> showingPage(main, "/movie/m2")));
        // The owner's pages.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("horizon://view/settings")));
        assertTrue(runUntil(() -> shownIn(main) instanceof SettingsFragment));
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("horizon://view/detail/no-such-item")));
        // An id the server does not know ends on the home page, path "/".
        assertTrue(runUntil(() -> showingPage(main, "/")));
    }

    @Test
    public void pushNotificationsTurnedOnAtTheFirstStartAreRegisteredForThisDevice() throws Exception {
        // GCMManager keeps the Application it first saw; each test has a new one.
        Field gcm = GCMManager.class.getDeclaredField("sInstance");
        gcm.setAccessible(true);
        gcm.set(null, null);
        MainActivity main = signInToMain("sal@example.com");

        Fragment[] modal = new Fragment[1];
        // The push modal is found by its tag once its view exists.
        assertTrue(runUntil(() -> (modal[0] = main.getSupportFragmentManager().findFragmentByTag("PushNotificationModal")) != null
                && modal[0].getView() != null));
        ArrayList<View> on = new ArrayList<>();
        // The on button is found by the same string resource the modal shows.
        modal[0].getView().findViewsWithText(on, main.getString(R.string.modal_push_notification_button_on), View.FIND_VIEWS_WITH_TEXT);
        on.get(0).performClick();

        // The first guest id on the server is this account's, and exactly one push token must
        // arrive for it.
        String guest = server.getGuestIds().get(0);
        assertTrue(runUntil(() -> server.getPushTokens(guest).size() == 1));
        // The choice is also kept in shared preferences under "push".
        assertTrue(HorizonAppBase.getInstance().getSharedPref().getBoolean("push", false));
    }

    /** Opens the inbox and its message with a coupon, or the one with none; the modal on it. */
    private static Fragment openMessage(MainActivity main, boolean withCoupon) throws Exception {
        main.showInbox();
        assertTrue(runUntil(() -> shownIn(main) instanceof MessagesFragment));
        GridView messages = main.findViewById(R.id.messages_list);
        // The inbox holds two messages, one with a coupon id and one without.
        assertTrue(runUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2));
        // Works out which index to open. If item 0 has no coupon, it gives 1 when a coupon is
        // wanted and 0 when none is; if item 0 has a coupon, the results swap.
        int chosen = ((InboxMessageModel) messages.getAdapter().getItem(0)).getCouponDefinitionId().isEmpty() == withCoupon ? 1 : 0;
        // The row is built straight from the adapter and clicked, so its own click listener
        // handles the tap, not the grid's item click.
        messages.getAdapter().getView(chosen, null, messages).performClick();
        Fragment[] modal = new Fragment[1];
        assertTrue(runUntil(() -> (modal[0] = main.getSupportFragmentManager().findFragmentByTag("MessageModal")) != null
                && modal[0].getView() != null));
        return modal[0];
    }

    @Test
    public void aMessageOpensTheContentItLinksTo() throws Exception {
        MainActivity main = signInToMain("pam@example.com");
        Fragment modal = openMessage(main, false);

        // On a message with no coupon, button1 opens the content it links to.
        modal.getView().findViewById(R.id.button1).performClick();

        assertTrue(runUntil(() -> showingPage(main, "/movie/m1")));
    }

    @Test
    public void aMessageShownWhenTheSystemRecreatesTheScreenIsShownAgainAndStillOpensItsContent() throws Exception {
        MainActivity main = signInToMain("ray@example.com");
        openMessage(main, false);

        // Recreation replaces the activity, and the new one is read back through
        // MainActivity.getInstance.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = (MainActivity) MainActivity.getInstance();
        Fragment[] modal = new Fragment[1];
        assertTrue(runUntil(() -> (modal[0] = again.getSupportFragmentManager().findFragmentByTag("MessageModal")) != null
                && modal[0].getView() != null));
        assertEquals("Your first film is waiting.", ((TextView) modal[0].getView().findViewById(R.id.displayedMessage)).getText().toString());
        modal[0].getView().findViewById(R.id.button1).performClick();
        assertTrue(runUntil(() -> showingPage(again, "/movie/m1")));
    }

    @Test
    public void aDeletedMessageLeavesTheInboxHereAndOnTheServer() throws Exception {
        MainActivity main = signInToMain("quin@example.com");
        Fragment modal = openMessage(main, false);

        // On this modal, button2 deletes the message.
        modal.getView().findViewById(R.id.button2).performClick();

        GridView messages = main.findViewById(R.id.messages_list);
        // The inbox grid drops to one message.
        assertTrue(runUntil(() -> messages.getAdapter().getCount() == 1));
        HorizonAppBase app = HorizonAppBase.getInstance();
        Object[] inbox = new Object[1];
        app.getHttpClient().getMessages(app.getAuthManager().getActiveProfile().getId(), r -> inbox[0] = r, e -> inbox[0] = e);
        assertTrue(runUntil(() -> inbox[0] != null));
        // The server also lists one message for the active profile.
        assertEquals(1, ((InboxResponseModel) inbox[0]).getInboxMessages().size());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void signUpGoesThroughBillingAndEndsAtItsUnpaidAnswer() throws Exception {
        AuthActivity auth = startAtWelcome();

        auth.findViewById(R.id.welcome_signup).performClick();
        // Sign-up leads to the same identity page, answered for an account the server has not
        // seen.
        answerOnIdentityPage("new.member@example.com");

        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(MessageHelper.getLocalizedString(auth.getString(R.string.subscriptionErrorSubscription)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The user is not let through to profile select.
        assertFalse(shown(auth) instanceof ProfileSelectFragment);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void signingInWithoutAnActiveSubscriptionOffersToResubscribeThroughBillingWhichAnswersUnpaid() throws Exception {
        AuthActivity auth = startAtSocialSignIn();
        // Registered beforehand through the app's own call, the account signs in with no 3001 (GUEST_INVALID_GUEST), whose outage
        // check kept the offer from showing when the registration that followed it came back before the outage status.
        JSONObject identity = server.getIdentityService().login("tom@example.com", "any password").getJSONObject("token");
        Object[] registered = new Object[1];
        HorizonAppBase.getInstance().getHttpClient().socialSignUp(SocialSignUpRequestModel.createForOneId(null, null, "tom@example.com", null, 0,
                SocialSignUpRequestModel.Gender.Unknown, identity.getString("swid"), identity.getString("access_token")), r -> registered[0] = r, e -> registered[0] = e);
        // Only a SocialGuestModel answer ends the wait.
        assertTrue(runUntil(() -> registered[0] instanceof SocialGuestModel));
        auth.findViewById(R.id.oneIdButton).performClick();
        answerOnIdentityPage("tom@example.com");

        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MessageHelper.getLocalizedString(auth.getString(R.string.iapExpiredSubscription)), shadowOf(offer).getMessage().toString());
        // The positive button takes up the offer and goes to billing.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second dialog, not the offer, brings billing's answer.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(MessageHelper.getLocalizedString(auth.getString(R.string.subscriptionErrorSubscription)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shown(auth) instanceof ProfileSelectFragment);
    }
}
