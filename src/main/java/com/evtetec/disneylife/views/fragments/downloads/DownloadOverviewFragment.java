/*
 * Shows the user's downloads in two tabs: finished titles in horizontal rows grouped by content
 * type, and unfinished ones in a vertical queue that can be reordered by dragging. onResume
 * registers the fragment with the download, event and connection managers and starts an async
 * fetch of all download records into DownloadManager. Every redraw then goes through setTab, which
 * clears all lists and rebuilds only the chosen tab from DownloadManager's cached records.
 * Episodes and songs are grouped under their parent show or album, which opens a detail fragment
 * when selected; other items go to the book reader or the DRM-backed player. Delete and status
 * events trigger redraws, and a counter plus a five-second fallback timer defer the refresh until
 * a multi-item delete has reported back.
 */
package com.evtetec.disneylife.views.fragments.downloads;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.download.DownloadDataProviderException;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.DownloadQueueAdapter;
import com.evtetec.disneylife.adapters.DownloadsAdapter;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OfflineDataManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.services.DownloaderService;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.views.activities.BaseActivity;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.DownloadQueueItem;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.db.DownloadDataProvider;

/**
 * Serves as its own callback for four interfaces; onResume registers it for download actions,
 * global download events and connection changes, and onPause removes each of these registrations
 * again.
 */
public class DownloadOverviewFragment extends BaseAnalyticsFragment implements IDownloadActionHandler,
                                                                               DownloadEventManager.IDownloadsGlobalEventReceiver,
                                                                               ConnectionManager.IConnectionHandler,
                                                                               DownloadsAdapter.Callback
{
    /**
     * Also returned by getFragmentName, so the log tag and the fragment name stay the same.
     */
    private static final String TAG = DownloadOverviewFragment.class.getSimpleName();

    /**
     * UNKNOWN only until the first onResume, which maps it to DOWNLOADED; setTab treats every
     * value other than QUEUE as the downloaded tab.
     */
    private DownloadsTab currentTab = DownloadsTab.UNKNOWN;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs only the delayed delete-fallback runnable.
     */
    private Handler _handler = new Handler();
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Count of delete events still expected before the list is refreshed; onDeleted sets it and
     * onDownloadDeleted counts it down.
     */
    private int _waitForDeletes = 0;

    /**
     * Null until onCreateView runs, so every method that reads it must run after view creation.
     */
    private DownloadManager downloadManager;

    /**
     * Which tab is shown; UNKNOWN means no tab has been chosen yet.
     */
    private enum DownloadsTab
    {
        UNKNOWN,
        DOWNLOADED,
        QUEUE
    }

    /**
     * Offline, the queue cannot be reached: the tab bar is hidden and only finished downloads are
     * shown.
     */
    @Override
    public void onOffline()
    {
        downloadsTabContainer.setVisibility(View.GONE);
        setTab(DownloadsTab.DOWNLOADED);
    }

    /**
     * Coming back online restores the tab bar but always lands on the downloaded tab, even if the
     * queue was open before.
     */
    @Override
    public void onOnline()
    {
        downloadsTabContainer.setVisibility(View.VISIBLE);
        setTab(DownloadsTab.DOWNLOADED);
    }

    @Override
    protected String getAnalyticsPageName()
    {
        return CTOPageNames.DOWNLOADS;
    }

    @Override
    protected String getOmnitureAnalyticsPageName()
    {
        return OmniturePageNames.DOWNLOADS;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource()
    {
        return CTOPageIdSource.Downloads;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cached here so that the view-building methods below can use it from this point on.
        downloadManager = DownloadManager.getInstance();
        return inflater.inflate(R.layout.frag_download_overview, container, false);
    }

    @Override
    protected String getHeaderName()
    {
        return MessageHelper.getLocalizedString(getString(R.string.downloadsTitle));
    }

    /**
     * These RoboGuice-injected views come in pairs: a row container such as this one and its
     * RecyclerView. reset hides every container, and showList shows a container again only when
     * its list has items.
     */
    @InjectView(R.id.movies)
    private View movies;

    @InjectView(R.id.shows)
    private View shows;

    @InjectView(R.id.shorts)
    private View shorts;

    @InjectView(R.id.musicVideos)
    private View musicVideos;

    @InjectView(R.id.downloadsContainer)
    private View downloadsContainer;

    @InjectView(R.id.downloadsNoDLContainer)
    private View noDownloadsContainer;

    @InjectView(R.id.noQueueContainer)
    private View noQueueContainer;

    @InjectView(R.id.downloaded)
    private HorizonButtonView downloadedButton;

    @InjectView(R.id.queued)
    private HorizonButtonView queueButton;

    @InjectView(R.id.queuedList)
    private RecyclerView queuedList;

    @InjectView(R.id.movieList)
    private RecyclerView moviesList;

    @InjectView(R.id.music)
    private View music;

    @InjectView(R.id.books)
    private View books;

    @InjectView(R.id.queued_wrap)
    private View queueWrap;

    @InjectView(R.id.showList)
    private RecyclerView showsList;

    @InjectView(R.id.musicVideosList)
    private RecyclerView musicVideosList;

    @InjectView(R.id.shortsList)
    private RecyclerView shortsList;

    @InjectView(R.id.musicList)
    private RecyclerView musicList;

    @InjectView(R.id.bookList)
    private RecyclerView booksList;

    @InjectView(R.id.downloadsTabContainer)
    private View downloadsTabContainer;

    /**
     * Host activity, used for the fragment transactions in onSelect.
     */
    private BaseActivity baseActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        baseActivity = (BaseActivity)getActivity();

        // The tab buttons go through selectTab, which adds analytics tracking; internal redraws
        // call setTab directly.
        downloadedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab(DownloadsTab.DOWNLOADED);
            }
        });
        queueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab(DownloadsTab.QUEUE);
            }
        });

        // The queue list gets its vertical layout manager once here; the downloaded rows get a new
        // horizontal one on each showList call.
        queuedList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Handles drag reordering of queue rows; the new order is pushed to the downloader service
        // as it changes.
        ItemTouchHelper.Callback ithCallback = new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                // Every direction bit is registered under the drag state only, so START and END
                // act as extra drag directions and swiping is never enabled.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags | swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Swaps the two entries in the adapter's own backing list so that the data matches
                // what is on screen, then reports the move.
                ArrayList<DownloadQueueItem> queue = ((DownloadQueueAdapter)queuedList.getAdapter()).getItemQueue();
                Collections.swap(queue, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                queuedList.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Each onMove call sends the full new order, so one drag across several rows sends
                // one rearrange request per step.
                updateDownloadQueueOrder(queue);
                return true;
            }

            // Left empty because no swipe flags are set, so it is not reached.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {

            }
        };
        ItemTouchHelper mIth = new ItemTouchHelper(ithCallback);
        mIth.attachToRecyclerView(queuedList);
    }

    /**
     * Flattens the queue in display order: a queue item with children yields each child's
     * ContentData after its own, and each id is mapped to its download record. Ids with no record
     * are skipped, so the request lists only items that DownloadManager knows about.
     */
    private void updateDownloadQueueOrder(ArrayList<DownloadQueueItem> queue)
    {
        List<DownloadedInfo> rearrangeList = new ArrayList<>();
        for(DownloadQueueItem item : queue) {
            for(ContentData data : item.getAllContentData()) {
                DownloadedInfo di = DownloadManager.getInstance().getDownloadedInfo(data.getId());
                if(di != null) {
                    rearrangeList.add(di);
                }
            }
        }

        DownloaderService.sendDownloadRearrangeRequest(getActivity(), rearrangeList, 0);
    }

    /**
     * For QUEUE, an async refresh is started first; setTab then draws at once from the cached
     * records, and the refresh callback redraws again when it finishes.
     */
    private void selectTab(DownloadsTab tab)
    {
        if(tab == DownloadsTab.QUEUE) {
            updateDownloads();
        }
        setTab(tab);

        String tabAnalyticsName = OmniturePageNames.DOWNLOADS;
        if(tab.equals(DownloadsTab.QUEUE)) {
            tabAnalyticsName = OmniturePageNames.DOWNLOADS_QUEUED;
        }
        horizonApp.getAnalyticsManager().trackDownloadTabSelect(tabAnalyticsName);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration happens before the UI-active check, so it is always matched by the
        // unconditional removals in onPause.
        downloadManager.addDownloadActionHandler(this);
        DownloadEventManager.getInstance().registerGlobalDownloadEventReceiver(this);
        ConnectionManager.registerConnectionHandler(this);

        if (!isFragmentUIActive())
            return;

        updateDownloads();

        // First resume, with currentTab still UNKNOWN, opens the downloaded tab; otherwise the
        // last tab is restored, unless the device is offline, which forces DOWNLOADED and hides
        // the tab bar.
        DownloadsTab tabToSetUp = (currentTab == DownloadsTab.UNKNOWN) ? DownloadsTab.DOWNLOADED : currentTab;
        if(!ConnectionManager.isOnline()) {
            downloadsTabContainer.setVisibility(View.GONE);
            tabToSetUp = DownloadsTab.DOWNLOADED;
        }
        setTab(tabToSetUp);
    }

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The pending fallback runnable is cancelled so that it cannot redraw a paused fragment;
        // reset then drops every adapter.
        stopLoaderTimer();
        reset();
        DownloadEventManager.removeGlobalDownloadEventReceiver(this);
        DownloadManager.getInstance().removeDownloadActionHandler(this);
        ConnectionManager.removeConnectionHandler(this);
    }

    /**
     * Albums and shows open a detail fragment on top of the container, and every other type goes
     * straight to playback. Both detail fragments use the back-stack name "ALBUM" and are added
     * rather than replaced, so Back returns to this screen.
     */
    public void onSelect(final ContentData data)
    {
        Log.d(TAG, "onSelect");
        ModuleContentType type = data.getModuleContentType();
        if (type == ModuleContentType.Album)
        {
            String albumId = data.getAlbum().getAlbumId();

            List<DownloadedInfo> downloads = downloadManager.aggregateIsDownloadedDownloadInfos(data.baseItemModel);
            final ArrayList<SongItemModel> songs = new ArrayList<>(downloads.size());
            for(DownloadedInfo downloadedInfo : downloads) {
                // Each song is rebuilt from its record's AdditionalInfo. Records that yield no
                // song are left out of songs, but the album fragment still receives the full
                // downloads list.
                ContentData songContentData = new ContentData(downloadedInfo.AdditionalInfo);
                if(songContentData.getSong() != null){
                    songs.add(songContentData.getSong());
                }
            }

            final AlbumItemModel album = data.getAlbum();
            Collections.sort(songs, new Comparator<SongItemModel>()
            {
                @Override
                public int compare(SongItemModel o1, SongItemModel o2)
                {
                    // Tracks the album cannot number get 999 and sort after numbered ones. Equal
                    // track numbers compare as 0.
                    return album.getTrackNumber(o1, 999) > album.getTrackNumber(o2, 999) ? 1
                            : (album.getTrackNumber(o1, 999) < album.getTrackNumber(o2, 999) ? -1 : 0);
                }
            });

            // Replaces the album's song list with only the downloaded, track-ordered songs. This
            // mutates the same ContentData that is handed to the album fragment.
            data.getAlbum().setSongs(songs);

            DownloadFragmentAlbum fragmentAlbum = new DownloadFragmentAlbum();
            fragmentAlbum.init(this, downloads, data);

            FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragmentContainer, fragmentAlbum);
            ft.addToBackStack("ALBUM");
            ft.commit();
        }
        else if (type == ModuleContentType.Show)
        {
            String showId = data.getShow().getShowId();

            List<DownloadedInfo> downloads = downloadManager.aggregateIsDownloadedDownloadInfos(data.baseItemModel);

            DownloadFragmentShow fragmentShow = new DownloadFragmentShow();
            fragmentShow.init(this, downloads, data);

            FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragmentContainer, fragmentShow);
            ft.addToBackStack("ALBUM");
            ft.commit();

        }
        else
        {
            onPlay(data);
        }
    }

    @Override
    public void onFavourite(BaseItemModel model)
    {
        // A null model is ignored rather than toggled.
        if(model == null) return;
        _authManager.toggleFavorite(model.getId());
    }

    /**
     * contextView is not used. The call goes through playDownload and onSelect, so an album or
     * show opens its detail screen instead of playing.
     */
    @Override
    public void onSelect(BaseItemModel model, View contextView)
    {

        playDownload(model);
    }

    /**
     * Sets how many delete events to wait for: the album's track count, the show's episode count,
     * or 1 for a single title. For example, an album with 3 tracks sets 3, and onDownloadDeleted
     * refreshes only on the third event. The progress indicator is hidden by the refresh callback
     * or by the fallback timer.
     */
    @Override
    public void onDeleted(BaseItemModel model)
    {
        if (model.getModuleContentType() == ModuleContentType.Album)
        {
            showProgressIndicator();
            _waitForDeletes = DownloadManager.getInstance().getTracksForAlbum(model.getId(), false).size();
        }
        else if (model.getModuleContentType() == ModuleContentType.Show)
        {
            showProgressIndicator();
            _waitForDeletes = DownloadManager.getInstance().getEpisodesForShow(model.getId(), false).size();
        }
        else
        {
            showProgressIndicator();
            _waitForDeletes = 1;
        }
    }

    /**
     * Trace for a count of 3: the first event leaves 2 and the second leaves 1, each restarting
     * the five-second timer; the third sees 1, cancels the timer and refetches. A count of 0 or 1
     * refreshes on the first event, and the count stays at that value afterwards.
     */
    @Override
    public void onDownloadDeleted(String productId)
    {
        Log.d(TAG, "onDownloadDeleted " + productId);

        if (_waitForDeletes <= 1)
        {
            stopLoaderTimer();
            updateDownloads();
        }
        else
        {
            _waitForDeletes--;
            startLoaderTimer();
        }
    }

    /**
     * Left empty; refreshed data arrives through updateDownloads' own callback instead.
     */
    @Override
    public void onDownloadsRetrieved()
    {

    }

    /**
     * Cancelling first means each new delete event pushes the deadline back, so the fallback runs
     * only after five seconds with no further delete event.
     */
    private void startLoaderTimer()
    {
        try
        {
            stopLoaderTimer();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "stopLoaderTimer error", ex);
        }

        _handler.postDelayed(_loaderRunnabler, 5 * 1000);
    }

    private void stopLoaderTimer()
    {
        _handler.removeCallbacks(_loaderRunnabler);
    }

    /**
     * Fallback for deletes whose remaining events never arrive. It redraws from the records
     * already cached, without refetching, and clears the progress indicator.
     */
    private Runnable _loaderRunnabler = new Runnable()
    {
        @Override
        public void run()
        {
            Log.e(TAG, "_loaderRunnabler");

            setTab(currentTab);
            hideProgressIndicator();
        }
    };

    // IDownloadActionHandler
    @Override
    public void playDownload(BaseItemModel model)
    {
        onSelect(new ContentData(model));
    }

    /**
     * Resolves the record's ContentData by its product external id, then follows the same path as
     * the ContentData overload.
     */
    public void onPlay(DownloadedInfo download)
    {
        final ContentData data = downloadManager.getContentManager(download.ProductExternalId);
        onPlay(data);
    }

    /**
     * Needs a download record: for an album the selected song's record is used, because the album
     * itself is looked up by the song id. With no record, the method returns before analytics or
     * navigation happen.
     */
    public void onPlay(ContentData data)
    {
        Log.d(TAG, "onPlay");

        ModuleContentType type = data.getModuleContentType();

        DownloadedInfo download = downloadManager.getDownloadedInfo(data.getId());
        if (type == ModuleContentType.Album)
        {
            download = downloadManager.getDownloadedInfo(data.getSong().getId());
        }

        if (download == null)
        {
            return;
        }

        horizonApp.getAnalyticsManager().trackDownloadPlayAction(data.baseItemModel);

        if (type == ModuleContentType.Book)
        {
            // Books skip the DRM agent; the progress indicator stays up while the reader opens.
            showProgressIndicator();
            BookManager.getInstance().openBookReader(data);
        }
        else
        {
            // The application object must implement ICDDrmAgentInitDependencyContainer, otherwise
            // this cast throws. A failed initialize is only logged, and navigation to the player
            // still goes ahead.
            CDDrmAgent drmAgent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) getContext().getApplicationContext());
            try
            {
                drmAgent.initialize();
            }
            catch (DRMDownloadException ex)
            {
                Log.e(TAG, "onPlayDownloadClick: Could not create DRM Agent", ex);
            }

            // MainActivity's own navigateToDownloadPlayer is preferred when it is the host; a host
            // that is neither type only gets a log entry.
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).navigateToDownloadPlayer(download, data);
            }
            else if (getActivity() instanceof BaseActivity)
            {
                ((BaseActivity) getActivity()).navigateToDownloadPlayer(download, data);
            }
            else
            {
                Log.d(TAG, "onPlay getActivity fails");
            }
        }
    }

    public void onToggleFavorite(DownloadedInfo download)
    {
        // Toggles by the record's product external id, without a null check on download.
        _authManager.toggleFavorite(download.ProductExternalId);
    }

    /**
     * The one redraw path for both tabs: it records the tab, restyles the buttons, hides and
     * unbinds everything through reset, then rebuilds only the chosen tab. Because of this,
     * calling it again with currentTab is how events refresh the screen.
     */
    private void setTab(DownloadsTab downloadsTab)
    {
        currentTab = downloadsTab;
        setButtonStyles(currentTab);
        reset();

        switch (currentTab)
        {

            case QUEUE:
                showQueuedTab();
                break;
            default:
                showDownloadsTab();
                break;
        }
    }

    /**
     * The selected tab gets the selected state and the bold font, and the other tab gets the
     * medium font; any tab other than QUEUE styles as downloaded.
     */
    private void setButtonStyles(DownloadsTab downloadsTab){
        switch (downloadsTab) {
            case QUEUE:
                queueButton.setSelected(true);
                downloadedButton.setSelected(false);
                queueButton.setTypeface(horizonApp.getFontManager().getFontFromTag("fontBold", false));
                downloadedButton.setTypeface(horizonApp.getFontManager().getFontFromTag("fontMedium", false));
                break;
            default:
                queueButton.setSelected(false);
                downloadedButton.setSelected(true);
                queueButton.setTypeface(horizonApp.getFontManager().getFontFromTag("fontMedium", false));
                downloadedButton.setTypeface(horizonApp.getFontManager().getFontFromTag("fontBold", false));
                break;
        }
    }

    private ArrayList<DownloadQueueItem> getQueue()
    {
        // builds a set collection of content data organized in a correlation between child and parent items
        ArrayList<ContentData> downloadedContentData = new ArrayList<>();
        // Parallel to downloadedContentData: a parent entry appended there gets its
        // DownloadQueueItem appended here in the same iteration, which is what the index lookups
        // below rely on.
        ArrayList<DownloadQueueItem> sortedDownloadContentData = new ArrayList<>();

        for (DownloadedInfo download : downloadManager.getDownloadedInfoValues())
        {
            // skip over completed items
            if (downloadManager.isDownloadComplete(download.ProductExternalId)) continue;

            // addDownloadItem returns the entry it appended: a movie, video or book itself, or the
            // first sighting of an episode's show or a song's album. It returns null when the
            // parent is already listed or has no offline metadata, in which case no new queue row
            // is made.
            ContentData data = downloadManager.getContentManager(download);
            ContentData added = addDownloadItem(data, downloadedContentData);
            if (added != null)
            {
                sortedDownloadContentData.add(new DownloadQueueItem(added, download));
            }

            if (data.getModuleContentType() == ModuleContentType.Song)
            {
                int index = getIndex(downloadedContentData, data.getSong().getAlbumId());
                // A parent album or show with offline content sits in downloadedContentData at the
                // same index as its queue item in sortedDownloadContentData. addDownloadItem keeps the
                // two lists aligned by appending the parent to both in the same pass.
                if (index >= 0)
                {
                    // Example: E1 of show S, then movie M, then E2 of S. E1 appends S at index 0
                    // as a row and, once getIndex matches S's id there, becomes its child. M
                    // becomes row 1. E2 finds S already listed, makes no row, and is added under
                    // index 0 as well. A child whose parent had no offline metadata gets index -1
                    // and is not shown.
                    sortedDownloadContentData.get(index).addChild(data, download);
                }
            }
            else if (data.getModuleContentType() == ModuleContentType.Episode)
            {
                int index = getIndex(downloadedContentData, data.getEpisode().getShowId());
                if (index >= 0)
                {
                    sortedDownloadContentData.get(index).addChild(data, download);
                }
            }
        }

        // Rows are ordered by their own sort order, ascending, rather than by record order.
        Collections.sort(sortedDownloadContentData, new Comparator<DownloadQueueItem>()
        {
            @Override
            public int compare(DownloadQueueItem o1, DownloadQueueItem o2)
            {
                return Integer.compare(o1.getSortOrder(), o2.getSortOrder());
            }
        });

        return sortedDownloadContentData;
    }

    private void showQueuedTab()
    {
        // Shows the queue wrapper first, so the empty-state placeholder inside it can become
        // visible.
        queueWrap.setVisibility(View.VISIBLE);
        repopulateQueueTab();
    }

    /**
     * An empty queue unbinds the list and shows the placeholder. Otherwise an existing adapter is
     * updated in place, or a new one is created with this fragment as its action callback.
     */
    private void repopulateQueueTab() {
        final ArrayList<DownloadQueueItem> queue = getQueue();
        if (queue.isEmpty())
        {
            queuedList.setAdapter(null);
            noQueueContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if(queuedList.getAdapter() == null) {
                DownloadQueueAdapter queuedAdapter = new DownloadQueueAdapter(getContext(), queue, this);
                queuedList.setAdapter(queuedAdapter);
            } else {
                ((DownloadQueueAdapter)queuedList.getAdapter()).setItemQueue(queue);
                queuedList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    // IDownloadsGlobalEventReceiver
    @Override
    public void onGlobalDownloadEvent(DownloadStatusBroadcastMessage message, DownloadEventManager.DownloadEventState eventState)
    {
        // A completed item leaves the queue, so the current tab is redrawn. A deletion feeds the
        // pending-delete counter. Any other state only redraws the existing rows.
        if(eventState == DownloadEventManager.DownloadEventState.Completed) {
            setTab(currentTab);
        } else if(eventState == DownloadEventManager.DownloadEventState.Deleted) {
            onDownloadDeleted(message.getProductExternalId());
        } else {
            // Guards against the case where no queue adapter is bound, such as the downloaded tab
            // or an empty queue; no data is refetched here, only the rows are redrawn.
            if(queuedList.getAdapter() != null) {
                queuedList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a row filter that matches on content type alone.
     */
    private Function<ContentData, Boolean> getModuleContentTypeFilter(final ModuleContentType type) {
        return new Function<ContentData, Boolean>(){
            @Override
            public Boolean apply(ContentData input) {
                return input.getModuleContentType() == type;
            }
        };
    }

    /**
     * Each row is built by its own showList pass, and the placeholder appears only when all six
     * row containers ended up GONE. Movies, episodes, shorts, music videos, songs and books each
     * get their own row.
     */
    public void showDownloadsTab()
    {
        downloadsContainer.setVisibility(View.VISIBLE);
        showList(moviesList, getModuleContentTypeFilter(ModuleContentType.Movie), movies);
        showList(showsList, getModuleContentTypeFilter(ModuleContentType.Episode), shows);
        // video type 1 marks music videos
        showList(shortsList, new Function<ContentData, Boolean>() {
            @Override
            public Boolean apply(ContentData input) {
                return input.getModuleContentType() == ModuleContentType.Video &&
                       input.getVideoType() != 1;
            }
        }, shorts);
        showList(musicVideosList, new Function<ContentData, Boolean>() {
            @Override
            public Boolean apply(ContentData input) {
                return input.getModuleContentType() == ModuleContentType.Video &&
                       input.getVideoType() == 1;
            }
        }, musicVideos);
        showList(musicList, getModuleContentTypeFilter(ModuleContentType.Song), music);
        showList(booksList, getModuleContentTypeFilter(ModuleContentType.Book), books);
        if(movies.getVisibility() == View.GONE &&
           shows.getVisibility() == View.GONE &&
           music.getVisibility() == View.GONE &&
           books.getVisibility() == View.GONE &&
           shorts.getVisibility() == View.GONE &&
           musicVideos.getVisibility() == View.GONE) {
            noDownloadsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans every cached record on each call and keeps only finished ones that pass the filter.
     * Through addDownloadItem, the shows and music rows list one parent show or album per group,
     * not the individual episodes or tracks. A new adapter and a new horizontal layout manager are
     * set on every call.
     */
    private void showList(RecyclerView list, Function<ContentData, Boolean> filter, View container)
    {
        ArrayList<ContentData> downloaded = new ArrayList<>();
        for (DownloadedInfo download : downloadManager.getDownloadedInfoValues())
        {
            // skip over items that are not completed
            if (!downloadManager.isDownloadComplete(download.ProductExternalId)) continue;

            ContentData data = downloadManager.getContentManager(download);
            if(filter.apply(data)) {
                addDownloadItem(data, downloaded);
            }
        }

        if (downloaded.isEmpty())
        {
            list.setAdapter(null);
            container.setVisibility(View.GONE);
        }
        else
        {
            container.setVisibility(View.VISIBLE);
            final DownloadsAdapter adapter = new DownloadsAdapter(downloaded, this);
            list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            list.setAdapter(adapter);
        }
    }

    /**
     * Linear search returning the first index whose getId() equals id, or -1 when none does. Every
     * entry must have a non-null id, because equals is called on it.
     */
    private int getIndex(List<ContentData> sortedDownloadContentData, String id)
    {
        for (int i = 0; i < sortedDownloadContentData.size(); i++)
        {
            if (sortedDownloadContentData.get(i).getId().equals(id))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Movies, videos and books are always appended and returned. An episode or song appends its
     * parent, rebuilt from OfflineDataManager's stored content, only the first time that parent is
     * seen and only when stored content exists; otherwise it returns null. Any other type is
     * returned without being appended.
     */
    private ContentData addDownloadItem(ContentData contentData, List<ContentData> sortedDownloadContentData)
    {
        switch (contentData.getModuleContentType())
        {
            case Movie:
            case Video:
            case Book:
                sortedDownloadContentData.add(contentData);
                return contentData;
            case Episode:
                String showId = contentData.getEpisode().getShowId();

                if (getShowFromList(sortedDownloadContentData, showId) == null)
                {
                    String offlineContent = OfflineDataManager.getOfflineContent(showId);
                    if(!StringUtils.isEmpty(offlineContent)) {
                        ContentData show = new ContentData(offlineContent);
                        // The parsed show gets the id it was looked up by, so later
                        // getShowFromList calls match it and do not append a duplicate.
                        show.getShow().setShowId(showId);
                        sortedDownloadContentData.add(show);
                        return show;
                    }
                }
                return null;
            case Song:
                String albumId = contentData.getSong().getAlbumId();

                if (getAlbumFromList(sortedDownloadContentData, albumId) == null)
                {
                    String offlineContent = OfflineDataManager.getOfflineContent(albumId);
                    if(!StringUtils.isEmpty(offlineContent)) {
                        ContentData album = new ContentData(offlineContent);
                        // Likewise, the album's id is set so that later getAlbumFromList calls
                        // find this entry.
                        album.getAlbum().setAlbumId(albumId);
                        sortedDownloadContentData.add(album);
                        return album;
                    }
                }
                return null;
        }

        return contentData;
    }

    /**
     * Returns the first entry whose album id equals id; entries without an album are skipped.
     */
    private ContentData getAlbumFromList(List<ContentData> items, String id)
    {
        for (ContentData item : items)
        {
            AlbumItemModel album = item.getAlbum();
            if (album != null && album.getAlbumId().equals(id))
            {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first entry whose show has a non-null show id equal to id, otherwise null.
     */
    private ContentData getShowFromList(List<ContentData> items, String id)
    {
        for (ContentData item : items)
        {
            ShowItemModel show = item.getShow();
            if (show != null && show.getShowId() != null && show.getShowId().equals(id))
            {
                return item;
            }
        }

        return null;
    }

    /**
     * Unbinds all seven lists and hides every row, tab body and placeholder. Callers then make
     * only what they need visible, so nothing from the previous tab remains on screen.
     */
    private void reset()
    {
        moviesList.setAdapter(null);
        showsList.setAdapter(null);
        shortsList.setAdapter(null);
        musicVideosList.setAdapter(null);
        musicList.setAdapter(null);
        booksList.setAdapter(null);
        queuedList.setAdapter(null);

        movies.setVisibility(View.GONE);
        shows.setVisibility(View.GONE);
        shorts.setVisibility(View.GONE);
        musicVideos.setVisibility(View.GONE);
        music.setVisibility(View.GONE);
        books.setVisibility(View.GONE);

        queueWrap.setVisibility(View.GONE);
        downloadsContainer.setVisibility(View.GONE);
        noDownloadsContainer.setVisibility(View.GONE);
        noQueueContainer.setVisibility(View.GONE);
    }


    /**
     * Does nothing when the fragment is detached. Records are only added to DownloadManager here,
     * never removed, so an entry missing from the response stays cached.
     */
    private void updateDownloads()
    {
        if(getActivity() == null) {
            return;
        }
        DownloadDataProvider dataProvider = DownloadDataProvider.getInstance(getActivity().getApplicationContext());
        dataProvider.getAllDownloadsAsync(new IDownloadDataProvider.IDownloadOperationDelegate()
        {
            @Override
            public void OnDownloadOperationComplete(DownloadDataProviderResponse response)
            {
                // The progress indicator is cleared before the detach check, so it also comes down
                // when the fragment has left the activity.
                hideProgressIndicator();
                if(getActivity() == null) {
                    return;
                }
                for (int i = 0; i < response.itemList.size(); i++)
                {
                    // Each returned item must be a DownloadedInfo, otherwise this cast throws.
                    DownloadedInfo info = (DownloadedInfo)response.itemList.get(i);
                    downloadManager.putDownloadedInfo(info);
                }

                setTab(currentTab);
            }

            @Override
            public void OnDownloadOperationError(DownloadDataProviderException ex)
            {
                // On error the screen is redrawn from whatever records are already cached.
                hideProgressIndicator();
                if(getActivity() != null) {
                    setTab(currentTab);
                }
            }
        });
    }

    /**
     * Left empty; connectivity changes are handled by onOffline and onOnline.
     */
    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState connectionState)
    {

    }

    /**
     * Consumes Back only in the manual offline state: it switches back online and returns to the
     * splash or auth screen. It still returns true when the host is neither activity; in any other
     * state it returns false so the default Back handling runs.
     */
    @Override
    public boolean handleBackPressed()
    {
        if(ConnectionManager.getConnectionState() == ConnectionManager.ConnectionState.OFFLINE_MANUAL) {
            ConnectionManager.getInstance().setManualOnline();

            if(getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).returnToSplashScreen();
            } else if(getActivity() instanceof AuthActivity) {
                ((AuthActivity)getActivity()).returnToAuthActivity(false, false);
            }
            return true;
        }

        return false;
    }
}
