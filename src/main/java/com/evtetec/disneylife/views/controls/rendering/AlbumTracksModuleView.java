/*
 * Renders a module's song items as a vertical list of AlbumItem rows that all belong to one album.
 * onBind, run by the base class each time the view is attached, hides the view when there are no
 * items. Otherwise it takes the detail screen's album if the detail item is an AlbumItemModel, or
 * builds a new album-type model. It then appends the songs, stamps the first song's album id and
 * calls populate, which adds one row per song into albumList. onFinishInflate must have found
 * albumList before populate runs.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.AlbumItem;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.Arrays;
import java.util.List;

public class AlbumTracksModuleView extends BaseRenderingModuleView {
	private static final String TAG = AlbumTracksModuleView.class.getSimpleName();
	private LinearLayout albumList;
	List<BaseItemModel> items;
	AlbumItemModel album;

	public AlbumTracksModuleView(Context context) {
		super(context);
	}

	public AlbumTracksModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumTracksModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlbumTracksModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public String getModuleName() {
		return TAG;
	}

	@Override
	protected void onBind() {
		super.onBind();

		if (_module.getItems() == null || _module.getItems().size() == 0) {
			hideView();
			return;
		}
		
		items = _module.getItems();
		// Every item is expected to be a SongItemModel, and the first one's album id is used for
		// the whole album.
		String moduleAlbumId = ((SongItemModel)items.get(0)).getAlbumId();
		
		if (_handleModuleActions.getDetailItem() instanceof AlbumItemModel) {
			album = (AlbumItemModel)_handleModuleActions.getDetailItem();
		} else {
			album = new AlbumItemModel();
			album.setType(ModuleContentType.Album.getName());
		}
		try {
			// toArray into a SongItemModel array throws if any item is not a song. The catch only
			// logs, so binding goes on and the album id is still set.
			album.getSongs().addAll(Arrays.asList(items.toArray(new SongItemModel[0])));
		} catch (Exception e) {
			Log.e(TAG, "Failed to add songs to album", e);
		}
		album.setAlbumId(moduleAlbumId);
		
		populate();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		albumList = (LinearLayout) findViewById(R.id.albumList);
	}

	public void populate() {
		for (int i = 0; i < items.size(); ++i) {
			SongItemModel item = (SongItemModel) items.get(i);
			// Track numbers are the 1-based list position, e.g. the third item becomes track 3,
			// replacing whatever number the model had.
			item.setTrackNumber(i + 1);

			AlbumItem v = new AlbumItem(getContext());
			v.init(album, item, i, this._handleModuleActions, true);
			albumList.addView(v);
		}
	}
}
