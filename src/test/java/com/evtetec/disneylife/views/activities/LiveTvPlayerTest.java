/*
 * Plays live TV end to end under Robolectric through the app's real screens. Each case signs in
 * with ShellScreensTest's helpers, taps the side menu's /livetv entry, and builds the player
 * activity from the intent that tap recorded. It then polls the player's state, its current
 * channel and the URL of its play request. The guide is reached by idling the main looper and
 * tapping the touch overlay. Network changes are made through ConnectivityManager's shadow and
 * then announced with a CONNECTIVITY_ACTION broadcast.
 */
package com.evtetec.disneylife.views.activities;

import static com.evtetec.disneylife.views.activities.ShellScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.fragments.settings.DeviceSettingsFragment;
import com.evtetec.disneylife.views.controls.EpgChannelButton;
import com.evtetec.disneylife.views.controls.SideMenuButton;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

/** Live TV from the side menu: the channels, the streaming token, the stream and the guide, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvPlayerTest {

    private final ShellScreensTest shell = new ShellScreensTest();

    @Before
    public void startServices() throws Exception {
        shell.startServices();
        // ConnectionManager keeps the Application it first saw; each test here has a new one.
        Field app = ConnectionManager.class.getDeclaredField("horizonApp");
        app.setAccessible(true);
        app.set(null, HorizonAppBase.getInstance());
    }

    @After
    public void stopServices() {
        shell.stopServices();
    }

    private static SideMenuButton menuButton(MainActivity main, String url) {
        // Scans only the direct children of the side menu list and matches each SideMenuButton on
        // its URL.
        ViewGroup list = main.findViewById(R.id.side_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof SideMenuButton && url.equals(((SideMenuButton) child).getUrl())) {
                return (SideMenuButton) child;
            }
        }
        // Null until the menu has been filled, which is why callers poll it through runUntil
        // before they click.
        return null;
    }

    /** Opens live TV from the side menu, on Wi-Fi (streaming is kept to Wi-Fi unless the user allows mobile data). */
    private HorizonVideoPlayerLiveStreamActivity openLiveTv(String email) throws Exception {
        // Wi-Fi is made the active network before sign-in, so the player can start without the
        // Wi-Fi-only dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain(email);
        assertTrue(runUntil(() -> menuButton(main, "/livetv") != null));

        menuButton(main, "/livetv").performClick();
        // Under Robolectric the click only records the started intent; the activity is built from
        // that intent by hand below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HorizonVideoPlayerLiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the player sends its
        // play request as a real launch would.
        return Robolectric.buildActivity(HorizonVideoPlayerLiveStreamActivity.class, intent).setup().get();
    }

    private static boolean playing(HorizonVideoPlayerLiveStreamActivity player, String channelId) {
        // All three must agree: the player reports PLAYING, the activity's current channel has the
        // given id, and the play request's URL holds that id. For "c2" the URL must contain
        // "/live/c2/", so a URL still left from c1 fails the check.
        return player.getPlayer() != null && player.getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()
                && player._currentChannel.getChannelId().equals(channelId)
                && player.mPlayMediaRequest.contentUrl.contains("/live/" + channelId + "/");
    }

    @Test
    public void liveTvFromTheSideMenuPlaysTheFirstChannelWithItsGuide() throws Exception {
        HorizonVideoPlayerLiveStreamActivity player = openLiveTv("liv@example.com");

        // The stream plays only with the token the server gave for this channel.
        assertTrue(runUntil(() -> playing(player, "c1")));
        // The guide of the playing channel, asked for half a second after the play request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The guide view can still be null right after idleFor, so the check keeps polling until
        // the view exists.
        assertTrue(runUntil(() -> player._epgModuleView != null));
        TwoWayGridView guide = player._epgModuleView.findViewById(R.id.epg_module_grid);
        // Passes once the guide grid's adapter holds at least one programme.
        assertTrue(guide.getAdapter().getCount() > 0);
    }

    @Test
    public void liveTvKeptToWifiPausesAndSaysSoWhenTheConnectionMovesToMobileData() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Mobile data starts out registered but disconnected. The case then makes it connected
        // and, later and separately, the active network, so each broadcast carries a single
        // change.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        HorizonVideoPlayerLiveStreamActivity player = openLiveTv("wif@example.com");
        assertTrue(runUntil(() -> playing(player, "c1")));

        // Mobile data coming up beside Wi-Fi leaves Wi-Fi in use: the channel plays on.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Robolectric delivers this broadcast to the registered receivers on the main looper, and
        // idleFor below runs them.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checked without polling: after a full second of looper time the player must still be
        // playing c1.
        assertTrue(playing(player, "c1"));

        // Only now does mobile become the active network. This is the change the Wi-Fi-only rule
        // reacts to by pausing the player.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(runUntil(() -> player.getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PAUSED.getValue()
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals("Streaming and downloads are kept to Wi-Fi. Allow mobile data in device settings to go on now.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Its only way out closes the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(player::isFinishing));
    }

    private static EpgChannelButton channelButton(HorizonVideoPlayerLiveStreamActivity player, String channelId) {
        // Returns null while there is no guide or while its content container is empty, as it is
        // when the guide is hidden. Callers poll until a button appears.
        if (player._epgModuleView == null || player._epgContent.getChildCount() == 0) {
            return null;
        }
        ViewGroup row = player._epgModuleView.findViewById(R.id.channel_image_content);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each child of the channel row is cast to EpgChannelButton, so the row is taken to
            // hold only channel buttons.
            EpgChannelButton button = (EpgChannelButton) row.getChildAt(i);
            if (button.getChannel().getChannelId().equals(channelId)) {
                return button;
            }
        }
        return null;
    }

    private static EpgItemModel firstProgramme(HorizonVideoPlayerLiveStreamActivity player) {
        TwoWayGridView guide = player._epgModuleView.findViewById(R.id.epg_module_grid);
        // Null until the grid has an adapter; otherwise the adapter's item 0, cast to
        // EpgItemModel.
        return guide.getAdapter() == null ? null : (EpgItemModel) guide.getAdapter().getItem(0);
    }

    /** Live TV playing the first channel, whose guide a tap hides; the next brings it up with its channels ready to choose. */
    private HorizonVideoPlayerLiveStreamActivity openLiveTvAndShowTheGuideAgain(String email) throws Exception {
        HorizonVideoPlayerLiveStreamActivity player = openLiveTv(email);
        assertTrue(runUntil(() -> playing(player, "c1")));
        // Gives the guide request its half-second delay, as in the first case, before the guide is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(runUntil(() -> player._epgModuleView != null));

        // The overlay takes the taps that hide the guide and show it again.
        View overlay = player.findViewById(R.id.touch_event_overlay);
        overlay.performClick();
        // Each poll moves the looper on by 100 ms, so a delayed hide gets time to finish. The loop
        // ends when the guide's content container has no children.
        assertTrue(runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player._epgContent.getChildCount() == 0;
        }));
        // The second tap starts showing the guide again. Callers wait for its channel buttons
        // themselves, because they appear later.
        overlay.performClick();
        return player;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheGuideShowsItsProgrammesAndASeeMoreTappedOpensItsContent() throws Exception {
        HorizonVideoPlayerLiveStreamActivity player = openLiveTvAndShowTheGuideAgain("tab@example.com");
        TwoWayGridView[] guide = new TwoWayGridView[1];
        // A one-element array lets the lambda keep the grid it found, since a lambda can capture
        // only effectively final locals.
        assertTrue(runUntil(() -> (guide[0] = player.findViewById(R.id.epg_module_grid)) != null && guide[0].getChildCount() > 0));

        // The programme's "see more" shows whole on the screen; a tap on it opens the programme's content.
        View seeMore = guide[0].getChildAt(0).findViewById(R.id.epg_see_more_text);
        Rect shown = new Rect();
        // getGlobalVisibleRect fills shown with the part of the label on screen. A visible height
        // equal to the view's own height means no part of it is clipped.
        assertTrue(seeMore.isShown() && seeMore.getGlobalVisibleRect(shown) && shown.height() == seeMore.getHeight());
        // Read before the tap, because the tap finishes the player and moves on to this content
        // path.
        String path = firstProgramme(player).getContentPath();
        View screen = player.getWindow().getDecorView();
        // The touch is sent to the decor view at the centre of the label's visible part, so it
        // goes through real hit-testing instead of calling the label's listener.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        // Passes once the main screen shows a content page for the programme's path; the player
        // must be finishing by then.
        assertTrue(runUntil(() -> VideoPlayerTest.page(path) != null));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aChannelChosenInTheGuidePlaysWithItsOwnTokenAndGuide() throws Exception {
        HorizonVideoPlayerLiveStreamActivity player = openLiveTvAndShowTheGuideAgain("cha@example.com");
        EpgChannelButton[] two = new EpgChannelButton[1];
        // Waits both for c2's button and for its click listener, so the click is sent only once
        // there is a listener to receive it.
        assertTrue(runUntil(() -> (two[0] = channelButton(player, "c2")) != null && two[0].hasOnClickListeners()));
        two[0].performClick();

        assertTrue(runUntil(() -> playing(player, "c2")));
        // The chosen channel is also kept app-wide in HorizonAppBase, not only in the player.
        assertEquals("c2", HorizonAppBase.getInstance().getChosenChannel().getChannelId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The guide is fetched again for the new channel, so its first programme must carry c2 as
        // its property code.
        assertTrue(runUntil(() -> firstProgramme(player) != null && "c2".equals(firstProgramme(player).getPropertyCode())));
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp")
    public void onANarrowPhoneTheRowSwipedShowsItsLastChannelWholeAndATapPlaysItAndKeepsItInView() throws Exception {
        HorizonVideoPlayerLiveStreamActivity player = openLiveTvAndShowTheGuideAgain("nar@example.com");
        EpgChannelButton[] two = new EpgChannelButton[1];
        assertTrue(runUntil(() -> (two[0] = channelButton(player, "c2")) != null && two[0].hasOnClickListeners()));

        // A swipe to the left along the row brings in the last channel, shown at least as wide as the first channel's button.
        View screen = player.getWindow().getDecorView();
        Rect shown = new Rect();
        channelButton(player, "c1").getGlobalVisibleRect(shown);
        // The swipe starts one pixel inside the right edge, at the height of c1's button. It
        // passes the screen's midpoint and ends at x = 0, a full-width drag to the left.
        int right = screen.getWidth() - 1, y = shown.centerY();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        // Lets any fling or scroll settle before the buttons are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The visible part of c2's button must be at least as wide as c1's whole button, so a
        // half-shown button fails.
        assertTrue(two[0].getGlobalVisibleRect(shown) && shown.width() >= channelButton(player, "c1").getWidth());
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        assertTrue(runUntil(() -> playing(player, "c2")));
        // The row built again for the playing channel shows its button whole.
        assertTrue(runUntil(() -> channelButton(player, "c2") != null && channelButton(player, "c2") != two[0]
                && channelButton(player, "c2").getGlobalVisibleRect(shown) && shown.width() == channelButton(player, "c2").getWidth()));
    }

    @Test
    public void mobileDataAllowedInDeviceSettingsLetsLiveTvPlayOffWifiAndTheGoodQualityCapsDownloads() throws Exception {
        // Mobile is the active network from the start, so the first live TV click meets the
        // Wi-Fi-only rule.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain("mob@example.com");
        assertTrue(runUntil(() -> menuButton(main, "/livetv") != null));

        // Streaming is kept to Wi-Fi at first: live TV only says so.
        menuButton(main, "/livetv").performClick();
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The refusal comes before the player's intent is sent: no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main.showSettings();
        assertTrue(runUntil(() -> main.findViewById(R.id.device_settings) != null));
        main.findViewById(R.id.device_settings).performClick();
        // The device settings page is a DeviceSettingsFragment in the main fragment container.
        assertTrue(runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DeviceSettingsFragment));
        ToggleButton wifiOnly = main.findViewById(R.id.tb_wifi);
        // The Wi-Fi-only toggle starts checked, and no download bitrate cap is set yet.
        assertTrue(wifiOnly.isChecked());
        assertNull(ApplicationSettings.getInstance().getManifestDownloadMaxBitrate());
        // Unchecks Wi-Fi only. No confirmation is waited for here, so the click alone turns the
        // rule off.
        wifiOnly.performClick();
        main.findViewById(R.id.radioButtonGood).performClick();

        // The same menu button as before now leads to the player, on mobile data.
        menuButton(main, "/livetv").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HorizonVideoPlayerLiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        // Choosing Good sets the manifest download cap to 1500000, read back as an Integer.
        assertEquals(Integer.valueOf(1500000), ApplicationSettings.getInstance().getManifestDownloadMaxBitrate());
    }
}
