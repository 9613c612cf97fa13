/*
 * Binds a DownloadQueueItem to one row of an expandable download queue list: thumbnail,
 * content-type flag, title, total size, a download button for the whole group and a collapsible
 * section listing child items split into downloading and waiting rows. bind fills the row and
 * delegates to bindChildren, which reconciles child views by their id tags instead of rebuilding
 * them. Clicking the expand area animates the queued section open or shut and then binds again,
 * with expandAreaClicked telling that bind not to overwrite the label just set. As the download
 * button's status listener, the holder also updates the status text.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ContextHelper;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueueItemViewHolder extends ParentViewHolder implements DownloadButton.DownloadButtonStatus
{
    private View itemView;

    /**
     * Set by bind; null until the first bind, which rebind checks before touching images.
     */
    private ContentData _data;

    //Private Data
    private RoundedCornerNetworkImageView flag;
    private RoundedCornerNetworkImageView image;
    private View icon;

    private TextView title;
    private TextView size;
    private TextView downloadStatus;
    private TextView expand;
    private View expandArea;
    private DownloadButton downloadButton;
    private View remove;

    /**
     * queuedItems is the section that expands and collapses; downloadingItems and waitingItems
     * receive the child rows built by bindChildren.
     */
    private LinearLayout queuedItems;
    private LinearLayout downloadingItems;
    private LinearLayout waitingItems;

    private View bottomEdgeDark;
    private View backgroundDark;

    private LayoutInflater inflater;

    private ImageView expandArrow;

    /**
     * Layout height of the thumbnail, restored by setSize whenever the ratio fits, because a
     * reused holder may have been shrunk for an earlier item.
     */
    private int defaultImageHeight;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Set while the user toggles the area, so that bind does not derive the expand text from visibility.
     */
    private boolean expandAreaClicked = false;

    //Construction and inflation.
    public DownloadQueueItemViewHolder(View itemView, IDownloadActionHandler handler)
    {
        super(itemView);

        this.itemView = itemView;
        this.image = (RoundedCornerNetworkImageView) this.itemView.findViewById(R.id.image);
        // Read before any setSize call can change the image's layout params.
        this.defaultImageHeight = this.image.getLayoutParams().height;
        this.flag = (RoundedCornerNetworkImageView) this.itemView.findViewById(R.id.flag);
        this.title = (TextView) this.itemView.findViewById(R.id.title);
        this.size = (TextView) this.itemView.findViewById(R.id.size);
        this.expand = (TextView) this.itemView.findViewById(R.id.expand);
        this.downloadButton = (DownloadButton) this.itemView.findViewById(R.id.downloadButton);
        this.downloadStatus = (TextView) this.itemView.findViewById(R.id.downloadstatus);
        this.remove = this.itemView.findViewById(R.id.close);

        this.queuedItems = (LinearLayout) this.itemView.findViewById(R.id.queued_items);
        this.downloadingItems = (LinearLayout) this.itemView.findViewById(R.id.downloading_items);
        this.waitingItems = (LinearLayout) this.itemView.findViewById(R.id.waiting_items);

        this.bottomEdgeDark = this.itemView.findViewById(R.id.bottom_edge_dark);
        this.backgroundDark = this.itemView.findViewById(R.id.box_dark);

        this.expandArrow = (ImageView) this.itemView.findViewById(R.id.expand_arrow);
        this.expandArea = this.itemView.findViewById(R.id.expandArea);
        this.icon = this.itemView.findViewById(R.id.icon);

        this.inflater = (LayoutInflater) this.itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Removal goes through the download button's cancel prompt, so the user confirms before
        // anything is cancelled.
        this.remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DownloadQueueItemViewHolder.this.downloadButton.showCancelPrompt();
            }
        });
    }

    /**
     * Keeps the input order; a content item without a model contributes null.
     */
    private List<BaseItemModel> getBaseItems(List<ContentData> data)
    {
        List<BaseItemModel> items = new ArrayList<>();

        for(ContentData item : data)
        {
            items.add(item.baseItemModel);
        }

        return items;
    }

    /**
     * The icon height is fixed by the layout, and its width is height × thumbnail ratio, capped at
     * the height. For example, height 100 and ratio 1.5 give width 150, which is capped to 100,
     * and the image height becomes 66. Ratio 0.75 gives width 75, and the image keeps its layout height.
     */
    private void setSize(BaseItemModel item)
    {
        ViewGroup.LayoutParams lp = this.icon.getLayoutParams();

        double maxHeight = lp.height;
        double maxWidth = lp.height * item.getThumbnailRatio();

        if(maxWidth > maxHeight)
        {
            double imageHeight = (int)(maxHeight / item.getThumbnailRatio());

            ViewGroup.LayoutParams lpImg = this.image.getLayoutParams();
            lpImg.height = (int) imageHeight;

            this.image.setLayoutParams(lpImg);

            // the icon is never wider than it is tall
            maxWidth = maxHeight;
        }
        else
        {
            ViewGroup.LayoutParams lpImg = this.image.getLayoutParams();
            // Undoes a shrink from an earlier item bound to this reused holder.
            lpImg.height = this.defaultImageHeight;

            this.image.setLayoutParams(lpImg);
        }

        lp.width = (int)maxWidth;

        this.icon.setLayoutParams(lp);
    }

    /**
     * Reloads only the thumbnail and flag images and does nothing before the first bind.
     */
    public void rebind()
    {
        if(_data == null)
        {
            return;
        }

        setThumbnail();
        setContentTypeImage();
    }

    private void setThumbnail()
    {
        String url = ImageAPIHelper.resizeImageUrlForType(_data.getThumbnail(), _data.getModuleContentType());
        this.image.setImageUrl(url, VolleySingleton.getInstance().getDownloadImageLoader());
    }

    public void bind(final DownloadQueueItem queueItem)
    {
        final DownloadQueueItem qi = queueItem;
        _data = queueItem.getData();

        this.setThumbnail();

        this.title.setText(_data.getName());
        // For a group this is the children's sum, not the parent's own file size.
        this.size.setText(Utils.bytesToString(queueItem.getTotalSize()));

        this.setContentTypeImage();

        this.setSize(queueItem.getData().baseItemModel);

        // Parent download item.
        this.downloadButton.init(_data.baseItemModel, this, this.getBaseItems(queueItem.getAllChildrenContentData()), true);
        // The listener is replaced on every bind so it always acts on the most recently bound
        // item.
        this.expandArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DownloadQueueItemViewHolder.this.expandAreaClicked = true;
                // Read before animating: expanding sets the section visible at once, while
                // collapsing hides it only on the last frame.
                boolean opening = DownloadQueueItemViewHolder.this.queuedItems.getVisibility() == View.GONE;
                DownloadQueueItemViewHolder.this.setExpandText(qi, opening);

                if(DownloadQueueItemViewHolder.this.queuedItems.getVisibility() == View.GONE)
                {
                    DownloadQueueItemViewHolder.this.expandQueueToFit(qi);
                }
                else
                {
                    DownloadQueueItemViewHolder.this.collapseQueue(qi);
                }

                // The section is still visible here during a collapse, so without the flag this
                // bind would replace the label with the hide wording.
                DownloadQueueItemViewHolder.this.bind(qi);
            }
        });

        //remember the expanded state.
        if(!expandAreaClicked)
        {
            this.setExpandText(queueItem, this.queuedItems.getVisibility() == View.VISIBLE);
        }
        // The flag covers exactly one bind and is reset whether or not it was set.
        expandAreaClicked = false;

        //initialise the children.
        bindChildren(queueItem);
    }

    private void setContentTypeImage()
    {
        // A null key leaves the flag view untouched.
        String key = ModuleContentType.toFlagKey(this._data.baseItemModel.getType());

        if(key != null)
        {
            this.flag.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(key), this.horizonApp.getImageLoader());
        }
    }

    public void expandQueueToFit(final DownloadQueueItem item)
    {
       // Each waiting child is allowed 40 pixels: 3 waiting children give a target of 120.
       final int targetHeight = item.getWaitingChildrenContentData().size() * 40;

        // Starting at one pixel and already visible lets the section grow from almost nothing, and
        // lets setBackgroundAppearance on the last frame see it as expanded.
        this.queuedItems.getLayoutParams().height = 1;
        this.queuedItems.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if(interpolatedTime == 1f)
                {
                    setBackgroundAppearance(item);
                    DownloadQueueItemViewHolder.this.expandArrow.setImageDrawable(ContextHelper.getDrawable(itemView.getContext(), R.drawable.ic_keyboard_arrow_up));
                }

                // The last frame switches to WRAP_CONTENT, so the real content height replaces the
                // 40-per-row estimate.
                DownloadQueueItemViewHolder.this.queuedItems.getLayoutParams().height = interpolatedTime == 1
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : (int)(targetHeight * interpolatedTime);

                DownloadQueueItemViewHolder.this.queuedItems.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // One millisecond per density-independent pixel: 120 pixels at density 2 give 60 ms.
        int duration =(int)(targetHeight / DownloadQueueItemViewHolder.this.queuedItems.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        queuedItems.startAnimation(a);
    }

    private void setBackgroundAppearance(DownloadQueueItem item)
    {
        int waitingCount = item.getWaitingChildrenContentData().size();
        // The dark background shows only while neither the parent nor any child is downloading.
        this.backgroundDark.setVisibility(item.isDownloading() ? View.GONE : View.VISIBLE);

        // Expanded, the bottom edge shows only when waiting children follow; collapsed, it matches
        // the dark background.
        if(this.queuedItems.getVisibility() == View.VISIBLE)
        {
            this.bottomEdgeDark.setVisibility(waitingCount > 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            this.bottomEdgeDark.setVisibility(item.isDownloading() ? View.GONE : View.VISIBLE);
        }
    }

    public void collapseQueue(final DownloadQueueItem item)
    {
        // Uses the height from the last layout pass as the starting point.
        final int initialHeight = this.queuedItems.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // The last frame hides the section instead of setting height 0; the layout params
                // keep the previous frame's height until expandQueueToFit resets it to 1.
                if(interpolatedTime == 1f)
                {
                    DownloadQueueItemViewHolder.this.queuedItems.setVisibility(View.GONE);
                    DownloadQueueItemViewHolder.this.setExpandText(item, false);
                    DownloadQueueItemViewHolder.this.expandArrow.setImageDrawable(ContextHelper.getDrawable(itemView.getContext(), R.drawable.ic_keyboard_arrow_down));
                    setBackgroundAppearance(item);
                }
                else
                {
                    DownloadQueueItemViewHolder.this.queuedItems.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    DownloadQueueItemViewHolder.this.queuedItems.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // Same rate as expanding: 200 pixels at density 2 give 100 ms.
        int duration =(int)(initialHeight / DownloadQueueItemViewHolder.this.queuedItems.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        queuedItems.startAnimation(a);
    }

    private View createChildView(ContentData data)
    {
        // The id tag is what bindChildren uses to find and remove rows; inflating with no parent
        // leaves the layout params to be supplied at addView.
        View child = this.inflater.inflate(R.layout.download_sub_item, null);
        child.setTag(data.getId());
        TextView number = (TextView)child.findViewById(R.id.number);
        TextView name = (TextView)child.findViewById(R.id.name);
        final DownloadButton downloadButton = (DownloadButton)child.findViewById(R.id.downloadButton);
        View remove = child.findViewById(R.id.close);

        name.setText(data.getName());
        // Child buttons get no status listener, so only the parent button drives this holder's
        // status text.
        downloadButton.init(data.baseItemModel, null);

        remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                downloadButton.showCancelPrompt();
            }
        });

        // Songs and episodes get a two-digit number, e.g. 7 becomes "07"; other types keep the
        // number view as inflated.
        if (data.getModuleContentType() == ModuleContentType.Song)
        {
            number.setText(String.format("%02d", data.getSong().getTrackNumber()));
        }
        else if (data.getModuleContentType() == ModuleContentType.Episode)
        {
            number.setText(String.format("%02d", data.getEpisode().getEpisodeNumber()));
        }

        return child;
    }

    private void bindChildren(DownloadQueueItem queueItem)
    {
        // A childless item hides the expand area and drops any rows left from a previous item on
        // this holder.
        if(queueItem.getTotalChildrenCount() == 0)
        {
            this.expandArea.setVisibility(View.GONE);
            this.downloadingItems.removeAllViews();
            this.waitingItems.removeAllViews();
        }
        else
        {
            this.expandArea.setVisibility(View.VISIBLE);

            // Iterates backwards so removing a view does not shift the indices of views not yet
            // visited.
            for(int i = this.downloadingItems.getChildCount() -1; i >=0; i --)
            {
                View child = this.downloadingItems.getChildAt(i);

                if (!queueItem.downloadingChildrenContains(child.getTag().toString()))
                {
                    this.downloadingItems.removeView(child);
                }
            }

            for(int i = this.waitingItems.getChildCount() - 1; i >= 0; i--)
            {
                View child = this.waitingItems.getChildAt(i);

                if(!queueItem.waitingChildrenContains(child.getTag().toString()))
                {
                    this.waitingItems.removeView(child);
                }
            }

            // Only missing rows are created; existing rows keep their position and new ones are
            // appended at the end.
            for(ContentData cd : queueItem.getDownloadingChildrenContentData())
            {
                if(this.downloadingItems.findViewWithTag(cd.getId()) == null)
                {
                    View c = createChildView(cd);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.downloadingItems.addView(c, lp);
                }
            }

            for(ContentData cd : queueItem.getWaitingChildrenContentData())
            {
                if(this.waitingItems.findViewWithTag(cd.getId()) == null)
                {
                    View c = createChildView(cd);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.waitingItems.addView(c, lp);
                }
            }
        }
        // Runs on every bind so the background follows the current download state.
        setBackgroundAppearance(queueItem);
    }

    private void setExpandText(final DownloadQueueItem queueItem, final boolean opening)
    {
        if (queueItem.getTotalChildrenCount() > 0)
        {
            // Albums use the song wording and every other type the episode wording, each chosen as
            // hide or view by opening.
            String txt = (opening) ? MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.hideQueuedSongs)) : MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.viewQueuedSongs));

            if (queueItem.getData().getModuleContentType() != ModuleContentType.Album)
            {
                txt = (opening) ? MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.hideQueuedEpisodes)) : MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.viewQueuedEpisodes));
            }

            // The count covers all children, not just waiting ones: 2 downloading and 3 waiting
            // give "(5)".
            txt +=  " (" + queueItem.getTotalChildrenCount() + ")";
            this.expand.setText(txt);
        }
        else
        {
            this.expand.setText("");
        }
    }

    /**
     * Called through DownloadButton.DownloadButtonStatus; a layout without a status view skips the
     * update.
     */
    public void setDownloadingState(String subText)
    {
        if (downloadStatus != null)
            downloadStatus.setText(subText);
    }

    public void setQueuedState()
    {
        if (downloadStatus != null)
        {
            String queued = MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.queueDownloadQueued));
            // An empty localized string keeps whatever status text was shown before.
            if(!queued.isEmpty())
            {
                downloadStatus.setText(queued);
            }
        }
    }

    public void setPausedState()
    {
        if (downloadStatus != null)
        {
            String paused = MessageHelper.getLocalizedString(this.horizonApp.getString(R.string.queueDownloadPaused));

            if (!paused.isEmpty())
            {
                downloadStatus.setText(paused);
            }
        }
    }

    public void setNotDownloadedState()
    {
        if (downloadStatus != null)
            downloadStatus.setText("");
    }

    public void setDownloadedState()
    {
    }
}
