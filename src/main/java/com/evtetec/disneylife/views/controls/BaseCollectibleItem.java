package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ContextHelper;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

/**
 * A clickable list row that shows one content item with optional favourite and download controls
 * and a download status line. Subclasses pass their own row layout, while the one-argument
 * constructor uses the default favourite layout. `init` links the row to an item and an action
 * handler, and it must run before a tap. A tap calls `open`, which subclasses can override. The
 * download button reports its progress back through the status callbacks at the end of the file,
 * and those callbacks set the status text.
 */
public class BaseCollectibleItem extends RelativeLayout implements DownloadButton.DownloadButtonStatus {
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private Context _context;

    protected BaseItemModel item;
    protected IHandleModuleActions _handleModuleActions;

    protected FavouriteButton favouriteToggle;
    protected DownloadButton downloadToggle;
    protected TextView downloadStatus;

    public BaseCollectibleItem (Context context, int layoutResId) {
        super( context, null);
        _context = context;
        LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as the parent and attached to it, so the lookups
        // below search the inflated children; the favourite button and status text may be absent,
        // which is why they are null-checked later.
        vi.inflate( layoutResId, this, true);

        favouriteToggle = (FavouriteButton)findViewById( R.id.isFavorite);
        downloadToggle = (DownloadButton)findViewById( R.id.isDownloaded);
        downloadStatus = (TextView) findViewById( R.id.downloadStatus);

        setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                open ();
            }
        });
    }

    public BaseCollectibleItem (Context context) {
        this( context, R.layout.favourite_item);
        _context = context;
    }

    /**
     * Song rows get a ripple background, and other content types get the animated bounce selector
     * instead.
     */
    public void init (BaseItemModel itemModel, IHandleModuleActions handleModuleActions, boolean showDownloads) {
        item = itemModel;
        _handleModuleActions = handleModuleActions;

        if (item.getModuleContentType() == ModuleContentType.Song) {
            setBackground(ContextHelper.getDrawable(_context, R.drawable.ripple_action));
        } else {
            RenderingHelper.setAnimatedItemSelector(_context, this, R.animator.item_bounce_selector);
        }
        if (favouriteToggle != null) {
            // The toggle starts from the favourite state stored by the auth manager for this
            // item's id.
            favouriteToggle.updateToggle(horizonApp.getAuthManager().isFavorite(item.getId()));
            favouriteToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFavourite();
                }
            });
        }

        // This row is passed in as the status listener, so download progress comes back through
        // the set...State methods below.
        downloadToggle.init(item, this, null, false);

        if (favouriteToggle != null) {
            // The favourite button is shown only while online; this check runs only when init is
            // called.
            favouriteToggle.setVisibility((ConnectionManager.isOnline())? View.VISIBLE : View.GONE);
        }

        downloadToggle.setVisibility((showDownloads)? View.VISIBLE : View.GONE);
        if (downloadStatus != null) {
            downloadStatus.setVisibility((showDownloads)? View.VISIBLE : View.GONE);
        }
    }

    protected void open () {
        if (_handleModuleActions != null) {
            _handleModuleActions.onView(item);
        }
    }

    protected void toggleFavourite() {
        if (_handleModuleActions == null) {
            return;
        }
        // The handler records the change first, so the favourite state read next is the new one
        // that analytics tracks.
        _handleModuleActions.onFavourite(item);
        boolean isFavourited = horizonApp.getAuthManager().isFavorite(item.getId());
        horizonApp.getAnalyticsManager().trackFavouriteToggled(item, isFavourited);

        // The icon is flipped locally rather than reloaded from the auth manager.
        favouriteToggle.toggle();
    }

    @Override
    public void setDownloadingState(String subText) {
        if (downloadStatus != null) {
            downloadStatus.setText(subText);
        }
    }

    @Override
    public void setQueuedState() {
        if (downloadStatus != null) {
            String text = MessageHelper.getLocalizedString("queue_download_queued");
            // If no localized text exists for the key, the previous status text stays.
            if (!text.isEmpty()) {
                downloadStatus.setText(text);
            }
        }
    }

    @Override
    public void setPausedState() {
        if (downloadStatus != null) {
            String text = MessageHelper.getLocalizedString("queue_download_paused");
            if (!text.isEmpty()) {
                downloadStatus.setText(text);
            }
        }
    }

    @Override
    public void setDownloadedState() {
        if (downloadStatus != null) {
            downloadStatus.setText("");
        }
    }

    @Override
    public void setNotDownloadedState() {
        if (downloadStatus != null) {
            downloadStatus.setText("");
        }
    }
}
