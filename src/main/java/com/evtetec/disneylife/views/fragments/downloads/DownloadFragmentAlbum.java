/*
 * Shows the downloaded tracks of one album, using the track list, album data and parent overview
 * fragment passed to init before the view is created. setupView sorts the tracks by album track
 * number. When online with an active profile it loads favourite IDs first, behind a progress
 * indicator, and then builds the list adapter. While resumed, the fragment receives download
 * status broadcasts, which update matching tracks, and DownloadManager deletion callbacks, which
 * remove tracks and pop back to the downloads page once none remain. Play and favourite actions
 * are passed on to the overview fragment, which also supplies the header title restored on
 * leaving.
 */
package com.evtetec.disneylife.views.fragments.downloads;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.DownloadedTrackAdapter;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.message.DownloadStatusBroadcastReceiver;

public class DownloadFragmentAlbum extends BaseAnalyticsFragment implements DownloadedTrackAdapter.Callback, IDownloadActionHandler {
    private final static String TAG = DownloadFragmentAlbum.class.getSimpleName();

    /**
     * Receives play and favourite actions and provides the header title that is restored when this
     * fragment closes.
     */
    private DownloadOverviewFragment _downloadOverviewFragment;
    /**
     * Null until init; sorted in place by setupView, and replaced by a freshly aggregated list in
     * updateList.
     */
    private List<DownloadedInfo> _albumTrackList;
    private ContentData _contentData;
    private DownloadedTrackAdapter _adapter;

    /**
     * Non-null only while registered, which makes registration and unregistration idempotent.
     */
    private DownloadStatusBroadcastReceiver _downloadStatusBroadcastReceiver;
    private String _title;

    @InjectView(R.id.albumList) ListView albumListView;
    @InjectView(R.id.albumCover) NetworkImageView albumCover;
    @InjectView(R.id.header) private View header;

    /**
     * Must run before the view is created, otherwise setupView finds no track list and pops back.
     * contentData must be non-null because its name is read here.
     */
    public void init(DownloadOverviewFragment fragment, List<DownloadedInfo> trackList, ContentData contentData) {
        _downloadOverviewFragment = fragment;
        _albumTrackList = trackList;
        _contentData = contentData;
        _title = contentData.getName();
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false, leaving the back press unconsumed after the title has been restored.
        restoreDownloadsTitle();
        return false;
    }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.DOWNLOADS;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.DOWNLOADS;

    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.Downloads;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FrameLayout layout = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, layout);

        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflates and rebinds the injected views, then setupView rebuilds the adapter and
        // header for the new layout.
        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView());
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
        setupView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so deletions reach this fragment only while it
        // is resumed.
        DownloadManager.getInstance().addDownloadActionHandler(this);

        // The title is set even when the UI is inactive; only receiver registration depends on the
        // check below.
        if(!StringUtils.isEmpty(_title)) {
            setHeaderName(_title);
        }

        if (!isFragmentUIActive()) {
            return;
        }

        registerDownloadStatusReceiver();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadStatusReceiver();
        DownloadManager.getInstance().removeDownloadActionHandler(this);
    }

    @Override
    public void onDownloadDeleted(String productExternalId) {
        // Before init there is nothing to remove, so deletion events are ignored.
        if (_albumTrackList == null)
            return;

        DownloadedInfo removeItem = null;

        // Only the first track with a matching product ID is removed.
        for (DownloadedInfo download : _albumTrackList) {
            if (download.ProductExternalId.equals(productExternalId)) {
                removeItem = download;

                break;
            }
        }

        if (removeItem != null) {
            removeItem(removeItem);
        }

        // This check runs even when nothing matched, so an already empty list also pops back.
        if(_albumTrackList.size() == 0) {
            popBackToDownloadsPage();
        }
    }

    private void popBackToDownloadsPage() {
        // Pops only when this fragment is on top, so another fragment's back stack is never popped
        // by mistake.
        if (NavigationManager.getCurrentFragment() == this) {
            getFragmentManager().popBackStack();
            NavigationManager.fragmentClosed(this);
            restoreDownloadsTitle();
        }
    }

    private void restoreDownloadsTitle() {
        if (_downloadOverviewFragment != null) {
            setHeaderName(_downloadOverviewFragment.getHeaderName());
        }
    }

    private void removeItem(DownloadedInfo removeItem) {
        ArrayList<SongItemModel> newModelList = new ArrayList<SongItemModel>();
        // Rebuilds the album's song list without the deleted ID; for songs [a, b, c] with b
        // deleted, the result is [a, c].
        for (SongItemModel track : _contentData.getAlbum().getSongs()) {
            if (!track.getId().equals(removeItem.ProductExternalId)) {
                newModelList.add(track);
            }
        }
        _contentData.getAlbum().setSongs(newModelList);
        updateList();
    }

    private void updateList() {
        // The list is re-aggregated from DownloadManager rather than edited, then sorted before
        // the adapter is refreshed.
        _albumTrackList = DownloadManager.getInstance().aggregateIsDownloadedDownloadInfos(_contentData.baseItemModel);
        sort(_albumTrackList);

        _adapter.updateSongList(_albumTrackList);
        _adapter.notifyDataSetChanged();
    }

    private void setupView() {
        // A null list means init was never called, so the fragment leaves instead of drawing.
        if(_albumTrackList == null) {
            popBackToDownloadsPage();
            return;
        }

        sort(_albumTrackList);

        // With no connection or no active profile, the adapter is built at once with null
        // favourite IDs; otherwise it waits for the async favourites load.
        if(!ConnectionManager.isOnline() || _authManager.getActiveProfile() == null) {
            setAlbumListView(null);
        } else {
            // Favorites
            showProgressIndicator();

            _authManager.loadFavoriteIdsForProfile(_authManager.getActiveProfile().getId(), new AuthManager.FavoriteIdsListener() {
                @Override
                public void onFavoriteIdsLoaded(List<String> ids) {
                    setAlbumListView(ids);
                }
            });
        }

        // The header comes from the inflated layout and already has a parent, and a view can have
        // only one parent, so it is detached before being added as a list header.
        if(this.header != null && this.header.getParent() != null) {
            ((ViewGroup)this.header.getParent()).removeView(this.header);
        }
        // List header children need AbsListView layout params.
        this.header.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        albumListView.addHeaderView(this.header);

        String albumCoverUrl = ImageAPIHelper.resizeImageUrlForType(_contentData.getThumbnail(), ModuleContentType.Album);
        // The cover is loaded through the download-specific image loader.
        albumCover.setImageUrl(albumCoverUrl, VolleySingleton.getInstance().getDownloadImageLoader());
    }

    private void setAlbumListView(List<String> ids) {
        // Hides the indicator shown while favourites loaded; calling it on the offline path is
        // harmless.
        hideProgressIndicator();

        // ids may be null when favourites were not loaded.
        _adapter = new DownloadedTrackAdapter(getContext(), R.id.albumList, _contentData.getAlbum(), _albumTrackList, ids, this);
        albumListView.setAdapter(_adapter);
    }

    private void sort(List<DownloadedInfo> downloads) {
        // Orders tracks by ascending album track number, with 0 passed as getTrackNumber's second
        // argument. Tracks numbered 3 and 1 compare as 1, so track 1 is placed first.
        Collections.sort(downloads, new Comparator<DownloadedInfo>() {
            @Override
            public int compare(DownloadedInfo downloadInfo1, DownloadedInfo downloadInfo2)
            {
                ContentData contentData1 = new ContentData(downloadInfo1.AdditionalInfo);
                ContentData contentData2 = new ContentData(downloadInfo2.AdditionalInfo);
                int track1 = _contentData.getAlbum().getTrackNumber(contentData1.getSong(), 0);
                int track2 = _contentData.getAlbum().getTrackNumber(contentData2.getSong(), 0);
                return track1 < track2 ? -1 : (track1 == track2 ? 0 : 1);
            }
        });
    }

    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        inflater.inflate(R.layout.frag_album, viewGroup);
    }

    @Override
    public void playDownload(BaseItemModel item) {
    }

    @Override
    public void onPlay(DownloadedInfo downloadedInfo, int index) {
        // The chosen index is stored on the album before the whole album is handed to the overview
        // fragment to play.
        _contentData.getAlbum().setChosenTrack(index);
        _downloadOverviewFragment.onPlay(_contentData);
    }

    @Override
    public void onToggleFavorite(DownloadedInfo item) {
        _downloadOverviewFragment.onToggleFavorite(item);
    }

    @Override
    public void onFavourite(BaseItemModel baseItemModel) {
        _downloadOverviewFragment.onFavourite(baseItemModel);
    }

    public void registerDownloadStatusReceiver() {
        // Registers only once, using the action string below as the status-update filter.
        if (_downloadStatusBroadcastReceiver == null) {
            _downloadStatusBroadcastReceiver = new DownloadStatusBroadcastReceiver(getActivity().getApplicationContext(), mDownloadStatusDelegate);
            getActivity().registerReceiver(_downloadStatusBroadcastReceiver, new IntentFilter(
                    "intent.contentdirect.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
        }
    }

    public void unregisterDownloadStatusReceiver() {
        if (_downloadStatusBroadcastReceiver != null) {
            try {
                // The field is cleared only after a successful unregister; an
                // IllegalArgumentException is logged and the field is kept.
                getActivity().unregisterReceiver(_downloadStatusBroadcastReceiver);
                _downloadStatusBroadcastReceiver = null;
            } catch (IllegalArgumentException ex) {
                Log.i(TAG, "ERROR: unregisterReceiver(downloadStatusBroadcastReceiver) " + ex.getMessage());
            }
        }
    }

    /**
     * Routes every download status event to updateDownload; rearrangement events are ignored.
     */
    DownloadStatusBroadcastReceiver.IListener mDownloadStatusDelegate = new DownloadStatusBroadcastReceiver.IListener() {

        @Override
        public void OnDownloadStarted(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadProgress(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadPaused(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadCompleted(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadSuspended(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadDeleted(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void OnDownloadErrored(DownloadStatusBroadcastMessage message) {
            updateDownload(message);
        }

        @Override
        public void onDownloadsRearranged(DownloadRearrangeResponse response) {
        }

    };

    private void updateDownload(DownloadStatusBroadcastMessage message) {
        // DownloadManager is updated before the ID check, so it sees every message, even one with
        // no product ID.
        DownloadManager.getInstance().updateDownload(message);
        if(StringUtils.isEmpty(message.getProductExternalId())) {
            return;
        }

        DownloadedInfo info = null;
        // Copies the message status into the matching track and redraws the list, but only when
        // that track belongs to this album.
        for (DownloadedInfo download : _albumTrackList) {
            if (download.ProductExternalId.equals(message.getProductExternalId())) {
                info = download;
                break;
            }
        }
        if (info != null) {
            DownloadManager.getInstance().populateDownloadInfoMsg(info, message);
            // The adapter stays null until setAlbumListView runs, which can follow an async
            // favourites load.
            if (_adapter != null) {
                _adapter.notifyDataSetChanged();
            }
        }
    }
}
