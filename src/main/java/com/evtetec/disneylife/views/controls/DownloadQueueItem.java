/*
 * Groups one parent content item with the child items queued under it, each child paired with its
 * download record, so one queue row can show them together. Children are split into downloading
 * and waiting sets by asking DownloadManager about each record on every call, so results follow
 * live status rather than anything stored here. The parent's own record counts toward
 * isDownloading and getSortOrder, while getTotalSize uses only the children whenever any exist.
 */
package com.evtetec.disneylife.views.controls;

import android.support.v4.util.Pair;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;

import java.util.ArrayList;

public class DownloadQueueItem
{
    private ContentData data;
    /**
     * Kept in insertion order; addChild appends and nothing removes entries.
     */
    private ArrayList<Pair<ContentData, DownloadedInfo>> children;
	private DownloadedInfo downloadedInfo;
    
    public DownloadQueueItem(ContentData data, DownloadedInfo downloadedInfo)
    {
        this.data = data;
		this.downloadedInfo = downloadedInfo;
        this.children = new ArrayList<>();
    }

    public int getTotalChildrenCount()
    {
        return this.children.size();
    }

    public ContentData getData()
    {
        return this.data;
    }

    public void addChild(ContentData data, DownloadedInfo info)
    {
        this.children.add(new Pair(data, info));
    }

    /**
     * Rebuilt on every call from current download status, so two calls may differ.
     */
    public ArrayList<ContentData> getDownloadingChildrenContentData()
    {
        ArrayList<ContentData> downloading = new ArrayList<>();
        for (Pair<ContentData, DownloadedInfo> pair : this.children)
        {
            if(DownloadManager.isDownloading(pair.second))
            {
                downloading.add(pair.first);
            }
        }
        return downloading;
    }

    /**
     * Scans a freshly built list and compares with equals on each child's id, so child ids must
     * not be null.
     */
    public boolean downloadingChildrenContains(String id)
    {
        for(ContentData cd : getDownloadingChildrenContentData())
        {
            if(cd.getId().equals(id))
            {
                return true;
            }
        }
        return false;
    }

    public ArrayList<ContentData> getAllChildrenContentData()
    {
        ArrayList<ContentData> downloading = new ArrayList<>();
        for (Pair<ContentData, DownloadedInfo> pair : this.children)
        {
            downloading.add(pair.first);
        }
        return downloading;
    }

    public ArrayList<ContentData> getAllContentData()
    {
        ArrayList<ContentData> all = new ArrayList<>(getAllChildrenContentData());
        // The parent is always placed first, ahead of the children in insertion order.
        all.add(0, this.data);
        return all;
    }

    /**
     * Waiting means any child whose record DownloadManager does not report as downloading.
     */
    public ArrayList<ContentData> getWaitingChildrenContentData()
    {
        ArrayList<ContentData> queued = new ArrayList<>();
        for (Pair<ContentData, DownloadedInfo> pair : this.children)
        {
            if(!DownloadManager.isDownloading(pair.second))
            {
                queued.add(pair.first);
            }
        }
        return queued;
    }

    public boolean waitingChildrenContains(String id)
    {
        for(ContentData cd : getWaitingChildrenContentData())
        {
            if(cd.getId().equals(id))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isDownloading()
    {
        return (DownloadManager.isDownloading(this.downloadedInfo) || getDownloadingChildrenContentData().size() > 0);
    }
	
	public long getTotalSize()
	{
		long bytes = 0;
        // With children the parent's own size is left out: children of 100 and 250 bytes give 350.
        if (this.children.size() > 0)
        {
            for (Pair<ContentData, DownloadedInfo> pair : this.children)
            {
                // Null pairs, content or models add nothing instead of failing.
                if (pair != null && pair.first != null && pair.first.baseItemModel != null)
                    bytes += pair.first.baseItemModel.getFileSize();
            }
            return bytes;
        }
        else
        {
            return this.data.baseItemModel != null ? this.data.baseItemModel.getFileSize() : 0;
        }
    }

	/**
	 * Returns the lowest queue position among parent and children: parent without a position and
	 * children at 3 and 5 give 3; with no position anywhere the result is Integer.MAX_VALUE, so
	 * such groups sort last in ascending order.
	 */
	public int getSortOrder()
	{
		int order;
        if (this.downloadedInfo != null && this.downloadedInfo.QueuePosition != null)
        {
            order = this.downloadedInfo.QueuePosition;
        }
        else
        {
            order = Integer.MAX_VALUE;
        }

        for (Pair<ContentData, DownloadedInfo> pair : this.children)
        if(pair != null && pair.second != null && pair.second.QueuePosition != null && pair.second.QueuePosition < order)
        {
            order = pair.second.QueuePosition;
        }
        return order;
    }
}
