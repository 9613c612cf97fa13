/*
 * Renders one tile of a content grid. A character gets only an avatar image, while any other item
 * gets a sized thumbnail, an optional type flag, an optional download control and a name and
 * description block. bindObject picks the branch by model type, sizes the tile bounds from the
 * rendering flags and the item's thumbnail ratio, then resolves the image URL and the text.
 * Thumbnail loading depends on an on-screen flag: setOffScreen drops the pending image request but
 * remembers the URL, and setOnScreen reloads it. The DownloadButtonStatus callbacks write progress
 * or localized state text into the status label.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.DownloadButton;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;

public class DefaultRenderView extends BaseRenderingItemView implements DownloadButton.DownloadButtonStatus
{
	private static final String TAG = "DefaultRenderView";

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	private NetworkImageView _avatarImg;//头像
	private RoundedCornerNetworkImageView _thumbImg;//封面
	private NetworkImageView _flag;
	private RelativeLayout _flagWrap;
	private ViewGroup _textWrap;
	private ViewGroup _bounds;
	private TextView _text1;//名字
	private TextView _text2;

	private DownloadButton _downloadButton;
	private View _downloadWrapper;
	private TextView _downloadStatus;

	/**
	 * Holds the last thumbnail URL, kept even while the tile is off screen so setOnScreen can
	 * restart the load.
	 */
	private String _thumbImgUrl;

	/**
	 * Starts true, so a freshly bound tile loads its thumbnail at once.
	 */
	private boolean _onScreen = true;

	public DefaultRenderView(Context context)
	{
		super(context);
	}

	public DefaultRenderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DefaultRenderView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		_thumbImg = (RoundedCornerNetworkImageView) this.findViewById(R.id.tile_thumb_img);
		_flag = (NetworkImageView) this.findViewById(R.id.tile_flag);
		_bounds = (ViewGroup) this.findViewById(R.id.tile_bounds);
		_flagWrap = (RelativeLayout) this.findViewById(R.id.tile_flag_wrap);
		_avatarImg = (NetworkImageView) this.findViewById(R.id.tile_char_img);
		_textWrap = (ViewGroup) this.findViewById(R.id.tile_text_wrap);
		_text1 = (TextView) this.findViewById(R.id.tile_text1);
		_text2 = (TextView) this.findViewById(R.id.tile_text2);

		_downloadButton = (DownloadButton) this.findViewById(R.id.downloadButton);
		_downloadWrapper = this.findViewById(R.id.downloadWrapper);
		_downloadStatus = (TextView) this.findViewById(R.id.downloadStatus);
	}

	@Override
	public void bindObject(Object objectModel, IHandleModuleActions moduleActions)
	{
		// The character check runs first, so a character model never reaches the generic content
		// branch below.
		if ( objectModel instanceof CharacterItemModel )
		{
			// render char view:
			CharacterItemModel characterItem = (CharacterItemModel)objectModel;
			setContentDescription("tile_" + characterItem.getType());
			_thumbImg.setVisibility(View.GONE);
			_avatarImg.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = _bounds.getLayoutParams();
			// With a fixed width of 200 px, the bounds become 200 wide and 200 plus the
			// tile_character_top dimension tall. Otherwise only the height is set and the width
			// stays as laid out.
			if ( _fixedWidth && _itemWidth > 0 )
			{
				params.width = _itemWidth;
				params.height = _itemWidth + (int)getResources().getDimension(R.dimen.tile_character_top);
			}
			else
			{
				params.height = (int)getResources().getDimension(R.dimen.tile_character_height);
			}

			_bounds.setLayoutParams(params);

			String url = characterItem.getCharacterImageDisplay();
			url = ImageAPIHelper.resizeImageUrlForType(url, ModuleContentType.Character);
			_avatarImg.setImageUrl(url, _imageLoader);

			_flagWrap.setVisibility(View.GONE);
			_textWrap.setVisibility(View.GONE);
		}
		else if (( objectModel instanceof  BaseItemModel))
		{
			// render regular content view:
			BaseItemModel item = (BaseItemModel)objectModel;
			setContentDescription("tile_" + item.getType());
			_thumbImg.setVisibility(View.VISIBLE);
			_avatarImg.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = _bounds.getLayoutParams();
			// Resize mode fixes the height per content type and derives the width from it. A 300
			// px type height with ratio 1.5 gives a 450 px wide tile, and a ratio of zero or less
			// falls back to the type's width.
			if ( _resizeTileWidth )
			{
				params.height = RenderingHelper.getHeightForType(getContext(), item.getModuleContentType());

				if (item.getThumbnailRatio() > 0.0)
				{
					params.width = (int)(params.height * item.getThumbnailRatio());
				}
				else
				{
					params.width = RenderingHelper.getWidthForType(getContext(), item.getModuleContentType());
				}
				_bounds.setLayoutParams(params);
			}
			else if ( _fixedWidth )
			{
				// A non-positive item width keeps the width already in the layout params, and the
				// ratio below divides that width.
				if ( _itemWidth > 0 )
				{
					params.width = _itemWidth;
				}

				if ( item.getThumbnailRatio() > 0.0 )
				{
					// Here the height follows the width: 300 px wide at ratio 1.5 gives 200 px
					// tall.
					params.height = (int)(params.width / item.getThumbnailRatio());
				}
				else
				{
					params.height = RenderingHelper.getHeightForType(getContext(), item.getModuleContentType());
				}

				_bounds.setLayoutParams(params);

				if ( _itemHeight > 0 )
				{
					setMinimumHeight(_itemHeight);
				}
				else
				{
					// Without a configured item height, the movie height serves as the tile's
					// minimum height.
					setMinimumHeight(RenderingHelper.getHeightForType(getContext(), ModuleContentType.Movie));
				}
			}

			// The thumbnail takes priority over the background image. With neither present, the
			// URL set on this tile is cleared.
			if ( StringUtils.isEmpty(item.getThumbnail()) == false )
			{
				String thumb;

				if ( _fixedWidth && _itemWidth > 0 )
				{
					// for fixed width items, size the image to the item width.
					thumb = ImageAPIHelper.resizeImageUrl(item.getThumbnail(), _itemWidth);
				}
				else
				{
					thumb = ImageAPIHelper.resizeImageUrlForType(item.getThumbnail(), item.getModuleContentType());
				}
				setThumbUrl(thumb);
			}
			else if ( StringUtils.isEmpty(item.getBackgroundImage()) == false )
			{
				// in case theres no thumbnail, fallback to a background image, if that exists.
				String bg = ImageAPIHelper.resizeImageUrlForType(item.getBackgroundImage(), item.getModuleContentType());
				setThumbUrl(bg);
			}
			else
			{
				Log.d(TAG, "No Thumbnail for " + item.getClass().getName());
				// Recording null still replaces the stored URL, so a recycled tile that comes back
				// on screen does not reload the previous item's image.
				setThumbUrl(null);
			}

			if ( _showFlag )
			{
				_flagWrap.setVisibility(View.VISIBLE);
				String key = ModuleContentType.toFlagKey(item.getType());
				// Only item types that map to a flag key load an icon into the flag view.
				if ( key != null )
				{
					String url = ImageAPIHelper.resizeIconUrlFromKey(key);
					_flag.setImageUrl(url, horizonApp.getImageLoader());
				}
			}
			else
			{
				_flagWrap.setVisibility(View.GONE);
			}

			if (item.getModuleContentType() == ModuleContentType.Video)
			{
				// The cast assumes that any item whose module content type is Video is a
				// VideoItemModel.
				VideoItemModel videoItemModel = (VideoItemModel) item;
				if (videoItemModel.getIsDownloadable())
				{
					_downloadWrapper.setVisibility(View.VISIBLE);
					// Passing this view as the status listener routes the download state callbacks
					// below into _downloadStatus.
					_downloadButton.init(item, this, null, false);
				}
				else
					_downloadWrapper.setVisibility(View.GONE);

				// The text block's minimum height is the video grid tile height minus the video
				// image height, so the text fills the rest of the tile.
				_textWrap.setMinimumHeight((int) (getContext().getResources().
						getDimension(R.dimen.tile_video_grid_height) -
						getContext().getResources().getDimension(R.dimen.tile_video_height)));
			}
			else
			{
				_downloadWrapper.setVisibility(View.GONE);
			}

			// Runs for every content item. When neither resize nor fixed-width mode applies,
			// params still holds the untouched bounds size, and the text block takes that width.
			ViewGroup.LayoutParams wrapParams = _textWrap.getLayoutParams();
			wrapParams.width = params.width;
			_textWrap.setLayoutParams(wrapParams);

			tryApplyText(item);
		}
	}

	private void setThumbUrl(String url)
	{
		if ( _onScreen )
		{
			// While off screen only the URL is stored, so no image request is issued.
			_thumbImg.setImageUrl(url, _imageLoader);
		}
		_thumbImgUrl = url;
	}

	/**
	 * 在屏幕上看不到时，调用这个方法，从而移除网络请求
	 */
	public void setOffScreen()
	{
		if ( ! _onScreen ) { return; }

		_onScreen = false;
		// Volley's NetworkImageView cancels any pending load for an empty URL and shows its
		// default image. Clearing the default resource first leaves the thumbnail blank.
		_thumbImg.setDefaultImageResId(0);
		_thumbImg.setImageUrl("", _imageLoader);
	}

	/**
	 * 在屏幕上可以看到时，调用这个方法，从而发起网络请求，并且显示默认图片
	 */
	public void setOnScreen()
	{
		if ( _onScreen ) { return; }

		_onScreen = true;
		// The placeholder is restored before reloading so it shows while the stored URL loads.
		_thumbImg.setDefaultImageResId(R.drawable.image_default);
		setThumbUrl(_thumbImgUrl);
	}

	private void tryApplyText(BaseItemModel item)
	{
		String name = null;
		String desc = null;

		// Only episodes and Video items produce text. For any other type the name stays null, and
		// the text block is hidden.
		if ( item instanceof EpisodeItemModel )
		{
			EpisodeItemModel episode = (EpisodeItemModel)item;
			name = item.getName();
			desc = episode.getSeasonEpisodeRunningTime();
		}
		else if ( item.getModuleContentType() == ModuleContentType.Video )
		{
			VideoItemModel video = (VideoItemModel)item;
			name = item.getName();

			// downloadable videos show no description on the tile
			if (!video.getIsDownloadable())
				desc = item.getDescription();
		}

		if ( StringUtils.isEmpty(name) )
		{
			_textWrap.setVisibility(View.GONE);
			// setTopOnly is switched on only while the text block is shown.
			_thumbImg.setTopOnly(false);
		}
		else
		{
			_textWrap.setVisibility(View.VISIBLE);
			_text1.setText(name);

			if ( StringUtils.isEmpty(desc) )
			{
				_text2.setVisibility(View.GONE);
			}
			else
			{
				_text2.setVisibility(View.VISIBLE);
				_text2.setText(desc);
			}

			_thumbImg.setTopOnly(true);
		}
	}

	@Override
	public void setDownloadingState(String progress)
	{
		// The status label may be absent from the layout, and then these callbacks do nothing.
		if (_downloadStatus != null)
			_downloadStatus.setText(progress);
	}

	@Override
	public void setQueuedState()
	{
		if (_downloadStatus != null)
		{
			String queue = MessageHelper.getLocalizedString("queue_download_queued");
			// An empty localized string leaves the previous status text in place instead of
			// blanking it.
			if (! queue.isEmpty())
				_downloadStatus.setText(queue);
		}
	}

	@Override
	public void setPausedState()
	{
		if (_downloadStatus != null)
		{
			String paused = MessageHelper.getLocalizedString("queue_download_paused");
			if (! paused.isEmpty())
				_downloadStatus.setText(paused);
		}
	}

	@Override
	public void setDownloadedState()
	{
		// Both the finished state and the not-downloaded state clear the label.
		if (_downloadStatus != null)
			_downloadStatus.setText("");
	}

	@Override
	public void setNotDownloadedState()
	{
		if (_downloadStatus != null)
			_downloadStatus.setText("");
	}
}
