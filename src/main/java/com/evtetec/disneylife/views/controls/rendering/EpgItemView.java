/*
 * A list cell for one programme-guide entry, showing its title, description, localized time and
 * optional thumbnail, plus a "see more" label only when the entry has a content path.
 * onFinishInflate looks up the child views once. bindObject fills them from an EpgItemModel,
 * ignores any other object and does not use the action handler. setItemTitle, called per position,
 * labels the first two rows as now playing and up next.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;

public class EpgItemView  extends BaseRenderingItemView {
    private TextView _seeMore;
    private TextView _itemTitleText;
    private TextView _title;
    private TextView _subtitle;
    private TextView _time;
    private RoundedCornerNetworkImageView _thumbImg;
    /**
     * Kept to resolve the string resources that setItemTitle passes to MessageHelper.
     */
    private Context _context;

    public EpgItemView(Context context) {
        super(context);
        _context = context;
    }

    public EpgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public EpgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _thumbImg =  (RoundedCornerNetworkImageView) findViewById(R.id.epg_image);
        _itemTitleText = (TextView) findViewById(R.id.epg_item_title_text);
        _time = (TextView) findViewById(R.id.epg_time_text);
        _title = (TextView) findViewById(R.id.epg_title);
        _subtitle = (TextView) findViewById(R.id.epg_subtitle);
        _seeMore = (TextView) findViewById(R.id.epg_see_more_text);
    }

    @Override
    public void bindObject(Object obj, IHandleModuleActions handleModuleActions) {
        if (obj instanceof EpgItemModel) {
            EpgItemModel epgItemModel = (EpgItemModel) obj;
            // Null fields are written as empty strings, so a reused cell never keeps text from the
            // entry it showed before.
            _title.setText(epgItemModel.getTitle() != null ? epgItemModel.getTitle() : "");
            _subtitle.setText(epgItemModel.getDescription() != null ? epgItemModel.getDescription() : "");
            _time.setText(epgItemModel.getLocalizedTime() != null ? epgItemModel.getLocalizedTime() : "");

            // With no image key the image set by a previous bind is cleared.
            if (!StringUtils.isEmpty(epgItemModel.getImage())) {
                // Sized for the Epg content type and loaded through the base class's shared image
                // loader.
                String imgUrl = ImageAPIHelper.resizeImageUrlForType(epgItemModel.getImage(), ModuleContentType.Epg);
                _thumbImg.setImageUrl(imgUrl, _imageLoader);
            } else {
                _thumbImg.setImageUrl(null, _imageLoader);
            }

            // Check to see if there is any EPG detail for this entry.
            if ((epgItemModel.getContentPath() != null) && !epgItemModel.getContentPath().isEmpty()) {
                // GONE, not INVISIBLE, so entries without detail take no space for the label.
                _seeMore.setVisibility(VISIBLE);
            } else {
                _seeMore.setVisibility(GONE);
            }

        }
    }

    /**
     * Position 0 shows the localized now-playing label and position 1 the up-next label; the
     * string resource value is used as the lookup key for MessageHelper. Any other position,
     * including negative ones, is INVISIBLE, which keeps the label's space so every row lines up.
     */
    public void setItemTitle(int pos) {
        if (pos == 0) {
            _itemTitleText.setVisibility(VISIBLE);
            _itemTitleText.setText(MessageHelper.getLocalizedString(_context.getString(R.string.nowPlaying)));
        } else if (pos == 1) {
            _itemTitleText.setVisibility(VISIBLE);
            _itemTitleText.setText(MessageHelper.getLocalizedString(_context.getString(R.string.upNext)));
        } else {
            _itemTitleText.setVisibility(INVISIBLE);
        }

    }
}
