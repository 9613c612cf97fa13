/*
 * Builds sized image URLs by appending a width query parameter, taking the width from the default
 * icon size, a caller value or a per-content-type width, optionally scaled by a ratio.
 */
package com.evtetec.disneylife.utils;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;

public class ImageAPIHelper
{

	public static int DEFAULT_ICON_WIDTH = 72;

	/**
	 * Fetched once, when the class loads.
	 */
	private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	public static String resizeIconUrlFromKey(String imageKey)
	{

		return resizeImageUrlFromKey(imageKey, DEFAULT_ICON_WIDTH);
	}

	public static String resizeIconUrlFromUrl(String imageURL)
	{

		return resizeImageUrl(imageURL, DEFAULT_ICON_WIDTH);
	}

	public static String resizeImageUrlFromKey(String imageKey, int width)
	{
		// Image keys are translated to URLs through the config's image table

		String imageURL = horizonApp.getOldConfig().getImages().get(imageKey);

		return resizeImageUrl(imageURL, width);

	}

	public static String resizeImageUrl(String imageURL, int width, float ratio)
	{

		// The compound assignment truncates back to int: 72 with ratio 1.5 gives 108, 100 with
		// 0.333 gives 33; a ratio of zero or less keeps the width.
		if (ratio > 0)
			width *= ratio;
		return resizeImageUrl(imageURL, width);
	}

	public static String resizeImageUrl(String imageURL, int width)
	{
		if (imageURL == null)
			return imageURL;
		// The separator depends on an existing query: img.png becomes img.png?width=72, while
		// img.png?v=2 becomes img.png?v=2&width=72.
		if (imageURL.contains("?"))
		{
			return imageURL += "&width=" + width;
		}
		else
		{
			return imageURL += "?width=" + width;
		}

	}

	public static String resizeImageUrlForType(String imageURL, ModuleContentType moduleContentType)
	{

		// The ratio comes from RenderingHelper's image width modifier.
		return resizeImageUrlForType(imageURL, moduleContentType, RenderingHelper.getImageApiWidthMod());
	}

	public static String resizeImageUrlForType(String imageURL, ModuleContentType moduleContentType, float ratio)
	{

		int width = RenderingHelper.getWidthForType(horizonApp.getApplicationContext(), moduleContentType);
		if (ratio > 0)
			width *= ratio;
		return resizeImageUrl(imageURL, width);
	}


}
