/*
 * Shows the download queue in a RecyclerView. Rows are inflated from the download queue item
 * layout, and each holder receives the shared action handler when it is created. A holder is bound
 * to the queue entry at its position and rebound whenever it is attached to the window again. Ids
 * are stable and come from the hash of each entry's data id.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.views.controls.DownloadQueueItem;
import com.evtetec.disneylife.views.controls.DownloadQueueItemViewHolder;

import java.util.ArrayList;

public class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueItemViewHolder> {
  private LayoutInflater inflater = null;
  private ArrayList<DownloadQueueItem> itemQueue = null;
  private IDownloadActionHandler actionHandler = null;

  public DownloadQueueAdapter(Context context, @NonNull ArrayList<DownloadQueueItem> itemQueue, IDownloadActionHandler actionHandler) {
    setItemQueue(itemQueue);
    this.actionHandler = actionHandler;
    setHasStableIds(true);
    inflater = LayoutInflater.from(context);
  }

  @Override public long getItemId(int position) {
    // The id comes from the entry's data id rather than its position, so an entry keeps its id
    // when the queue order changes.
    return getItemQueue().get(position).getData().getId().hashCode();
  }

  @Override public DownloadQueueItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing false for attach leaves adding the row to the RecyclerView itself.
    View view = inflater.inflate(R.layout.download_queue_item, parent, false);
    return new DownloadQueueItemViewHolder(view, actionHandler);
  }

  @Override public void onBindViewHolder(DownloadQueueItemViewHolder holder, int position) {
    DownloadQueueItem downloadQueueItem = getItemQueue().get(position);

    holder.bind(downloadQueueItem);
  }

  @Override public void onViewAttachedToWindow(DownloadQueueItemViewHolder holder) {
    holder.rebind();
  }

  @Override public int getItemCount() {
    return getItemQueue().size();
  }

  public ArrayList<DownloadQueueItem> getItemQueue() {
    return itemQueue;
  }

  public void setItemQueue(ArrayList<DownloadQueueItem> itemQueue) {
    this.itemQueue = itemQueue;
  }
}
