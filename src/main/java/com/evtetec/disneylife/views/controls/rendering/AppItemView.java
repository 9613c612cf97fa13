/*
 * A tile that inflates the tile_app layout into itself and shows one item's thumbnail and name.
 * The constructor looks up the image and text views and then calls init, which can be called again
 * later to rebind the same tile to another item.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class AppItemView extends RelativeLayout {
	/**
	 * Width handed to ImageAPIHelper.resizeImageUrl for every thumbnail this tile loads.
	 */
	private static final int THUMBNAIL_WIDTH = 256;

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	private NetworkImageView image;
	private TextView name;

	public AppItemView(Context context, BaseItemModel item, boolean allowLinks) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tile_app, this, true);

		image = (NetworkImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);

		init(item, allowLinks);
	}

	public void init(BaseItemModel item, boolean allowLinks) {
		// The image is fetched through the app-wide image loader from HorizonAppBase.
		image.setImageUrl(ImageAPIHelper.resizeImageUrl(item.getThumbnail(), THUMBNAIL_WIDTH), horizonApp.getImageLoader());
		name.setText(item.getName());
	}

}
