/*
 * Plays an album, or a single linked song, under Robolectric, with the audio services built by
 * hand. Robolectric's bindService is set up to hand back each built service's binder. The start
 * commands the player sends are drained from the shadow application and passed to the service's
 * onStartCommand. Sign-in goes through ShellScreensTest, whose startServices and stopServices run
 * around each case. The app field is set once sign-in has created the HorizonAppBase instance, and
 * bindable and notifiedSong read it.
 */
package com.evtetec.disneylife.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.playback.ForegroundAudioService;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.disneylife.views.fragments.player.AlbumSongFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** An album played from its page: the music player pages its songs and plays each in the background audio service. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private final ShellScreensTest shell = new ShellScreensTest();
    /**
     * Set after sign-in. bindable and notifiedSong read it, so they are called only after
     * playAlbum or the explicit assignment in the last case.
     */
    private HorizonAppBase app;

    @Before
    public void startServices() throws Exception {
        shell.startServices();
    }

    @After
    public void stopServices() {
        shell.stopServices();
    }

    /** As Android does: binding to a service hands over that service's binder. */
    private void bindable(Class<? extends android.app.Service> type, android.os.IBinder binder) {
        // Pairs an intent for this service class with the given binder, so a later bindService
        // with an equal intent connects to it. Each case calls this before building the player,
        // which binds as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), binder);
    }

    private String notifiedSong() {
        // Reads every notification the NotificationManager shadow has recorded for the app.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the most recent notification, the last in the list. String.valueOf turns a missing
        // title into the text "null"; only an empty list gives a real null.
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.get(Notification.EXTRA_TITLE));
    }

    /** Signs in, opens the album's page and presses play: returns the intent that starts the player. */
    private Intent playAlbum(String email) throws Exception {
        // On Wi-Fi: streaming is kept to Wi-Fi unless the user allows mobile data.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain(email);
        app = HorizonAppBase.getInstance();
        // Opens the album page directly through the main screen, not through any navigation.
        main.showContentFragment("/album/a1");
        assertTrue(runUntil(() -> VideoPlayerTest.page("/album/a1") != null));
        // The play button is found in the page's first child.
        VideoPlayerTest.page("/album/a1").getChildAt(0).findViewById(R.id.detail_play).performClick();
        Intent[] next = new Intent[1];
        // Keeps polling until the play click has started an activity, and returns that intent.
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void anAlbumPlaysInTheAudioServiceAndGoesOnToTheNextSong() throws Exception {
        Intent intent = playAlbum("mel@example.com");
        assertEquals(HorizonMusicPlayerActivityBase.class.getName(), intent.getComponent().getClassName());

        // Only created, not started, so its start commands are delivered to it by hand below.
        ForegroundAudioService audio = Robolectric.buildService(ForegroundAudioService.class).create().get();
        // onBind(null) returns the service's binder, which the player then gets when it binds.
        bindable(ForegroundAudioService.class, audio.onBind(null));
        bindable(HorizonMediaInitializationFlowService.class,
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));

        HorizonMusicPlayerActivityBase player = Robolectric.buildActivity(HorizonMusicPlayerActivityBase.class, intent).setup().get();
        assertEquals("Songs of the Sea", ((TextView) player.findViewById(R.id.musicPlayerAlbumName)).getText().toString());
        // The album's two songs, each once.
        ViewPager pages = player.findViewById(R.id.songCoverViewPager);
        // The album has two songs, so the adapter count is 2, with no song repeated.
        assertEquals(2, pages.getAdapter().getCount());
        // A song's page is the pager's height, so none of it is cut off below.
        assertEquals(pages.getHeight(), pages.getChildAt(0).getHeight());

        // The first song goes to the service as its start command; it plays in the foreground with its notification.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Only intents with an action are taken as the play command. The others are drained
            // from the queue and ignored.
            if (started.getAction() != null) {
                assertEquals("so1", started.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID"));
                // Flags 0 and start id 1, as for a first start.
                audio.onStartCommand(started, 0, 1);
            }
        }
        // Waits for the service to post its foreground notification. The result is not asserted;
        // the next line fails if none appeared.
        runUntil(() -> shadowOf(audio).getLastForegroundNotification() != null);
        assertEquals("Haul Away", shadowOf(audio).getLastForegroundNotification().extras.get(Notification.EXTRA_TITLE));
        // The seek bar follows the song's position in the service.
        SeekBar seekBar = player.findViewById(R.id.SeekBar);
        // The bar counts in seconds: its max is 180 for the song, and after the looper runs 3
        // seconds of playback the progress is 3.
        assertTrue(runUntil(() -> seekBar.getMax() == 180));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, seekBar.getProgress());

        // Next: the pager turns and the bound service takes the second song.
        player.findViewById(R.id.musicSkipForwardButton).performClick();
        // Gives the pager's page turn and the skip's delayed work 600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waits for the notification to show the second song's title. The current page is checked
        // after it.
        runUntil(() -> "Low Tide".equals(notifiedSong()));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Low Tide", notifiedSong());
    }

    @Test
    public void theSongPagesShowTheirAlbumWhenThePlayerIsRestoredWithoutTheAlbumInMemory() throws Exception {
        Intent intent = playAlbum("ned@example.com");
        // Both services are made bindable before the player is built, as in the first case.
        bindable(ForegroundAudioService.class, Robolectric.buildService(ForegroundAudioService.class).create().get().onBind(null));
        bindable(HorizonMediaInitializationFlowService.class,
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));
        ActivityController<HorizonMusicPlayerActivityBase> player = Robolectric.buildActivity(HorizonMusicPlayerActivityBase.class, intent).setup();

        // As in a new process, where the system restores the pages but nothing has run newInstance.
        Field album = AlbumSongFragment.class.getDeclaredField("album");
        // The field is static, so it is cleared with a null receiver. Recreation then has to build
        // the pages without the album that newInstance would have set.
        album.setAccessible(true);
        album.set(null, null);
        // Destroys the activity and builds it again from its saved state, so the pager's fragments
        // come back as the system restores them.
        player.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = player.get().findViewById(R.id.songCoverViewPager);
        Set<String> titles = new HashSet<>();
        // Collects the titles of the pages the pager has attached. A Set ignores order and
        // repeats, so both songs must show.
        for (int i = 0; i < pages.getChildCount(); i++) {
            titles.add(((TextView) pages.getChildAt(i).findViewById(R.id.albumSongTitle)).getText().toString());
        }
        assertEquals(Set.of("Haul Away", "Low Tide"), titles);
    }

    @Test
    public void aSongLinkedOnItsOwnGoesToTheAudioService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain("sol@example.com");
        app = HorizonAppBase.getInstance();
        // Sent as a new intent to the running main screen, as a link tapped while the app is open
        // would be.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("horizon://play/so1")));
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HorizonMusicPlayerActivityBase.class.getName(), next[0].getComponent().getClassName());
        bindable(ForegroundAudioService.class, Robolectric.buildService(ForegroundAudioService.class).create().get().onBind(null));
        bindable(HorizonMediaInitializationFlowService.class,
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));

        // Played on its own, the song comes with no album; it still goes to the service as its start command.
        Robolectric.buildActivity(HorizonMusicPlayerActivityBase.class, next[0]).setup();
        String sent = null;
        // Drains every started service. The last one with an action decides the value of sent.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getAction() != null) {
                sent = started.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID");
            }
        }
        assertEquals("so1", sent);
    }
}
