/*
 * Subclass of DownloadButton overriding only setDownloadedImage, the icon hook setDownloadedState
 * calls, with the same check drawable.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.evtetec.disneylife.R;

public class DownloadButtonDetail extends DownloadButton
{
	public DownloadButtonDetail(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void setDownloadedImage()
	{
		this.setImageResource(R.drawable.icon_check);
	}

}
