/*
 * Shows the downloaded episodes of one show in a grid, ordered by episode number, and hands play
 * and favourite actions to the owning downloads overview fragment. init supplies the overview, a
 * first list and the show data. Each onResume registers with the DownloadManager, sets the header
 * and calls update, which re-reads the show's downloaded episodes from the manager and rebuilds
 * the grid adapter. A deletion callback runs update again, and once no episodes remain the screen
 * pops itself off the back stack and restores the overview's title. onPause drops the adapter and
 * list and unregisters.
 */
package com.evtetec.disneylife.views.fragments.downloads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.DownloadShowsAdapter;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

public class DownloadFragmentShow extends BaseAnalyticsFragment implements IDownloadActionHandler {
	private final static String TAG = DownloadFragmentShow.class.getSimpleName();

	/**
	 * Bound to a new DownloadShowsAdapter on each update and cleared on pause.
	 */
	@InjectView(R.id.downloadselect_grid) GridView gridView;

	private DownloadOverviewFragment _downloadOverviewFragment;
	private DownloadShowsAdapter _adapter;
	private List<DownloadedInfo> _downloadedInfoList;
	private ShowItemModel _show;
	private String _title;

	/**
	 * Must run before the fragment resumes, since onResume and update read _show and _title set
	 * here; the list passed in is sorted in place.
	 */
	public void init(DownloadOverviewFragment downloadOverviewFragment, List<DownloadedInfo> downloadedInfoList, ContentData contentData) {
		_downloadOverviewFragment = downloadOverviewFragment;
		_show = contentData.getShow();
		_title = contentData.getName();

		loadDownloadList(downloadedInfoList);
	}

	private void loadDownloadList(List<DownloadedInfo> downloadedInfoList) {
		// Sorts the caller's list in place, ascending by episode number, so episodes 3, 1, 2
		// become 1, 2, 3; comparing with > and < rather than subtracting cannot overflow.
		Collections.sort(downloadedInfoList, new Comparator<DownloadedInfo>() {
			@Override
			public int compare(DownloadedInfo lhs, DownloadedInfo rhs) {
				return (lhs.ProductEpisodeNumber > rhs.ProductEpisodeNumber ? 1 : (lhs.ProductEpisodeNumber < rhs.ProductEpisodeNumber ? -1 : 0));
			}
		});
		_downloadedInfoList = downloadedInfoList;
	}

	@Override
	protected String getAnalyticsPageName() {
		return CTOPageNames.DOWNLOADS;
	}

	@Override
	protected CTOPageIdSource getAnalyticsPageSource() {
		return CTOPageIdSource.Downloads;
	}

	@Override
	public boolean handleBackPressed() {
		// Puts back the overview's header, since onResume replaced it with the show name.
		restoreDownloadsTitle();
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		DownloadManager.getInstance().addDownloadActionHandler(this);
		// An empty or missing title keeps whatever header is already shown.
		if (!StringUtils.isEmpty(_title)) {
			setHeaderName(_title);
		}

		update();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	public void update() {
		if (_show != null) {
			// Re-reads downloads from the manager each time so deletions are reflected; with no
			// show the list is empty and the screen closes below.
			loadDownloadList(DownloadManager.getInstance().aggregateIsDownloadedDownloadInfos(_show));
		} else {
			_downloadedInfoList = new ArrayList<>();
		}
		// Leave this screen once the show has no downloaded episodes left
		if (_downloadedInfoList.size() == 0 && NavigationManager.getCurrentFragment() == this) {
			// Failures while popping are swallowed, leaving the screen in place.
			try {
				getFragmentManager().popBackStackImmediate();
				NavigationManager.fragmentClosed(this);
				restoreDownloadsTitle();
			}
			catch (Exception ignored) {
			}
		} else {
			// A new adapter is built on every update rather than refreshed.
			_adapter = new DownloadShowsAdapter(getContext(), R.id.downloadselect_grid, _downloadedInfoList, _downloadOverviewFragment);
			gridView.setAdapter(_adapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_adapter = null;
		gridView.setAdapter(null);
		// The list is only valid between resume and pause; onResume rebuilds it through update.
		_downloadedInfoList = null;
		DownloadManager.getInstance().removeDownloadActionHandler(this);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_download_show, container, false);
	}

	@Override
	public void onDownloadDeleted(String downloadedInfoID) {
		update();
	}

	@Override
	public void playDownload(BaseItemModel item) {
		// Resolves the item's id to its stored DownloadedInfo and plays it through the overview
		// fragment.
		onPlay(DownloadManager.getInstance().getDownloadedInfo(item.getId()));
	}

	public void onPlay(DownloadedInfo downloadedInfo) {
		_downloadOverviewFragment.onPlay(downloadedInfo);
	}

	@Override
	public void onFavourite(BaseItemModel item) {
		_downloadOverviewFragment.onFavourite(item);
	}

	private void restoreDownloadsTitle() {
		// Covers the case where init was never called.
		if (_downloadOverviewFragment != null) {
			setHeaderName(_downloadOverviewFragment.getHeaderName());
		}
	}
}
