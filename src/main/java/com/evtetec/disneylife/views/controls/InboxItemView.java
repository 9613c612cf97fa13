package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.disneylife.views.controls.modals.MessageModal;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;

/**
 * Tile for one inbox message. Tapping it opens a MessageModal for the current content and records
 * the open.
 */
public class InboxItemView extends RelativeLayout {
    private static final String TAG = "InboxItemView";
    private static final String UNREAD_ICON_KEY = "ic_stars_white";

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private InboxMessageModel content;

    private TextView title;
    private RoundedCornerNetworkImageView image;
    private NetworkImageView readIcon;
    private NetworkImageView flag;
    private ImageView flagBacking;

    public InboxItemView(Context context, InboxMessageModel content) {
        super(context, null);

        this.content = content;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tile_message, this, true);

        RenderingHelper.setAnimatedItemSelector(context, this, R.animator.item_bounce_selector);

        title = (TextView) findViewById(R.id.messageTitle);
        image = (RoundedCornerNetworkImageView) findViewById(R.id.image);
        readIcon = (NetworkImageView) findViewById(R.id.readIcon);
        flag = (NetworkImageView) findViewById(R.id.flag);
        flagBacking = (ImageView) findViewById(R.id.flagBacking);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage();
            }
        });

        horizonApp.getFontManager().applyFonts(this);

        // Runs last, so the views, click listener and fonts are all in place before data is bound.
        load(content);
    }

    /**
     * Rebinds the tile to another message. content is replaced too, so a click opens the new
     * message.
     */
    public void init (InboxMessageModel content) {
        this.content = content;

        load(content);
    }

    public void load(InboxMessageModel content) {

        title.setText(content.getName());

        int imageWidth = (int) getResources().getDimension(R.dimen.message_tile_width);
        String resizedUrl = ImageAPIHelper.resizeImageUrl(content.getImage(), imageWidth);

        image.setImageUrl(resizedUrl, horizonApp.getImageLoader());

        // The unread icon URL is set on every load. Only its visibility depends on the message
        // state.
        readIcon.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(UNREAD_ICON_KEY), horizonApp.getImageLoader());

        // Only the exact state "unread" shows the icon.
        if (content.getState().equals("unread")) {
            readIcon.setVisibility(VISIBLE);
        } else {
            readIcon.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(content.getContentType())) {
            applyFlagIcon(content.getContentType());
        } else {
            flagBacking.setVisibility(GONE);
        }
    }

    public void applyFlagIcon(String contentType) {
        String flagKey = ModuleContentType.toFlagKey(contentType);

        // Content types with no flag key hide the flag backing.
        if (flagKey != null) {
            flag.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(flagKey), horizonApp.getImageLoader());
        } else {
            flagBacking.setVisibility(GONE);
        }
    }

    private void openMessage() {
        MessageModal messageModal = MessageModal.newInstance(
                this.content);

        messageModal.show();

        //If user clicks message, open message modal and send analytics
        if (content != null) {
            horizonApp.getAnalyticsManager().trackMessageOpen(content);
        }
    }

}
