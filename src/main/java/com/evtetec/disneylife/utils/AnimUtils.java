/*
 * Plays view animations loaded from animation resources; the two scale helpers only choose a
 * resource and pass it to applyAnimation, which starts it on the view at once.
 */
package com.evtetec.disneylife.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evtetec.disneylife.R;
import com.facebook.FacebookSdk;

public class AnimUtils {


	public static void applyAnimation(View targetView, int animationId)
	{
		// The animation is inflated with the application context held by the Facebook SDK, not the
		// view's own context.
		Animation animation = AnimationUtils.loadAnimation(
				FacebookSdk.getApplicationContext(), animationId);
		targetView.startAnimation(animation);

	}
	public static void scaleViewUpCenterInwards(View targetView)
	{
		applyAnimation(targetView, R.anim.zoom_out);

	}
	public static void scaleResetCenterInwards(View targetView)
	{
		applyAnimation(targetView, R.anim.zoom_in);
	}

}
