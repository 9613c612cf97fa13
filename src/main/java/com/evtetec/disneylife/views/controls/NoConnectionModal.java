/*
 * Full-screen notice shown when the device goes offline, with a button to open downloads and a
 * reconnect button. Its state comes from two calls: onOffline shows it and begins an offline
 * analytics flow, onOnline hides it and ends that flow, with wasOffline pairing the two. The
 * constructor applies the current network state once, and while attached to a window the view is
 * registered with ConnectionManager.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.readium.WebViewActivity;
import com.evtetec.disneylife.views.activities.BaseActivity;
import com.evtetec.disneylife.views.activities.HorizonMusicPlayerActivityBase;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivityBase;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerLiveStreamActivityBase;
import com.evtetec.disneylife.views.activities.INavActivity;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentAlbum;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentShow;
import com.evtetec.disneylife.views.fragments.downloads.DownloadOverviewFragment;

public class NoConnectionModal extends RelativeLayout implements ConnectionManager.IConnectionHandler {

    /**
     * Set by onOffline and cleared by onOnline, so the end-of-offline event is sent only after a
     * matching begin.
     */
    private boolean wasOffline = false;
    View openDownloadsButton;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public NoConnectionModal(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.no_connection_modal, this, true);

        HorizonTextView noInternetConnectionTV = (HorizonTextView)findViewById(R.id.noInternetConnection);
        noInternetConnectionTV.setText(MessageHelper.getLocalizedTitleString(context.getString(R.string.noInternetConnection)));

        openDownloadsButton = (Button)findViewById(R.id.goToDownloads);
        openDownloadsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownloads();
            }
        });

        findViewById(R.id.reconnect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reconnect();
            }
        });

        // Being constructed offline counts as entering offline mode and sends the begin event;
        // being constructed online just hides the modal.
        if (ConnectionManager.isNetworkAvailable(getContext())) {
            onOnline();
        } else {
            onOffline();
        }

    }

    public NoConnectionModal(Context context) {
        this(context, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConnectionManager.registerConnectionHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectionManager.removeConnectionHandler(this);
    }

    /**
     * Hides the modal before navigating; the hosting context must implement INavActivity for the
     * cast to succeed.
     */
    public void openDownloads() {
        setVisibility(GONE);
        ((INavActivity)getContext()).showDownloads();
    }

    /**
     * Only shows the activity's progress indicator and hides it 3000 ms later; the modal itself is
     * hidden only by onOnline or openDownloads.
     */
    public void reconnect() {
        ((BaseActivity)getContext()).showProgressIndicator();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)getContext()).hideProgressIndicator();
            }
        }, 3000);
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState connectionState) {

    }

    public void onOffline() {
        wasOffline = true;

        horizonApp.getAnalyticsManager().trackBeginUserFlowOfflineMode();

        // Inside a download screen the modal stays hidden unless the host is the live-stream
        // player; the begin event has already been sent either way.
        if (isInDownloads() && !isInLiveTvPlayer())
            return;


        setVisibility(VISIBLE);
        // In video, music and web view players the downloads button is hidden, leaving only
        // reconnect.
        if (isInPlayers()) {
            openDownloadsButton.setVisibility(GONE);
        } else {
            openDownloadsButton.setVisibility(VISIBLE);
        }
    }

    public void onOnline() {
        setVisibility(GONE);

        if (wasOffline) {
            horizonApp.getAnalyticsManager().trackEndUserFlowOfflineMode();
        }

        wasOffline = false;
    }

    /**
     * A null current fragment matches none of the three types and gives false.
     */
    private boolean isInDownloads() {
        return NavigationManager.getCurrentFragment() instanceof  DownloadOverviewFragment || NavigationManager.getCurrentFragment() instanceof DownloadFragmentAlbum
                || NavigationManager.getCurrentFragment() instanceof DownloadFragmentShow;
    }

    private boolean isInPlayers() {
        return getContext() instanceof HorizonVideoPlayerActivityBase
                || getContext() instanceof HorizonMusicPlayerActivityBase || getContext() instanceof WebViewActivity;
    }

    private boolean isInLiveTvPlayer() {
        return getContext() instanceof HorizonVideoPlayerLiveStreamActivityBase;
    }
}
