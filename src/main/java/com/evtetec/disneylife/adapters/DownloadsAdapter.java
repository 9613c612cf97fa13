/*
 * Shows downloaded content in a RecyclerView list, one row per ContentData, each with a thumbnail,
 * up to two info lines built from download size, counts and durations, and a delete control. Each
 * holder keeps the ContentData it was last bound to, so the thumbnail can be reloaded when a row
 * is attached to the window again. A tap on the thumbnail goes to Callback.onSelect with the row
 * view. A tap on delete opens a DownloadModal, and Callback.onDeleted is called only when that
 * modal runs its deletion runnable.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.disneylife.views.controls.modals.DownloadModal;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadViewHolder> {
    /**
     * Backing list: its order is the row order and its size is the item count.
     */
    List<ContentData> objects;
    /**
     * Handed to each holder when the holder is created, so assigning a new handler here later does
     * not reach holders that already exist.
     */
    Callback actionHandler;

    public DownloadsAdapter(List<ContentData> objects, Callback actionHandler)
    {
        this.objects = objects;
        this.actionHandler = actionHandler;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloaded_item, parent, false);

        return new DownloadViewHolder(view, actionHandler);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        holder.bind(objects.get(position));
    }

    @Override
    public void onViewAttachedToWindow(DownloadViewHolder holder) {
        // Reloads only the thumbnail when a row comes back on screen; a holder that was never
        // bound returns early.
        holder.rebind();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Receives the two row actions: a thumbnail tap with the row view, and a completed delete.
     */
    public interface Callback {
        void onSelect(BaseItemModel item, View view);
        void onDeleted(BaseItemModel item);
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bind and read by rebind and setThumbnail; null until the first bind.
         */
        private ContentData _data;
        private Callback actionHandler;
        private View self;
        private RoundedCornerNetworkImageView image;
        private TextView infoLine1;
        private TextView infoLine2;
        private Context _context;
        private View delete;

        public DownloadViewHolder(View itemView, Callback actionHandler) {
            super(itemView);

            this.actionHandler = actionHandler;
            self = itemView;
            _context = self.getContext();

            image = (RoundedCornerNetworkImageView)itemView.findViewById(R.id.thumbnail);
            delete = itemView.findViewById(R.id.delete);
            infoLine1 = (TextView)itemView.findViewById(R.id.infoLine1);
            infoLine2 = (TextView)itemView.findViewById(R.id.infoLine2);

            // The bounce selector is attached once per holder here rather than on every bind.
            RenderingHelper.setAnimatedItemSelector(_context, image, R.animator.item_bounce_selector);
        }

        /**
         * Looks up the episode for each download info through the content manager and adds up the
         * lengths; an empty list gives 0. getInfoLine1 passes the sum to secondsToString.
         */
        private long sumEpisodeDownloadDuration(List<DownloadedInfo> downloadInfos) {
			long totalDuration = 0;
            for (DownloadedInfo info : downloadInfos) {
				totalDuration += DownloadManager.getInstance().getContentManager(info).getEpisode().getLength();
            }
            return totalDuration;
        }

        private String formatEpisodeCount(int episodeCount) {
            // One episode uses the singular resource resolved through MessageHelper. Any other
            // count, including 0, formats the number into the "download_ep_count" string, so 3 is
            // passed in as "3".
            if(episodeCount == 1) return MessageHelper.getLocalizedString(_context.getResources().getString(R.string.downloadEpCount1));
            else
                return String.format(MessageHelper.getLocalizedString("download_ep_count"), Integer.toString(episodeCount));
        }

        /**
         * Same rule as the episode count: 1 uses the singular key, and every other count is
         * formatted into "download_track_count".
         */
        private String formatTrackCount(int trackCount) {
            if(trackCount == 1) return MessageHelper.getLocalizedString("download_track_count_1");
            else
                return String.format(MessageHelper.getLocalizedString("download_track_count"), Integer.toString(trackCount));
        }

        /**
         * Builds the first line by content type. Show gives count, bold size and total time; Album
         * gives count and bold size; Book and Movie give bold size only; Video gives the item
         * name. Any other type returns null, and bind then hides the line.
         */
        private Spanned getInfoLine1(ContentData data) {
            Spanned line1 = null;
            String size;

            // Only the downloaded infos are counted, so a show with 3 of its episodes downloaded
            // reports 3.
            List<DownloadedInfo> infos = DownloadManager.getInstance().aggregateIsDownloadedDownloadInfos(data.baseItemModel);

            size = Utils.bytesToString(data.getTotalDownloadedSize());
            switch (data.getModuleContentType())
            {
                case Show:
                    // The long sum is cast to int before it is formatted.
                    String time = Utils.secondsToString((int)sumEpisodeDownloadDuration(infos));
                    line1 = Html.fromHtml(formatEpisodeCount(infos.size()) + " | <strong>" + size + "</strong> | " + time);
                    break;
                case Album:
                    line1 = Html.fromHtml(formatTrackCount(infos.size())  + " | <strong>" + size + "</strong>");
					break;
                case Book:
                    line1 = Html.fromHtml("<strong>" + size + "</strong>");
                    break;
                case Movie:
                    line1 = Html.fromHtml("<strong>" + size + "</strong>");
                    break;
                case Video:
                    // The name is parsed as HTML, so any markup in it is rendered rather than
                    // shown literally.
                    line1 = Html.fromHtml(data.getName());
                    break;
            }

            return line1;
        }

        /**
         * A second line exists only for Video, which shows bold size and length, and Movie, which
         * shows length alone. Every other type gives null and the line is hidden.
         */
        private SpannableStringBuilder getInfoLine2(ContentData data) {
            SpannableStringBuilder line2 = null;
            switch (data.getModuleContentType())
            {
                case Video:
                    String line2s = "<strong>" + Utils.bytesToString(data.getTotalDownloadedSize()) + "</strong> | " + Utils.secondsToString(data.getVideo().getLength());
                    line2 = new SpannableStringBuilder(Html.fromHtml(line2s));
                    break;
                case Movie:
                    String time = Utils.secondsToString(data.getMovie().getLength());
                    line2 = new SpannableStringBuilder(time);
                    break;
            }

            return line2;
        }

        public void rebind() {
            if (_data == null) return;
            setThumbnail();
        }

        private void setThumbnail() {
            // The thumbnail URL is resized for the content type and loaded with the download image
            // loader, which rebind also uses.
            String place = ImageAPIHelper.resizeImageUrlForType(_data.getThumbnail(), _data.getModuleContentType());
            image.setImageUrl(place, VolleySingleton.getInstance().getDownloadImageLoader());
        }

        /**
         * Holders are recycled, so every view state is set explicitly on each bind. A line hidden
         * for an earlier item is made visible again here, and the listeners are replaced so that
         * they capture the current data.
         */
        public void bind(final ContentData data) {
            _data = data;

            setThumbnail();

            Spanned line1 = getInfoLine1(data);
            if (line1 != null)
            {
                infoLine1.setText(line1);
                infoLine1.setVisibility(View.VISIBLE);
            } else {
                infoLine1.setVisibility(View.GONE);
            }
            SpannableStringBuilder line2 = getInfoLine2(data);
            if (line2 != null)
            {
                infoLine2.setText(line2);
                infoLine2.setVisibility(View.VISIBLE);
            } else {
                infoLine2.setVisibility(View.GONE);
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(data.baseItemModel);
                }
            });

            // Sizing runs on every bind because tiles of different content types get different
            // widths.
            setSize(data.baseItemModel);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play(data.baseItemModel);
                }
            });
        }

        private void setSize(BaseItemModel model) {
            // set size
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            // The width is 1.25 times the type width, so a type width of 200 gives 250. The height
            // is that width divided by the thumbnail ratio.
            int width = (int)(RenderingHelper.getWidthForType(_context, model.getModuleContentType()) * 1.25);
            int height = (int)((1 / model.getThumbnailRatio()) * width);

            lp.width = width;
            lp.height = height;

            // Reassigning the layout params makes the image lay itself out again with the new
            // size.
            image.setLayoutParams(lp);
        }

        private void play(BaseItemModel model) {
            actionHandler.onSelect(model, self);
        }

        private void delete(final BaseItemModel item) {
            // Opens a Delete-type modal. The callback runs only if the modal later runs the
            // runnable, and it is skipped when no handler was given.
            DownloadModal dialog = DownloadModal.newInstance(DownloadModal.DownloadModalType.Delete, item, false, null);
            dialog.setOnDeleted(new Runnable() {
                @Override
                public void run() {
                    if (actionHandler != null)
                        actionHandler.onDeleted(item);
                }
            });
            dialog.show();
        }
    }
}
