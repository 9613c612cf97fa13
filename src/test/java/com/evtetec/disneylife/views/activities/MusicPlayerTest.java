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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.framework.playback.ForegroundAudioService;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import server.RunningBackend;

/** An album played from its tile: the music player pages its songs and plays each in the background audio service. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private static final String ALBUM = "{\"id\":\"a1\",\"type\":\"album\",\"name\":\"Songs of the Sea\",\"songs\":["
            + "{\"id\":\"so1\",\"type\":\"recordingobject\",\"name\":\"Haul Away\",\"artists\":[\"The Deckhands\"],\"track_number\":1,\"length\":180},"
            + "{\"id\":\"so2\",\"type\":\"recordingobject\",\"name\":\"Low Tide\",\"artists\":[\"The Deckhands\"],\"track_number\":2,\"length\":200}]}";

    @Rule
    public RunningBackend backend = new RunningBackend();
    private HorizonAppBase app;

    /** The app started from its launcher activity, up to its config. */
    @Before
    public void startTheApp() {
        app = RunningBackend.startApp();
    }

    /** As Android does: binding to a service hands over that service's binder. */
    private void bindable(Class<? extends android.app.Service> type, android.os.IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), binder);
    }

    private String notifiedSong() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.get(Notification.EXTRA_TITLE));
    }

    @Test
    public void anAlbumPlaysInTheAudioServiceAndGoesOnToTheNextSong() throws Exception {
        app.updateCsgViewingPlanId("7");
        Intent intent = NavigationHelperBase.buildItemPlayerIntent(app, new Gson().fromJson(ALBUM, AlbumItemModel.class), false);
        assertEquals(HorizonMusicPlayerActivityBase.class.getName(), intent.getComponent().getClassName());

        ForegroundAudioService audio = Robolectric.buildService(ForegroundAudioService.class).create().get();
        bindable(ForegroundAudioService.class, audio.onBind(null));
        bindable(HorizonMediaInitializationFlowService.class,
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));

        HorizonMusicPlayerActivityBase player = Robolectric.buildActivity(HorizonMusicPlayerActivityBase.class, intent).setup().get();
        assertEquals("Songs of the Sea", ((TextView) player.findViewById(R.id.musicPlayerAlbumName)).getText().toString());
        ViewPager pages = player.findViewById(R.id.songCoverViewPager);
        assertEquals(2, pages.getAdapter().getCount());

        // The first song goes to the service as its start command; it plays in the foreground with its notification.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getAction() != null) {
                assertEquals("so1", started.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID"));
                audio.onStartCommand(started, 0, 1);
            }
        }
        runUntil(() -> shadowOf(audio).getLastForegroundNotification() != null);
        assertEquals("Haul Away", shadowOf(audio).getLastForegroundNotification().extras.get(Notification.EXTRA_TITLE));

        // Next: the pager turns and the bound service takes the second song.
        player.findViewById(R.id.musicSkipForwardButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runUntil(() -> "Low Tide".equals(notifiedSong()));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Low Tide", notifiedSong());
    }

    @Test
    public void theSeekBarFollowsASongPlayedFromItsAlbumsPageInTheAudioService() throws Exception {
        // Signed in, on Wi-Fi (streaming is kept to Wi-Fi unless the user allows mobile data).
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShellScreensTest shell = new ShellScreensTest();
        shell.server = backend.server;
        MainActivity main = shell.signInToMain("mo@example.com");
        main.showContentFragment("/album/a1");
        View[] play = new View[1];
        assertTrue(runUntil(() -> NavigationManager.getCurrentFragment().getView() != null
                && (play[0] = NavigationManager.getCurrentFragment().getView().findViewById(R.id.detail_play)) != null));
        ForegroundAudioService audio = Robolectric.buildService(ForegroundAudioService.class).create().get();
        bindable(ForegroundAudioService.class, audio.onBind(null));
        bindable(HorizonMediaInitializationFlowService.class,
                Robolectric.buildService(HorizonMediaInitializationFlowService.class).create().get().onBind(null));
        play[0].performClick();

        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && HorizonMusicPlayerActivityBase.class.getName().equals(next[0].getComponent().getClassName())));
        HorizonMusicPlayerActivityBase player = Robolectric.buildActivity(HorizonMusicPlayerActivityBase.class, next[0]).setup().get();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getAction() != null) {
                audio.onStartCommand(started, 0, 1);
            }
        }
        SeekBar seekBar = player.findViewById(R.id.SeekBar);
        assertTrue(runUntil(() -> seekBar.getMax() == 180));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, seekBar.getProgress());
    }
}
