/*
 * Static helpers for sizing, colouring and animating tiles and backgrounds. A performance level,
 * measured once from the heap limit, combines with screen density in getImageApiWidthMod to scale
 * image widths. That scale, times the character tile width, sets the size of character background
 * bitmaps. The bitmaps are drawn from a linear or radial gradient and posted to a NetworkImageView
 * after a device-dependent delay. Tile sizes come from dimension resources chosen by content type,
 * alongside grid column, size-class, animator and module-builder helpers.
 */
package com.evtetec.disneylife.rendering;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.BackgroundColorModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

import java.util.ArrayList;
import java.util.List;

public class RenderingHelper {
    private final static String TAG = "RenderingHelper";

    /**
     * Upper bound in pixels for getBackgroundWidth, and the value both background methods return
     * when no Context is given.
     */
    private static final int MAX_IMG_WIDTH = 1000;

    /**
     * Width multipliers chosen by getImageApiWidthMod; smaller values give narrower image widths.
     */
    private static final float IMAGE_API_WIDTH_MOD = 1f;
    private static final float IMAGE_API_WIDTH_MOD_LOW = .6f;
    private static final float IMAGE_API_WIDTH_MOD_MID = .8f;
    private static final float IMAGE_API_WIDTH_MOD_MID2 = .75f;
    private static final float IMAGE_API_WIDTH_MOD_LOW2 = .5f;

    /**
     * Divisor applied to the width to get the radial gradient radius.
     */
    private static final float CHARACTER_BACKGROUND_RADIAL_SCALE = 1.9f;

    /**
     * Lower density and stronger devices get larger multipliers. Density 1.0 gives 1.0, or 0.8 on
     * a Low device; density 2.0 gives 0.8, or 0.75 on Low; density 3.0 gives 0.6, or 0.75 on
     * VeryHigh. Any exception falls back to 1.0.
     */
    public static float getImageApiWidthMod() {
        try {
            DisplayMetrics metrics = horizonApp.getResources().getDisplayMetrics();
            double density = metrics.density;

            if (density <= 1.0d) {
                return isLowPerformance() ? IMAGE_API_WIDTH_MOD_MID : IMAGE_API_WIDTH_MOD;
            } else if (density <= 2.0d) {
                return isLowPerformance() ? IMAGE_API_WIDTH_MOD_MID2 : IMAGE_API_WIDTH_MOD_MID;
            } else return isVeryHighPerformance() ? IMAGE_API_WIDTH_MOD_MID2 : IMAGE_API_WIDTH_MOD_LOW;
        } catch (Exception e) {
            Log.e(TAG, "getImageApiWidthMod error", e);
            return IMAGE_API_WIDTH_MOD;
        }
    }

    /**
     * Declared below its first use, but static initialisation sets it before any static method of
     * the class can run.
     */
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public static boolean supportsGradient(){
        return true;
    }

    /**
     * Case-insensitive substring match on the device name the app reports; here it lengthens the
     * background delay.
     */
    public static boolean isSamsung(){
        return horizonApp.getDeviceName().toLowerCase().contains("samsung");
    }

    public static boolean isHudl(){
        return horizonApp.getDeviceName().toLowerCase().contains("hudl");
    }
    /**
     * Replaces the view's image with the character gradient, drawn later on the UI thread through
     * postDelayed.
     */
    public static void setCharacterBackground(final NetworkImageView img, final BackgroundColorModel color)
    {
        try {
            // Drawing is deferred 120 ms on Samsung devices and 80 ms elsewhere. The try covers
            // only the scheduling, so an exception inside run(), such as a bad colour string, is
            // caught and logged inside run() itself.
            img.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        img.setImageDrawable(new BitmapDrawable(img.getResources(), createCharacterBackground(color)));
                        img.invalidate();
                    } catch (Exception e) {
                        Log.e(TAG, "setCharacterBackground error", e);
                    }
                }
            }, getCharacterBackgroundDelay());
        }catch(Exception e)
        {
            Log.e(TAG, "setCharacterBackground error", e);
        }
    }

    /**
     * Same as the two-argument form, except that with eraseDrawable true the image URL is cleared
     * before the gradient is set.
     */
    public static void setCharacterBackground(final NetworkImageView img, final BackgroundColorModel color, final boolean eraseDrawable)
    {
        try {
            img.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (eraseDrawable) img.setImageUrl(null, null); // forgets the URL, so no pending load replaces it
                        img.setImageDrawable(new BitmapDrawable(img.getResources(), createCharacterBackground(color)));
                        img.invalidate();
                    } catch (Exception e) {
                        Log.e(TAG, "setCharacterBackground error", e);
                    }
                }
            }, getCharacterBackgroundDelay());
        }catch(Exception e)
        {
            Log.e(TAG, "setCharacterBackground error", e);
        }
    }

    private static long getCharacterBackgroundDelay(){
        return isSamsung() ? 120L : 80L;
    }

    /**
     * Unknown only marks a level not yet measured; getPerformantLevel never returns it.
     */
    public enum PerformantLevel{
        Unknown,
        VeryHigh,
        High,
        Mid,
        Low
    }
    /**
     * Cached in a static field, so the level is measured once and shared process-wide.
     */
    private static PerformantLevel _devicePerformLevel = PerformantLevel.Unknown;
    public static PerformantLevel getPerformantLevel()
    {
        if(_devicePerformLevel == PerformantLevel.Unknown)
        {
            // Classify the device by the maximum heap available to the app, in KB.
            int memoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // A 256 MB heap limit is 262144 KB, which lands in High; 192 MB is 196608 KB, which
            // lands in Mid.
            if(memoryKb > 300000) _devicePerformLevel = PerformantLevel.VeryHigh;
            else if(memoryKb > 200000) _devicePerformLevel = PerformantLevel.High;
            else if(memoryKb > 90000) _devicePerformLevel = PerformantLevel.Mid;
            else _devicePerformLevel = PerformantLevel.Low;

            Log.d(TAG, _devicePerformLevel + ", memory: " + memoryKb);
        }
        return _devicePerformLevel;
    }

    public static boolean isVeryHighPerformance()
    {
        return getPerformantLevel() == PerformantLevel.VeryHigh;
    }

    public static boolean isHighPerformance()
    {
        // True for both High and VeryHigh.
        return getPerformantLevel() == PerformantLevel.High || getPerformantLevel() == PerformantLevel.VeryHigh;
    }

    public static boolean isLowPerformance()
    {
        return getPerformantLevel() == PerformantLevel.Low;
    }

    public static int getHeightForType(Context context, ModuleContentType type)
    {
        return getHeightForType(context, type, false);
    }

    /**
     * isFromGrid changes only Video and Episode, which have separate grid heights. Types without a
     * case, Epg included, get the movie height. The float dimension is truncated to int.
     */
    public static int getHeightForType(Context context, ModuleContentType type, boolean isFromGrid)
    {
        float height;
        switch (type)
        {
            case Hero: height = context.getResources().getDimension(R.dimen.tile_hero_height); break;
            case Show: height = context.getResources().getDimension(R.dimen.tile_show_height); break;
            case Character: height = context.getResources().getDimension(R.dimen.tile_character_height); break;
            case Album: height = context.getResources().getDimension(R.dimen.tile_music_height); break;
            case Video:
                if (!isFromGrid)
                    height = context.getResources().getDimension(R.dimen.tile_video_height);
                else
                    height = context.getResources().getDimension(R.dimen.tile_video_grid_height);
                break;
            case Episode:
                if (!isFromGrid)
                    height = context.getResources().getDimension(R.dimen.tile_episode_height);
                else
                    height = context.getResources().getDimension(R.dimen.tile_episode_grid_height);
                break;
            case Collection: height = context.getResources().getDimension(R.dimen.tile_collection_height); break;
            case Game: height = context.getResources().getDimension(R.dimen.tile_game_height); break;
            default: height = context.getResources().getDimension(R.dimen.tile_movie_height); break;
        }
        return (int)height;
    }

    public static int getWidthForType(ModuleContentType type)
    {
        return getWidthForType(horizonApp.getApplicationContext(), type);
    }

    /**
     * Same mapping as the heights, except that Epg has its own width; unmatched types get the
     * movie width.
     */
    public static int getWidthForType(Context context, ModuleContentType type)
    {
        float width;
        switch (type)
        {
            case Hero: width = context.getResources().getDimension(R.dimen.tile_hero_width); break;
            case Show: width = context.getResources().getDimension(R.dimen.tile_show_width); break;
            case Character: width = context.getResources().getDimension(R.dimen.tile_character_width); break;
            case Album: width = context.getResources().getDimension(R.dimen.tile_music_width); break;
            case Video: width = context.getResources().getDimension(R.dimen.tile_video_width); break;
            case Episode: width = context.getResources().getDimension(R.dimen.tile_episode_width); break;
            case Collection: width = context.getResources().getDimension(R.dimen.tile_collection_width); break;
            case Game: width = context.getResources().getDimension(R.dimen.tile_game_width); break;
            case Epg: width = context.getResources().getDimension(R.dimen.epg_image_width); break;
            default: width = context.getResources().getDimension(R.dimen.tile_movie_width); break;
        }

        return (int)width;
    }

    public static int getGridNumColumns(Context context, ModuleContentType moduleType)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each column is given the tile width plus 10%, and the result is truncated: a 1080 px
        // screen with 300 px tiles gives 1080 / 330 = 3.27, so 3 columns.
        return (int) (dm.widthPixels / ((float) RenderingHelper.getWidthForType(context, moduleType) * 1.1));
    }

    /**
     * A null list places no restriction and matches. Otherwise phones map to "compact" and tablets
     * to "regular", which must appear in the list as an exact string.
     */
    public static boolean isInClass(ArrayList<String> sizeClasses)
    {
        if (sizeClasses == null) {
            return true;
        }

        String sizeClass = (!horizonApp.isTablet)  ? "compact" : "regular";
        return sizeClasses.contains(sizeClass);
    }

    /**
     * Square bitmap whose side is the character tile width times the image multiplier: a 300 px
     * tile at 0.8 gives 240 by 240.
     */
    public static Bitmap createCharacterBackground(BackgroundColorModel model)
    {
        int width = (int) (getWidthForType(ModuleContentType.Character) * getImageApiWidthMod());
        return createCharacterBackground(model, width);
    }

    public static Bitmap createCharacterBackground(BackgroundColorModel model, int width){
        int imageWidth = (int)Math.ceil(width);
        Drawable d;

        // Any type other than "radial", null included, gives a linear gradient. The radial radius
        // comes from the character tile width, not from the width argument.
        if ("radial".equals(model.getType()))
            d = getRadialGradient(model.getStart(), model.getEnd());
        else
            d = getGradient(model.getStart(), model.getEnd());

        // ARGB_8888 takes 4 bytes per pixel, so the 240 px example needs 230400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        d.setBounds(0, 0, imageWidth, imageWidth);
        d.draw(canvas);

        return bitmap;
    }

    public static GradientDrawable getRadialGradient(String start, String end)
    {
        float width = getWidthForType(ModuleContentType.Character) * getImageApiWidthMod();
        return getRadialGradient(start, end, width);
    }

    public static GradientDrawable getRadialGradient(String start, String end, float width)
    {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        return getRadialGradient(Color.parseColor(start), Color.parseColor(end), width);
    }

    public static GradientDrawable getRadialGradient(int startColor, int endColor, float width)
    {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Radius is the width divided by 1.9, rounded: 240 px gives 126 px. In a 240 px square the
        // end colour is therefore reached just past the edge midpoints and fills the corners.
        g.setGradientRadius(Math.round(width / CHARACTER_BACKGROUND_RADIAL_SCALE));
        g.setGradientCenter(0.5f, .5f);

        return g;
    }

    private static GradientDrawable getGradient(String start, String end)
    {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor(start), Color.parseColor(end)});
        // Runs from top-left to bottom-right, across the bounds set by the caller.
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return g;
    }

    /**
     * Returns the full screen width in pixels, with no cap; MAX_IMG_WIDTH is returned only when
     * the context is null.
     */
    public static int getBackgroundRadius(Context context)
    {
        if (context != null)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels;
        }

        return MAX_IMG_WIDTH;
    }

    /**
     * Shorter screen side, capped at MAX_IMG_WIDTH: 1080 by 1920 gives 1000, and 720 by 1280 gives
     * 720. Portrait and landscape give the same result.
     */
    public static int getBackgroundWidth(Context context)
    {
        if (context != null)
        {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int val = width <= height ? width : height;
            return val > MAX_IMG_WIDTH ? MAX_IMG_WIDTH : val;
        }

        return MAX_IMG_WIDTH;
    }

    public static void animateItem(Context c, final View v, int resId){
        animateItem(c, v, resId, null);
    }

    /**
     * When the view or context is null nothing animates and the listener is called at once, so
     * code waiting for the end still proceeds.
     */
    public static void animateItem(Context c, final View v, int resId, final ItemAnimationEndListener listener)
    {
        if(v!=null && c!= null)
        {
            // The hardware layer lasts only while the animation runs. onAnimationEnd calls the
            // listener first and then drops the layer.
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            Animator a = AnimatorInflater.loadAnimator(c, resId);
            a.setTarget(v);
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(listener!=null)
                        listener.onItemAnimationEnd();

                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            a.start();
        }
        else
        {
            if(listener!=null)
                listener.onItemAnimationEnd();
        }
    }

    public static void setAnimatedItemSelector(Context c, View v, int resId)
    {
        // State list animators exist from API 21 (Lollipop); on older versions this method does
        // nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            StateListAnimator stateAnimator = AnimatorInflater.loadStateListAnimator(c, resId);
            v.setStateListAnimator(stateAnimator);
        }
    }

    public interface ItemAnimationEndListener{
        public void onItemAnimationEnd();
    }

    /**
     * The type string sets both the content type string and the type; name, items, moduleType and
     * tileType are stored as given.
     */
    public static BaseModuleModel createBaseModule(List<BaseItemModel> items, String type, String name, String moduleType, String tileType){

        BaseModuleModel m = new BaseModuleModel();
        m.setModuleContentTypeString(type);
        m.setName(name);
        m.setItems(items);
        m.setType(type);
        m.setModuleTypeString(moduleType);
        m.setTileType(tileType);

        return m;
    }

}
