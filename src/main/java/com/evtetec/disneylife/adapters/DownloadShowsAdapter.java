/*
 * Builds one DownloadShowItem row per downloaded show entry. Each call parses the entry's
 * additional info into ContentData, takes its item model as an episode and initialises the row
 * with it. The recycled row is reused when there is one; otherwise a new row is created that holds
 * the download action callback.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.views.controls.DownloadShowItem;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

import java.util.List;

/**
 * Displays a list of shows, which have been downloaded
 *
 */
public class DownloadShowsAdapter extends ArrayAdapter<DownloadedInfo> {
    IDownloadActionHandler callback;

    public DownloadShowsAdapter(Context context, int resource, List<DownloadedInfo> objects, IDownloadActionHandler callback) {
        super(context, resource, objects);
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadedInfo item = getItem(position);
        ContentData contentData = new ContentData(item.AdditionalInfo);
        // The cast assumes every entry's additional info describes an episode; any other item
        // model type throws a ClassCastException here.
        EpisodeItemModel episodeItemModel = (EpisodeItemModel) contentData.baseItemModel;
        if (convertView != null) {
            ((DownloadShowItem) convertView).init(episodeItemModel, null, true);
            return convertView;
        } else {
            DownloadShowItem downloadShowItem = new DownloadShowItem(parent.getContext(), callback);
            downloadShowItem.init(episodeItemModel, null, true);
            return downloadShowItem;
        }
    }
}
