package com.evtetec.disneylife.views.activities;

import static com.evtetec.disneylife.views.activities.ShellScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.views.controls.SideMenuButton;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Live TV from the side menu: the channels, the streaming token, the stream and the guide, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvPlayerTest {

    private final ShellScreensTest shell = new ShellScreensTest();

    @Before
    public void startServices() throws Exception {
        shell.startServices();
    }

    @After
    public void stopServices() {
        shell.stopServices();
    }

    private static SideMenuButton menuButton(MainActivity main, String url) {
        ViewGroup list = main.findViewById(R.id.side_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof SideMenuButton && url.equals(((SideMenuButton) child).getUrl())) {
                return (SideMenuButton) child;
            }
        }
        return null;
    }

    @Test
    public void liveTvFromTheSideMenuPlaysTheFirstChannelWithItsGuide() throws Exception {
        // On Wi-Fi: streaming is kept to Wi-Fi unless the user allows mobile data.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = shell.signInToMain("liv@example.com");
        assertTrue(runUntil(() -> menuButton(main, "/livetv") != null));

        menuButton(main, "/livetv").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HorizonVideoPlayerLiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        HorizonVideoPlayerLiveStreamActivity player = Robolectric.buildActivity(HorizonVideoPlayerLiveStreamActivity.class, intent).setup().get();

        // The stream plays only with the token the server gave for this channel.
        assertTrue(runUntil(() -> player.getPlayer() != null
                && player.getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()));
        assertEquals("c1", player._currentChannel.getChannelId());
        // The guide of the playing channel, asked for half a second after the play request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(runUntil(() -> player._epgModuleView != null));
        TwoWayGridView guide = player._epgModuleView.findViewById(R.id.epg_module_grid);
        assertTrue(guide.getAdapter().getCount() > 0);
    }
}
