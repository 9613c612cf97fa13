/*
 * Plays films end to end under Robolectric: it signs in through ShellScreensTest, opens a film's
 * page from home or by path, presses play, then drives HorizonVideoPlayerActivity and reads its
 * player, seek bar, option lists, end card and dialogs. startTheFirstFilm holds the shared path.
 * It forces a Wi-Fi network, signs in, clicks the first tile of home's first visible slider and
 * presses the page's play button. It then takes the started intent, registers the playback set-up
 * service's binder and only then sets up the player. Time moves by advancing the main looper's
 * clock, so playback positions follow the seconds idled.
 */
package com.evtetec.disneylife.views.activities;

import static com.evtetec.disneylife.views.activities.ShellScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.disneylife.views.controls.rendering.EndCardView;
import com.evtetec.disneylife.views.fragments.ContentPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdk.contentdirect.webservice.models.MediaThumbnail;

import server.BackendServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/** A film played from its tile in the video player, against the backend stand-in and the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Reused for its service start and stop around each test and its sign-in steps; its static
     * runUntil is the one imported above.
     */
    private final ShellScreensTest shell = new ShellScreensTest();

    @Before
    public void startServices() throws Exception {
        shell.startServices();
    }

    @After
    public void stopServices() {
        shell.stopServices();
    }

    /** The page at this path once its modules are shown. */
    static ViewGroup page(String path) {
        // Returns null rather than failing for any state not yet ready, so callers can poll it
        // through runUntil until the page appears.
        if (!(NavigationManager.getCurrentFragment() instanceof ContentPageFragment)) return null;
        ContentPageFragment page = (ContentPageFragment) NavigationManager.getCurrentFragment();
        if (!path.equals(page.getContentPath()) || page.getView() == null) return null;
        ViewGroup modules = page.getView().findViewById(R.id.content_module_list);
        // The page counts as shown only once the list holds two or more modules; with zero or one
        // child this returns null.
        return modules.getChildCount() > 1 ? modules : null;
    }

    private static TwoWayGridView firstSlider(ViewGroup modules) {
        for (int i = 0; i < modules.getChildCount(); i++) {
            // Looks for the grid inside each module, not in the list itself, and takes the first
            // visible module whose grid is a TwoWayGridView; hidden modules are passed over.
            View grid = modules.getChildAt(i).findViewById(R.id.module_grid);
            if (grid instanceof TwoWayGridView && modules.getChildAt(i).getVisibility() == View.VISIBLE) return (TwoWayGridView) grid;
        }
        return null;
    }

    private static boolean playing(HorizonVideoPlayerActivity player) {
        // A missing player counts as not playing, so this can be polled before the player exists.
        return player.getPlayer() != null && player.getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue();
    }

    private static long position(HorizonVideoPlayerActivity player) {
        // Dereferences getPlayer() directly, so call it only once playing() or a wait has seen a
        // player.
        return player.getPlayer().getPlaybackPositionSeconds();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by this many seconds and runs every task due meanwhile;
        // playback positions move with it, so idle(3) from the start reads back 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static EndCardView endCard(HorizonVideoPlayerActivity player) {
        // Searches direct children of the main layout only.
        for (int i = 0; i < player.mMainRelativeLayout.getChildCount(); i++) {
            if (player.mMainRelativeLayout.getChildAt(i) instanceof EndCardView) return (EndCardView) player.mMainRelativeLayout.getChildAt(i);
        }
        return null;
    }

    /** Whether the server holds this position for the profile, read as the app reads it before it plays an episode. */
    private static boolean serverHolds(String contentId, int seconds) {
        HorizonAppBase app = HorizonAppBase.getInstance();
        Object[] got = new Object[1];
        // A success stores the response's current position and an error stores the error object
        // itself, so got[0] is non-null either way once an answer arrives.
        app.getHttpClient().getRecentEventData(app.getAuthManager().getActiveProfile().getId(), contentId,
                response -> got[0] = response.getCurrentPosition(), error -> got[0] = error);
        // Idles the main looper until an answer lands or 30 s of wall-clock time pass, whichever
        // comes first.
        for (long end = System.currentTimeMillis() + 30000; got[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // True only when got[0] is a Double equal to seconds, e.g. 3.0 for 3; an error, a timeout
        // leaving null, or another boxed type gives false, which lets runUntil keep asking.
        return Double.valueOf(seconds).equals(got[0]);
    }

    /** The first film of home's first slider, from its page's play button to the player. */
    private HorizonVideoPlayerActivity playTheFirstFilm() throws Exception {
        return startTheFirstFilm().get();
    }

    private ActivityController<HorizonVideoPlayerActivity> startTheFirstFilm() throws Exception {
        // On Wi-Fi: streaming is kept to Wi-Fi unless the user allows mobile data.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shell.signInToMain("vic@example.com");
        assertTrue(runUntil(() -> page("/") != null && firstSlider(page("/")) != null));
        // Position 0 is the first tile, which opens /movie/m1 in this data.
        firstSlider(page("/")).performItemClick(null, 0, 0);
        assertTrue(runUntil(() -> page("/movie/m1") != null));
        // The play button sits in the page's first module.
        page("/movie/m1").getChildAt(0).findViewById(R.id.detail_play).performClick();

        Intent[] next = new Intent[1];
        // Each polled intent is kept in the array so the matched one is there for the class check
        // and the build below.
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HorizonVideoPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        // As Android does: binding to the playback set-up service hands over its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), HorizonMediaInitializationFlowService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), HorizonMediaInitializationFlowService.class),
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));
        // Built with the captured intent so the player gets the film the page asked for; the
        // binder above must be registered before setup(), which runs the activity's create, start
        // and resume.
        return Robolectric.buildActivity(HorizonVideoPlayerActivity.class, next[0]).setup();
    }

    @Test
    public void aFilmFromItsTilePlaysPausesSeeksAndGoesOnFromItsEndCardToTheNextFilm() throws Exception {
        HorizonVideoPlayerActivity player = playTheFirstFilm();

        // The stream plays and its position advances with the clock.
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);
        // The seek bar's max equals the film's length in seconds, 5400 for this film.
        assertTrue(runUntil(() -> playing(player) && seekBar.getMax() == 5400));
        // Served with no licence token, the film plays as unprotected.
        assertFalse(player.mPlayMediaRequest.isProtected);
        idle(3);
        assertEquals(3, position(player));
        // Its audio and subtitle options opened and closed.
        player.findViewById(R.id.video_cc_audio_options_button).performClick();
        // Pressed twice: the first press opens the options and the second closes them.
        player.findViewById(R.id.video_cc_audio_options_button).performClick();

        // Paused, the position holds, and the player reports it to the server.
        player.findViewById(R.id.video_play_pause_button).performClick();
        // Five seconds pass while paused, yet the position stays at 3.
        idle(5);
        assertEquals(IMediaPlayer.PlayerState.PAUSED.getValue(), player.getPlayer().getPlayerState());
        assertEquals(3, position(player));
        // Waits until the server gives back 3.0 as this profile's position for m1.
        assertTrue(runUntil(() -> serverHolds("m1", 3)));

        // Played on and dragged into the credits: the end card comes up; the film runs to its end,
        // and when the card's countdown runs out the next film plays in the same player.
        player.findViewById(R.id.video_play_pause_button).performClick();
        intoTheCredits(player);
        // From 5395, 5 s of playing reaches 5400, the film's end.
        idle(5);
        assertEquals(5400, position(player));
        // Six more seconds let the end card's countdown run out and the next film load.
        idle(6);
        // m2 is 6000 s long, so a max of 6000 shows the seek bar was reset for it.
        assertTrue(runUntil(() -> "m2".equals(player.getCoreId()) && playing(player) && seekBar.getMax() == 6000));
        // Its options are its own: its one medium, not the first film's two.
        player.findViewById(R.id.video_cc_audio_options_button).performClick();
        ListView audio = player.findViewById(R.id.video_audio_options_list);
        assertEquals(1, audio.getAdapter().getCount());
        assertEquals(Integer.valueOf(1002), ((MediaThumbnail) audio.getAdapter().getItem(0)).Id);
    }

    @Test
    public void aFilmShorterThanTenSecondsPlaysOnPastItsFirstSeconds() throws Exception {
        // The stand-in's data with the first film cut to 5 s.
        Path stock = Paths.get("stubs/server/data");
        // Copied to a temp directory so the stock data stays unchanged for other tests.
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(stock)) {
            // Files.walk visits each directory before its contents, so each target directory
            // exists before files are copied into it; the root maps onto data itself.
            for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, data.resolve(stock.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Every occurrence of that exact text, spacing included, becomes 5; if the spacing differs
        // nothing changes and the max check below fails.
        Files.writeString(data.resolve("catalogue.json"), Files.readString(stock.resolve("catalogue.json")).replace("\"length\": 5400", "\"length\": 5"));
        shell.stopServices();
        // The data property is set only around the restart, so later tests read the stock data.
        System.setProperty(BackendServer.DATA_PROPERTY, data.toString());
        shell.startServices();
        System.clearProperty(BackendServer.DATA_PROPERTY);

        HorizonVideoPlayerActivity player = playTheFirstFilm();
        assertTrue(runUntil(() -> playing(player) && ((SeekBar) player.findViewById(R.id.video_seekbar)).getMax() == 5));
        idle(3);
        // After 3 s the position reads 3, short of the 5 s end.
        assertEquals(3, position(player));
    }

    /** Dragged into the credits while it plays, the film brings up its end card. */
    private static void intoTheCredits(HorizonVideoPlayerActivity player) throws InterruptedException {
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);
        // Drives the seek bar's own listener with the calls a user drag makes: start, a change,
        // stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 5395, 5 s before the 5400 s end, with fromUser true as a real drag has.
        drag.onProgressChanged(seekBar, 5395, true);
        drag.onStopTrackingTouch(seekBar);
        // Waits until playback has resumed at or past the dragged point.
        assertTrue(runUntil(() -> playing(player) && position(player) >= 5395));
        // One more second of playing lets the end card appear.
        idle(1);
        assertTrue(runUntil(() -> endCard(player) != null));
    }

    @Test
    public void theEndCardsListHiddenComesBackFromItsWhatsUpNextButton() throws Exception {
        HorizonVideoPlayerActivity player = playTheFirstFilm();
        assertTrue(runUntil(() -> playing(player) && ((SeekBar) player.findViewById(R.id.video_seekbar)).getMax() == 5400));
        intoTheCredits(player);
        EndCardView card = endCard(player);
        card.findViewById(R.id.hide_button).performClick();
        idle(1);
        // After 1 s of clock the card's main view is gone.
        assertEquals(View.GONE, card.findViewById(R.id.main_view).getVisibility());
        View whatsUpNext = card.findViewById(R.id.expand_button);
        // The button must be both shown and fully opaque before it is pressed.
        assertTrue(whatsUpNext.isShown() && whatsUpNext.getAlpha() == 1);
        whatsUpNext.performClick();
        idle(1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.main_view).getVisibility());
    }

    @Test
    public void aProtectedFilmFromItsPageIsRefusedAtTheLicenceStepAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain("pam@example.com");
        // Film m3 is opened by its path rather than from a home tile.
        main.showContentFragment("/movie/m3");
        assertTrue(runUntil(() -> page("/movie/m3") != null));
        page("/movie/m3").getChildAt(0).findViewById(R.id.detail_play).performClick();

        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Same binder hand-over as in startTheFirstFilm, needed before the player is set up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), HorizonMediaInitializationFlowService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), HorizonMediaInitializationFlowService.class),
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));
        HorizonVideoPlayerActivity player = Robolectric.buildActivity(HorizonVideoPlayerActivity.class, next[0]).setup().get();

        // The DRM agent, its activation refused, gets no licence: the player says so and plays nothing.
        AlertDialog[] shown = new AlertDialog[1];
        // Re-reads the latest dialog on each poll until one is showing and its message ends with
        // error code 102.
        assertTrue(runUntil(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
                && shadowOf(shown[0]).getMessage().toString().endsWith("Error Code: 102")));
        assertEquals("Playback not allowed", shadowOf(shown[0]).getTitle().toString());
        assertEquals("This film's licence could not be obtained, so it can't be played on this device.\n\nError Code: 102",
                shadowOf(shown[0]).getMessage().toString());
        assertFalse(playing(player));
    }

    @Test
    public void theSubtitleAndAudioOptionsOfAnHlsFilmOpenWithOffAndItsMediaAndTheSecondAudioPlaysItsOwnStream() throws Exception {
        HorizonVideoPlayerActivity player = playTheFirstFilm();
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);
        assertTrue(runUntil(() -> playing(player) && seekBar.getMax() == 5400));

        player.findViewById(R.id.video_cc_audio_options_button).performClick();

        View options = player.findViewById(R.id.video_cc_audio_options_container);
        assertEquals(View.VISIBLE, options.getVisibility());
        ListView subtitles = player.findViewById(R.id.video_cc_options_list);
        // One subtitle entry, "Off"; the audio list has two, the second labelled from the
        // adapter's own row view.
        assertEquals(1, subtitles.getAdapter().getCount());
        assertEquals("Off", subtitles.getAdapter().getItem(0));
        ListView audio = player.findViewById(R.id.video_audio_options_list);
        assertEquals(2, audio.getAdapter().getCount());
        assertEquals("Fran\u00e7ais", ((TextView) audio.getAdapter().getView(1, null, audio).findViewById(R.id.videoOptionText)).getText().toString());
        // "Off" closes the options; the film plays on.
        subtitles.performItemClick(null, 0, 0);
        assertEquals(View.GONE, options.getVisibility());
        assertTrue(playing(player));

        // The second audio: the film is fetched again with that medium and plays its own stream.
        player.findViewById(R.id.video_cc_audio_options_button).performClick();
        // Position 1 picks the second audio; the new request's URL must end with that medium's HLS
        // path, 1008.
        audio.performItemClick(null, 1, 1);
        assertTrue(runUntil(() -> playing(player) && player.mPlayMediaRequest.contentUrl.endsWith("/media/hls/1008/index.m3u8")));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletAFilmTurnedUprightKeepsItsTwoAudioLanguagesAndTheSecondPlays() throws Exception {
        ActivityController<HorizonVideoPlayerActivity> controller = startTheFirstFilm();
        HorizonVideoPlayerActivity player = controller.get();
        // availableMedia must be filled before the turn so the audio list has entries to keep.
        assertTrue(runUntil(() -> playing(player) && player.availableMedia != null));

        // Turned upright: the player declares the turn in the manifest, so it stays with the film's media.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The activity is read from the controller again after the change, and later checks go
        // through this reference.
        HorizonVideoPlayerActivity turned = controller.get();
        assertTrue(runUntil(() -> playing(turned)));

        turned.findViewById(R.id.video_cc_audio_options_button).performClick();
        ListView audio = turned.findViewById(R.id.video_audio_options_list);
        // Both audio entries are still listed after the turn.
        assertEquals(2, audio.getAdapter().getCount());
        audio.performItemClick(null, 1, 1);
        assertTrue(runUntil(() -> playing(turned) && turned.mPlayMediaRequest.contentUrl.endsWith("/media/hls/1008/index.m3u8")));
    }
}
