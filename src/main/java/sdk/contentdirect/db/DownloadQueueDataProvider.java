/*
 * Keeps an ordered download queue on top of an IDownloadDataProvider, where the order is held only
 * in each active record's QueuePosition. queue appends one past the current highest position and
 * getNextDownload reads the lowest. rearrange shifts the records at and after a target index down
 * to open a gap, then writes the moved records into it. Every public method is synchronized on the
 * singleton, so read-then-write sequences in this class do not interleave with each other, and
 * each write goes through the provider's synchronous methods.
 */
package sdk.contentdirect.db;

import android.content.Context;
import android.util.Log;

import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.interfaces.downloads.IDownloadQueueDataProvider;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;

public class DownloadQueueDataProvider implements IDownloadQueueDataProvider
{
	private static DownloadQueueDataProvider instance;

	private IDownloadDataProvider downloadDataProvider;

	protected DownloadQueueDataProvider(Context context, IDownloadDataProvider downloadDataProvider)
	{
		this.downloadDataProvider = downloadDataProvider;
	}

	/**
	 * Only the first call's provider is kept; later arguments are ignored.
	 */
	public static synchronized DownloadQueueDataProvider getInstance(Context context, IDownloadDataProvider downloadDataProvider)
	{
		if (instance == null)
		{
			instance = new DownloadQueueDataProvider(context, downloadDataProvider);
		}

		return instance;
	}

	/**
	 * The head of the queue is the active record with the smallest QueuePosition, so fetching one
	 * record in ascending order is enough.
	 */
	public synchronized DownloadedInfo getNextDownload()
	{
		// Ascending order by queue position
		List<DownloadedInfo> downloadsByQueuePosition = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, 1L);

		return ListUtil.getItem(downloadsByQueuePosition, 0);
	}

	/**
	 * Computes the tail position first, then reloads a record that already has a dbId, so the
	 * stored fields replace the caller's in-memory ones. For example, with positions 1, 2 and 5
	 * stored, the record gets 6 and queued status. A new record is inserted and the persisted copy
	 * is returned, or null if persisting failed; an existing one is updated.
	 */
	public synchronized DownloadedInfo queue(DownloadedInfo downloadInfo) throws Exception
	{
		int newQueueItemPosition = getNewQueueItemPosition();

		if (downloadInfo.dbId != null)
		{
			downloadInfo = downloadDataProvider.getDownloadByDbId(downloadInfo.dbId);
		}

		downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
		downloadInfo.QueuePosition = newQueueItemPosition;

		if (downloadInfo.dbId == null)
		{
			downloadInfo = downloadDataProvider.persistDownload(downloadInfo);
		}
		else
		{
			downloadDataProvider.updateDownload(downloadInfo);
		}

		return downloadInfo;
	}

	/**
	 * If no queue items are present, queue position 1 is returned. Otherwise, the position
	 * one past the max queue position in the db is returned.
	 * 
	 * @return new position
	 */
	public synchronized int getNewQueueItemPosition()
	{
		int newQueueItemPosition = 1; // when no queue items, first is one

		// Descending order by queue position
		List<DownloadedInfo> downloadsByQueuePosition = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(false, 1L);
		DownloadedInfo lastQueued = ListUtil.getItem(downloadsByQueuePosition, 0);

		if ((lastQueued != null) && (lastQueued.QueuePosition != null))
		{
			newQueueItemPosition = lastQueued.QueuePosition + 1;
		}

		return newQueueItemPosition;
	}

	/**
	 * toPos is an index into the ascending active list, not a QueuePosition; an index at or past
	 * the list's size appends after the tail.
	 */
	public synchronized DownloadRearrangeResponse rearrange(List<DownloadedInfo> activeDownloadsToRearrange, int toPos)
	{
		DownloadRearrangeResponse response = new DownloadRearrangeResponse();

		try
		{
			// get all active downloads ascending by queue position (including the ones to be rearranged)
			List<DownloadedInfo> allActiveDownloads = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null);

			// log all active downloads BEFORE rearranging
			if (SdkLog.getLogLevel() == Log.VERBOSE && allActiveDownloads != null)
			{
				StringBuilder builder = new StringBuilder();
				for (DownloadedInfo info : allActiveDownloads)
				{
					builder.append(info.dbId).append("-").append((info.ProductName == null ? "" : info.ProductName)).append("|");
				}
				SdkLog.getLogger().log(Level.FINEST, "Product order before rearrange: " + builder.toString());
			}

			if (ListUtil.isNullOrEmpty(allActiveDownloads))
			{
				SdkLog.getLogger().log(Level.WARNING, "Download queue is empty. Cannot rearrange.");
				response.setSuccessful(false);
				response.setDownloadRearrangeErrorType(Enums.DownloadRearrangeErrorType.EmptyQueue);
				return response;
			}

			int newQueueItemPos;
			// A negative toPos reaches get and throws, and the catch turns that into an Unknown
			// error.
			if (toPos >= allActiveDownloads.size())
			{
				SdkLog.getLogger().log(Level.FINE, "position is greater than queue. So appending to end.");
				newQueueItemPos = getNewQueueItemPosition();
			}
			else
			{
				SdkLog.getLogger().log(Level.FINE, "toPos: " + toPos);

				// get the DownloadedInfo that is currently at the toPos index
				DownloadedInfo atTo = allActiveDownloads.get(toPos);

				// the first download moved takes the queue position of the download at toPos
				newQueueItemPos = atTo.QueuePosition;

				SdkLog.getLogger().log(Level.FINE,
						"Download at index to move: " + (atTo.ProductName == null ? atTo.dbId.toString() : atTo.ProductName));

				SdkLog.getLogger().log(Level.FINE, "QueuePosition to start for downloads being moved: " + newQueueItemPos);

				// Bumping by the number moved frees exactly that many positions, starting at
				// atTo's position. Example: A1 B2 C3 D4, moving [D] to index 1 bumps B, C and D to
				// 3, 4 and 5, then writes D to 2, giving A1 D2 B3 C4. Moved records at or after
				// toPos are bumped and then overwritten; moved records before toPos leave a gap,
				// which does not change the order.
				int numToBump = activeDownloadsToRearrange.size();

				SdkLog.getLogger().log(Level.FINE, "Number to bump: " + numToBump);

				// bump down starting at toPos index
				for (int pos = toPos; pos < allActiveDownloads.size(); pos++)
				{
					DownloadedInfo downloadToBump = allActiveDownloads.get(pos);

					int newBumpedQueuePosition = (downloadToBump.QueuePosition + numToBump);

					downloadToBump.QueuePosition = newBumpedQueuePosition;

					SdkLog.getLogger().log(Level.FINE, "Bumping down in queue by: " + numToBump + ": download: "
							+ (downloadToBump.ProductName == null ? downloadToBump.dbId.toString() : downloadToBump.ProductName) + ": newQueuePosition: "
							+ newBumpedQueuePosition);

					// updateDownload only logs a failed write, so the loop continues and the
					// response can still report success.
					downloadDataProvider.updateDownload(downloadToBump);

					response.addAffectedDownload(downloadToBump);
				}
			}

			// move the downloads to be rearranged into the positions starting at newQueueItemPos
			for (DownloadedInfo downloadToMove : activeDownloadsToRearrange)
			{
				SdkLog.getLogger().log(Level.FINE, "Moving downloads to desired position: " + newQueueItemPos + " : dbId: " + downloadToMove.ProductName);

				// Queue order is enforced by QueuePosition, change it accordingly
				downloadToMove.QueuePosition = newQueueItemPos;

				newQueueItemPos++;
				downloadDataProvider.updateDownload(downloadToMove);

				response.addAffectedDownload(downloadToMove);
			}

			// log all active downloads AFTER rearranging
			if (SdkLog.getLogLevel() == Log.VERBOSE)
			{
				List<DownloadedInfo> allActiveDownloadsAfterRearrange = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null);
				if (allActiveDownloadsAfterRearrange == null)
				{
					allActiveDownloadsAfterRearrange = new ArrayList<DownloadedInfo>();
				}
				StringBuilder builder = new StringBuilder();
				for (DownloadedInfo activeDL : allActiveDownloadsAfterRearrange)
				{
					builder.append(activeDL.dbId).append("-").append((activeDL.ProductName == null ? "" : activeDL.ProductName)).append("|");
				}
				SdkLog.getLogger().log(Level.FINEST, "Product order before rearrange: " + builder.toString());
			}

			SdkLog.getLogger().log(Level.INFO, "Finished rearranging downloads in db");
			response.setSuccessful(true);
		}
		catch (Exception ex)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error rearranging queue", ex);
			response.setSuccessful(false);
			response.setDownloadRearrangeErrorType(Enums.DownloadRearrangeErrorType.Unknown);
		}

		return response;
	}

	/**
	 * Returns the argument rather than queue's result. When the argument has a dbId, queue works
	 * on a reloaded copy, so the returned object keeps its earlier status and position.
	 */
	public synchronized DownloadedInfo resumeDownload(DownloadedInfo downloadInfo) throws Exception
	{
		queue(downloadInfo);

		return downloadInfo;
	}

	/**
	 * A null list from a store failure counts as zero.
	 */
	public synchronized int getActiveDownloadCount()
	{
		List<DownloadedInfo> result = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null);

		return (result != null) ? result.size() : 0;
	}

	/**
	 * Sets every active record that is not already queued back to queued and writes it, leaving
	 * QueuePosition unchanged, so getNextDownload keeps the existing order. Returns the list in
	 * ascending order, or an empty list when the store read fails.
	 */
	@Override
	public synchronized List<DownloadedInfo> initialize()
	{
		SdkLog.getLogger().log(Level.FINE, "Initializing downloads");

		// Ascending by queue position order
		List<DownloadedInfo> activeDownloads = downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null);

		if (activeDownloads == null)
		{
			activeDownloads = new ArrayList<DownloadedInfo>();
		}

		for (DownloadedInfo download : activeDownloads)
		{
			// Move non queued items to queue
			if (download.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadQueued)
			{
				download.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;

				downloadDataProvider.updateDownload(download);
			}
		}

		return activeDownloads;
	}
}
