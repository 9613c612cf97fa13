/*
 * A toggle view that mirrors and drives the download state of one item, or of its child items, and
 * draws a progress ring while a download is active. init gathers the items, caches their
 * DownloadedInfo records in downloadedInfoList and subscribes to DownloadEventManager for each
 * item id. It then derives the toggle, icon and percent from DownloadManager state checks in
 * setState. Broadcast callbacks filter by product external id against that cache, refresh it and
 * re-run setState. Clicks route to pause, resume, queued or delete prompts, or start a new
 * download, depending on the combined state.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.SparseArrayList;
import com.evtetec.disneylife.utils.TimeUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.modals.DownloadModal;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.message.DownloadStatusBroadcastReceiver;

public class DownloadButton extends CollectibleToggle implements DownloadStatusBroadcastReceiver.IListener
{	
	private final static String TAG = "DownloadButton";

	/**
	 * The main item; its id is used directly for deletion matching and for prompts.
	 */
	BaseItemModel item;
	List<BaseItemModel> itemChildren;
	/**
	 * Gates onDraw: the ring and progress arc are drawn only while this is true.
	 */
	boolean downloading;
	
	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	private DownloadManager downloadManager = DownloadManager.getInstance();
	
	 /**
	  * arcPaint strokes the progress sweep; circlePaint strokes the full track circle behind it.
	  */
	 Paint arcPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG), circlePaint = new Paint( Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
	 /**
	  * Pixel defaults that the XML dimensions replace; _percent is progress where 100 sweeps the
	  * full circle.
	  */
	 float size = 50, radius = 40, _percent = 0;
	
	static final float FULL_CIRCLE = 360;
	
	/**
	 * One record per item that DownloadManager knows about; shared by the state checks, byte sums
	 * and event filtering.
	 */
	List<DownloadedInfo> downloadedInfoList = new SparseArrayList<DownloadedInfo>();
	/**
	 * Passed unchanged to every DownloadModal this button opens.
	 */
	boolean queuedPage = false;
	

    /**
     * When true, clicks pause or resume directly instead of opening a confirmation prompt.
     */
    boolean useDownloadsLayout;
	boolean showStatusText;

	private DownloadButtonStatus buttonStatus;
	
	// variables used in calculations for 'time left' text
	private long lastProgressUpdate = 0, prevDownloadedBytes = 0; // bytes
	/**
	 * Exponential moving average, so one slow or fast sample moves the time-left estimate only
	 * slightly.
	 */
	private float averageDownloadSpeed = 0; // bytes per millisecond
	/**
	 * The animation step delay is MS_IN_S / animationFPS with integer division, i.e. 1000 / 30 =
	 * 33 ms.
	 */
	static final int animationFPS = 30;
	static final int MS_IN_S = 1000;
	
	public DownloadButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Attributes are read by index into the DownloadButton styleable; index 1 supplies the
		// colour for both paints, falling back to different colour resources.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DownloadButton, 0, 0);

		try
		{
			// Read values from the XML attributes.
			size = a.getDimension(5, size);
			radius = a.getDimension(3, radius);
			arcPaint.setStrokeWidth(a.getDimension(6, 10));
			arcPaint.setColor(a.getColor(1, getResources().getColor(R.color.download_button_arc)));
			circlePaint.setColor(a.getColor(1, getResources().getColor(R.color.download_button_circle)));
			circlePaint.setStrokeWidth(getResources().getDimension(R.dimen.progress_indicator_stroke));
			this.useDownloadsLayout = a.getBoolean(2, false);
			this.showStatusText = a.getBoolean(4, true);
		}
		finally
		{
			// Always recycle after using so the object can be reused later.
			a.recycle();
		}

		// STROKE style makes both shapes render as rings rather than filled discs.
		arcPaint.setDither(true);
		arcPaint.setStyle(Paint.Style.STROKE); // outline only
		circlePaint.setDither(true);
		circlePaint.setStyle(Paint.Style.STROKE); // outline only
		// Replaces the dimension resource set above, so the track circle's outline ends up 1 px
		// wide.
		circlePaint.setStrokeWidth(1);
		
		// Every click on the view goes through toggleDownload.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleDownload();
			}
		});
	}
	

	  @Override
	protected void onAttachedToWindow() {
	
		 super.onAttachedToWindow();
		 // Skipped in the layout editor, where the manager singletons are not usable. Removing
		 // first clears any earlier registration before one is added per item id.
		 if (!isInEditMode())
		 {
			 deregisterForAllEvents();
			 registerForAllEvents();
		 }
	}
	  
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (isInEditMode())
		{
			return; // the DownloadManager is only available at runtime.
		}

		deregisterForAllEvents();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Not downloading covers downloaded and not-downloaded states; queued and paused still
		// draw the ring.
		if (!downloading) // nothing more to draw!
		{
			return;
		}
	
		if (this.getVisibility() != VISIBLE)
		{
			return;
		}

		final float viewWidth = this.getWidth();// Draw the progress rings.

		// Insets the arc box evenly from each edge; e.g. width 100 and size 50 give outerCircle
		// 12.5 and innerCircle 87.5, a 75 px square centred in the view.
		float outerCircle = ((viewWidth - size) / 4);
		float innerCircle = viewWidth - outerCircle;
		float buttonCenterX = viewWidth / 2;
		// Uses the horizontal centre for y as well, so the circle is centred only when the view is
		// square.
		canvas.drawCircle(buttonCenterX, buttonCenterX, radius, circlePaint);
		
		// Converts percent to degrees: 45% gives 162. The sweep starts at 270, the top, and runs
		// clockwise.
		float progress = (_percent * FULL_CIRCLE) * 0.01f;
		canvas.drawArc(new RectF(outerCircle, outerCircle, innerCircle, innerCircle), 270, progress, false, arcPaint);

	}
	

	/**
	 * Initialize for download and display button
	 *
	 * @param item  Item to download or display downloads of
	 * @param downloadButtonStatus listener to signal whenever download status changes
	 * @param itemChildren children of the main item (optional)
	 */
	public void init(BaseItemModel item, DownloadButtonStatus downloadButtonStatus, List<BaseItemModel> itemChildren, boolean queuedPage)
	{
		// The listener and queuedPage are stored before delegating, so the state hooks fired from
		// setState already reach the new listener.
		buttonStatus = downloadButtonStatus;
		this.queuedPage = queuedPage;
		init(item, itemChildren);
	}

	/**
	 * Initialize for download and display button
	 *
	 * @param item  Item to download or display downloads of
	 * @param itemChildren children of the main item (optional)
	 */
	public void init(BaseItemModel item, List<BaseItemModel> itemChildren)
	{
		// This first call unsubscribes the old items' ids before the item fields are replaced. The
		// later pair removes, then adds, subscriptions for the new items.
		deregisterForAllEvents();
		this.item = item;
		this.itemChildren = itemChildren;
		// The list is rebuilt before any DownloadManager state check, because every check reads
		// downloadedInfoList.
		updateDownloadList(true);
		downloading =  downloadManager.isDownloading(downloadedInfoList);
		deregisterForAllEvents();
		registerForAllEvents();
		updateToggle(downloadManager.isDownloaded(downloadedInfoList));
		setState();
	}

	private void deregisterForAllEvents()
	{
		for(BaseItemModel childItem : getAllItems())
		{
			if(childItem != null)
			{
				DownloadEventManager.getInstance().removeDownloadEventReceiver(childItem.getId(), this);
			}
		}
	}

	private void registerForAllEvents()
	{
		for(BaseItemModel childItem : getAllItems())
		{
			if(childItem != null)
			{
				DownloadEventManager.getInstance().registerDownloadEventReceiver(childItem.getId(), this);
			}
		}
	}

	/**
	 * Non-empty children replace the main item rather than joining it. The result can hold a null
	 * item, which every caller skips.
	 */
	private List<BaseItemModel> getAllItems()
	{
		List<BaseItemModel> allItems = new ArrayList<BaseItemModel>();

		if (itemChildren != null && !itemChildren.isEmpty())
		{
			// children take the place of the main item
			allItems.addAll(itemChildren);
		}
		else
		{
			allItems.add(item);
		}

		return allItems;
	}


	/**
	 * Steps _percent up by 1 every 33 ms on a Handler bound to the calling thread's looper until
	 * it reaches percent. Going from 40 to 43 takes three steps, about 100 ms. A lower target only
	 * triggers a redraw; _percent drops only through direct assignment elsewhere.
	 */
	public void updatePercent(final float percent)
	{
		final Handler handler = new Handler();
        final float   value = percent;
        handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (_percent < value)
				{
					_percent++;
					handler.postDelayed(this, (MS_IN_S/animationFPS));
				}

				invalidate();
			}
		});
	}

    /**
     * Computes the estimate before handing it to the listener hook, which receives an empty string
     * when no estimate exists yet.
     */
    private void updateTimeLeft()
    {
        String timeLeftText = getTimeLeft();
        invalidate();

        if (buttonStatus != null)
        {
            // basically a hook to be implemented by the class using this control to update anything else on the screen at the same time as downloading state
            buttonStatus.setDownloadingState(timeLeftText);
        }
    }

    /**
     * Sums downloaded bytes across cached records, skipping null entries.
     */
    private long getTotalFileSizeDownloadedBytesForProgress()
    {
        long fileSizeDownloadedBytesTotal = 0;
        for (DownloadedInfo downloadedInfo : downloadedInfoList)
        {
            if (downloadedInfo != null)
            {
                fileSizeDownloadedBytesTotal += downloadedInfo.FileSizeDownloadedBytes;
            }
        }

        return fileSizeDownloadedBytesTotal;
    }

    /**
     * Estimates the total size; files with unknown size count as the average of the known ones.
     * For sizes 100, 200 and 0: the known total is 300 over 2 files, 1 file is missing, and 300 +
     * 150 × 1 = 450. If no size is known, the result is 0.
     */
    private long getTotalFileSizeBytesForProgress()
    {
        long totalFileSizeBytes = 0;
        int objectCountFileSizeBytes = 0;
        for (DownloadedInfo downloadedInfo : downloadedInfoList)
        {
            if (downloadedInfo != null && downloadedInfo.FileSizeTotalBytes != 0) // files with zero file size are skipped
            {
                totalFileSizeBytes += downloadedInfo.FileSizeTotalBytes;
                objectCountFileSizeBytes++;
            }
        }

        // in the instance where the file has a size of zero, or yet to be defined (initial loading), we do not know the potential
        // size of the file and we will assume it is the average size of the other files in the album.

        int ojbectsMissingFileSize = downloadedInfoList.size() - objectCountFileSizeBytes;
        if (objectCountFileSizeBytes != 0)
        {
            totalFileSizeBytes += ((double) totalFileSizeBytes / objectCountFileSizeBytes) * ojbectsMissingFileSize;
        }

        return totalFileSizeBytes;
    }

	/**
	 * The first call after a reset only records the baseline time and byte count and returns an
	 * empty string. Later calls measure bytes per millisecond since the previous call.
	 */
	private String getTimeLeft()
	{
        boolean initialUpdate = (lastProgressUpdate == 0) ? true : false;

		long totalFileSizeDownloadedBytes = getTotalFileSizeDownloadedBytesForProgress();
        long totalFileSizeBytes = getTotalFileSizeBytesForProgress();
        long newProgressUpdate = System.currentTimeMillis();
        // The elapsed time can be 0 within the same millisecond, giving infinity, or NaN when no
        // bytes changed either. The check below admits only positive, finite samples.
        float downloadSpeed = (float) (totalFileSizeDownloadedBytes - prevDownloadedBytes) / (float) (newProgressUpdate - lastProgressUpdate);
        lastProgressUpdate = newProgressUpdate;
        prevDownloadedBytes = totalFileSizeDownloadedBytes;

        if (initialUpdate)
		{
			return "";
		}

        if (downloadSpeed > 0 && !Float.isInfinite(downloadSpeed))
        {
            calculateAverageDownloadSpeed(downloadSpeed);
        }

        if (averageDownloadSpeed <= 0)
        {
            return "";
        }

        // Remaining bytes divided by the average speed; e.g. 5,000,000 bytes left at 500 bytes/ms
        // gives 10,000 ms. The value turns negative when downloaded bytes exceed the estimated
        // total, which falls back to the localized "downloading" text.
        float timeLeftMs = (float) (totalFileSizeBytes - totalFileSizeDownloadedBytes) / averageDownloadSpeed;

        if (timeLeftMs >= 0)
        {
			return TimeUtils.timeStringFromMS((int)timeLeftMs);
        }
        else
        {
            return MessageHelper.getLocalizedString(getResources().getString(R.string.downloadStatusDownloading));
        }
	}

    /**
     * The first sample seeds the average and then blends with itself, leaving it unchanged. After
     * that each sample weighs 10%: average 100 and sample 200 give 110.
     */
    private void calculateAverageDownloadSpeed(float downloadSpeed)
    {
        // average it out to ignore spikes
        if (averageDownloadSpeed == 0)
        {
            averageDownloadSpeed = downloadSpeed;
        }
        averageDownloadSpeed = (0.1f * downloadSpeed) + (0.9f * averageDownloadSpeed);
    }
	
	/**
	 * Zeroing lastProgressUpdate makes the next getTimeLeft call a baseline-only update.
	 * averageDownloadSpeed is kept across resets.
	 */
	public void resetPercent()
	{
		_percent = 0;
		lastProgressUpdate = 0;
        prevDownloadedBytes = 0;

		invalidate();
	}
	
	
	/**
	 * What happens when user clicks on toggle?
	 */
	protected void toggleDownload()
	{
		if(downloadManager.isStarted(downloadedInfoList))
		{
			// we are starting a download, do nothing.
		}
		else if (downloadManager.isDownloading(downloadedInfoList))
		{					
			if(this.useDownloadsLayout)
			{
				downloadManager.pauseDownload(downloadedInfoList);
			}
			else 
			{
				showPausePrompt();
			}
		}
		else if(downloadManager.isPaused(downloadedInfoList))
		{
            if (this.useDownloadsLayout)
            {
                downloadManager.resumeDownload(downloadedInfoList);
            }
            else
            {
                showResumePrompt();
			}
		}
        else if (downloadManager.isQueued(downloadedInfoList))
        {
            showQueuedPrompt();
        }
		else if (downloadManager.isDownloaded(downloadedInfoList) || (downloadManager.isSuspended(downloadedInfoList) || item.getClass() == ShowItemModel.class || isAlbumDownloaded()))
		{
			showDeletePrompt();
		}
		else
		{
			downloadItem();
		}
	}

	/**
	 * Albums start through downloadEntireAlbum, whose callbacks set the toggle. Other items go
	 * through MainActivity, and the button shows the queued state with a zero percent straight
	 * away, before any broadcast arrives.
	 */
	private void downloadItem()
	{
		if (item == null)
		{
			return;
		}

		horizonApp.getAnalyticsManager().logData("downloading item: " + item.getName());
		horizonApp.getAnalyticsManager().trackBeginDownloadUserFlow(item);
		if (item instanceof AlbumItemModel)
		{
			// album is created with multiple downloads (with callback that updates the UI when done)
            downloadManager.downloadEntireAlbum((AlbumItemModel) item, new DownloadManager.DownloadAlbumListener()
			{
				@Override
				public void onSuccess()
				{
					updateToggle(true);
				}

				@Override
				public void onFailure()
				{
					updateToggle(false);
				}
			});
		}
		else
		{
	    	// all other download actions go through main activity
	    	MainActivity.getInstance().onDownload(item);
	    	setQueuedState();
	    	resetPercent();
		}


	}

	private void showResumePrompt()
	{
		if (item == null)
		{
			return;
		}
        DownloadModal.newInstance(DownloadModal.DownloadModalType.Resume, item, queuedPage, null).show();
	}

	private void showPausePrompt()
	{
		if (item == null)
		{
			return;
		}
        DownloadModal.newInstance(DownloadModal.DownloadModalType.Pause, item, queuedPage, null).show();
	}

    private void showQueuedPrompt()
    {
		if (item == null)
		{
			return;
		}
        DownloadModal.newInstance(DownloadModal.DownloadModalType.Queued, item, queuedPage, null).show();
    }
	
	private void showDeletePrompt()
	{
		if (item == null)
		{
			return;
		}
        // Confirming the delete unchecks the toggle immediately.
        DownloadModal.newInstance(DownloadModal.DownloadModalType.Delete, item, queuedPage, new DownloadModal.ButtonListener()
        {
            @Override
            public void onClick()
            {
                updateToggle(false);
            }
        }).show();
	}

    public void showCancelPrompt()
    {
		if (item == null)
		{
			return;
		}
		DownloadModal.newInstance(DownloadModal.DownloadModalType.Cancel, item, queuedPage, null).show();
    }
	
	/**
	 * Compares the message's product external id with each cached record; an empty cache never
	 * matches.
	 */
	private boolean downloadMatches( DownloadStatusBroadcastMessage message )
	{
		for( DownloadedInfo downloadInfo : downloadedInfoList)
		{
			if(downloadInfo != null)
			{
				if(message.getProductExternalId().equals(downloadInfo.ProductExternalId))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Priority order: downloading, queued, paused, suspended (drawn as downloading), downloaded,
	 * then not downloaded.
	 */
	private void setState()
	{
		if (downloadManager.isDownloading(downloadedInfoList))
		{
			setDownloadingState();
		}
        else if (downloadManager.isQueued(downloadedInfoList))
        {
            setQueuedState();
        }
		else if (downloadManager.isPaused(downloadedInfoList))
		{
			setPausedState();
		}
		else if (downloadManager.isSuspended(downloadedInfoList))
		{
			setDownloadingState();
		}
		else if (downloadManager.isDownloaded(downloadedInfoList))
		{
			setDownloadedState();
		}
		else
		{
			setNotDownloadedState();
		}
	}

	/**
	 * True when the stored tracks number at least the album's recording ids; e.g. 12 ids and 12
	 * tracks gives true. An album with null recording ids counts as 0 ids, so it is always true.
	 */
	private boolean isAlbumDownloaded()
	{
		// only albums have tracks to check
		if (!(item instanceof AlbumItemModel))
		{
			return false;
		}

		int totalRecordingList = 0;
		AlbumItemModel album = (AlbumItemModel) item;
		if (album.getRecordingIds() != null)
		{
			totalRecordingList = album.getRecordingIds().size();
		}

		return (downloadManager.getTracksForAlbum(item.getId(), false).size() >= totalRecordingList);
	}
	
	/**
	 * Sets _percent directly, with no animation, truncated to a whole number: 3,000 of 12,000
	 * bytes gives 25.
	 */
	private void setDownloadingState()
	{	
		this.downloading = true;
		this.updateToggle(false); 
		this.setImageResource( R.drawable.offline_pause );

		if (!downloadedInfoList.isEmpty())
		{
			long totalFileSizeDownloadedBytes = getTotalFileSizeDownloadedBytesForProgress();
			long totalFileSizeBytes = getTotalFileSizeBytesForProgress();
			_percent = (int) (((double) totalFileSizeDownloadedBytes / (double) totalFileSizeBytes) * 100);

			invalidate();
		}
	}
	
	private void setNotDownloadedState()
	{
		this.downloading = false;
		this.setImageResource(R.drawable.offline_download);
		// Keeps the toggle checked when every album track is already stored, even though no
		// per-item record reports a finished download.
		if (isAlbumDownloaded())
		{
			this.updateToggle(true);
		}
		
		if (buttonStatus != null)
		{
			// basically a hook to be implemented by the class using this control to update anything else on the screen at the same time as downloading state
			buttonStatus.setNotDownloadedState();
		}
	}
	
	private void setQueuedState()
	{
		// downloading stays true, so an empty ring is drawn while waiting.
		this.downloading = true;
		this.updateToggle(false);
		this.setImageResource(R.drawable.offline_pause);
		_percent = 0;
		invalidate();

		if (buttonStatus != null)
		{
			// basically a hook to be implemented by the class using this control to update anything else on the screen at the same time as downloading state
			buttonStatus.setQueuedState();
		}
	}
	
	private void setPausedState()
	{
		this.downloading = true;
		this.updateToggle(false);
		// Shows the download icon, yet keeps the ring drawn at the current percent.
		this.setImageResource(R.drawable.offline_download);
		
		if (!downloadedInfoList.isEmpty())
		{
			long totalFileSizeDownloadedBytes = getTotalFileSizeDownloadedBytesForProgress();
			long totalFileSizeBytes = getTotalFileSizeBytesForProgress();
			_percent = (int) (((double) totalFileSizeDownloadedBytes / (double) totalFileSizeBytes) * 100);
			invalidate();
		}

		if (buttonStatus != null)
		{
			// basically a hook to be implemented by the class using this control to update anything else on the screen at the same time as downloading state
			buttonStatus.setPausedState();
		}
	}
	
	private void setDownloadedState()
	{
		this.downloading = false;
		this.setDownloadedImage();
		this.updateToggle(true);

		if (buttonStatus != null)
		{
			// basically a hook to be implemented by the class using this control to update anything else on the screen at the same time as downloading state
			buttonStatus.setDownloadedState();
		}
	}

	protected void setDownloadedImage()
	{
		this.setImageResource(R.drawable.icon_check);
	}
	
	/**
	 * Rebuilds the cache when forced or when it is empty; otherwise the cached records stay as
	 * they are. Items with no record are left out, so the list can be shorter than the item list.
	 */
	private void updateDownloadList(boolean force)
    {
        if (downloadedInfoList.isEmpty() || force)
        {
            List<BaseItemModel> allItems = getAllItems();
            downloadedInfoList.clear();

            for (BaseItemModel eachItem : allItems)
            {
                if (eachItem == null)
                {
                    continue;
                }
                DownloadedInfo info = downloadManager.getDownloadedInfo(eachItem.getId());

                if (info != null)
                {
                    downloadedInfoList.add(info);
                }
                
            }

        }
    }

	/**
	 * Starts the percent animation, then applies the downloading state and time-left hook.
	 */
	private void updateProgress(DownloadStatusBroadcastMessage message)
	{

        long totalFileSizeDownloadedBytes = getTotalFileSizeDownloadedBytesForProgress();
        long totalFileSizeBytes = getTotalFileSizeBytesForProgress();
		updatePercent( (int) (((double) totalFileSizeDownloadedBytes / (double) totalFileSizeBytes) * 100) );
		setDownloadingState();
        updateTimeLeft();
	}
	
	@Override
	public void OnDownloadStarted(DownloadStatusBroadcastMessage message)
	{
		// The refresh is forced before matching because the new download's record may not be in
		// the cache yet. The same applies when a download joins the queue.
		updateDownloadList(true);

		if (!downloadMatches(message))
		{
			return;
		}

		resetPercent();
		setState();
	}
	
	@Override
	public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage message)
	{
		updateDownloadList(true);
		if (!downloadMatches(message))
		{
			return;
		}

		setState();
	}
	
	@Override
	public void OnDownloadProgress(DownloadStatusBroadcastMessage message)
	{
		// Filters against the current cache first; a non-forced refresh rebuilds only an empty
		// list.
		if (!downloadMatches(message))
		{
			return;
		}

		updateDownloadList(false);
		updateProgress(message);
		setState();
	}
	
	@Override
	public void OnDownloadPaused(DownloadStatusBroadcastMessage message)
	{
		if (!downloadMatches(message))
		{
			return;
		}

		updateDownloadList(false);
		setState();
	}
	
	@Override
	public void OnDownloadCompleted(DownloadStatusBroadcastMessage message)
	{
		if (!downloadMatches(message))
		{
			return;
		}

		downloading = false;
		updateDownloadList(false);
		this.updateToggle(true);
		setState();
	}
	
	@Override
	public void OnDownloadSuspended(DownloadStatusBroadcastMessage message)
	{
		if (!downloadMatches(message))
		{
			return;
		}

		// The cache is cleared last, so later events fail downloadMatches until a forced refresh
		// (init, start or queue) rebuilds it.
		downloading = false;
		updateDownloadList(false);
		this.updateToggle(false);
		setNotDownloadedState();
		downloadedInfoList.clear();
	}
	
	@Override
	public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage message)
	{
		if (!downloadMatches(message))
		{
			return;
		}

		updateDownloadList(false);
		setState();
	}
	
	@Override
	public void OnDownloadDeleted(DownloadStatusBroadcastMessage message)
	{
	    // Matches the message against the main item's id, not the cached records.
	    if (message != null && item != null && message.getProductExternalId().equals(this.item.getId()))
	    {

			downloading = false;
			updateDownloadList(false);
			downloadManager.deleteDownload(item, false);
	    	this.updateToggle(false);
	    	setNotDownloadedState();
			downloadedInfoList.clear();
	    }
	}
	
	@Override
	public void OnDownloadErrored(DownloadStatusBroadcastMessage message)
	{
		if (!downloadMatches(message))
		{
			return;
		}

		this.downloading = false;
		this.updateDownloadList(false);
        // The stored download for the main item is deleted before the button resets to the
        // not-downloaded state.
        downloadManager.deleteDownload(item, false);
		this.updateToggle( false );
		this.setNotDownloadedState();
        downloadedInfoList.clear();
	}

	@Override
	public void onDownloadsRearranged(DownloadRearrangeResponse response)
	{
		 // do nothing.
	}
	
	// a listener notified whenever the download state of the button changes
	public interface DownloadButtonStatus
	{
		void setNotDownloadedState();
        void setQueuedState();
		/**
		 * subText is the time-left string from getTimeLeft; it may be empty.
		 */
		void setDownloadingState(String subText);
        void setDownloadedState();
        void setPausedState();
	}

}
