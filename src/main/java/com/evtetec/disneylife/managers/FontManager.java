/*
 * Loads a fixed set of typefaces from the app's assets and applies them across a view tree.
 * setAssets must run first, or every typeface field is still null. applyFonts walks ViewGroups
 * recursively, and for each TextView picks a face either from the bold and italic flags of its
 * current typeface or from its string tag naming a weight.
 */
package com.evtetec.disneylife.managers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.LogUtils;

public class FontManager {

    private static final String TAG = LogUtils.makeLogTag(FontManager.class);

    /**
     * Several of these fields load the same noto_sans.ttf file, so demi-bold, medium, regular and
     * the demi-bold and medium italic variants all use one face.
     */
    private Typeface fontBold;
    private Typeface fontBoldIt;
    private Typeface fontDemiBold;
    private Typeface fontDemiBoldIt;
    private Typeface fontMedium;
    private Typeface fontMediumIt;
    private Typeface fontRegular;
    private Typeface fontItalic;
    private Typeface fontTargaMS;

    public void setAssets(AssetManager assets)
    {
        fontBold = Typeface.createFromAsset(assets, "fonts/noto_sans_bold.ttf");
        fontBoldIt = Typeface.createFromAsset(assets, "fonts/noto_sans_bold_italic.ttf");
        fontDemiBold = Typeface.createFromAsset(assets, "fonts/noto_sans.ttf");
        fontDemiBoldIt = Typeface.createFromAsset(assets, "fonts/noto_sans.ttf");
        fontMedium = Typeface.createFromAsset(assets, "fonts/noto_sans.ttf");
        fontMediumIt = Typeface.createFromAsset(assets, "fonts/noto_sans.ttf");
        fontRegular = Typeface.createFromAsset(assets, "fonts/noto_sans.ttf");
        fontItalic = Typeface.createFromAsset(assets, "fonts/noto_sans_italic.ttf");
        fontTargaMS = Typeface.createFromAsset(assets, "fonts/Targa_MS.ttf");
    }

    public void applyFonts(View view) {

        // Any exception is caught and logged, so a failure partway through leaves the views
        // already handled with their new fonts. Views that are neither groups nor TextViews are
        // ignored.
        try {

            if (view instanceof ViewGroup) {
                applyFontsToGroup((ViewGroup) view);
            } else if (view instanceof TextView) {
                applyFontsToView((TextView) view);
            }

        } catch (Exception e) {
            Log.e(TAG, "applyFonts error", e);
        }
    }

    /**
     * Public and unguarded, so an exception here reaches the caller unless the call came through
     * applyFonts.
     */
    public void applyFontsToGroup(ViewGroup group) {
        int childCount = group.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = group.getChildAt(i);

            if (childView instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) childView;
                applyFontsToGroup(childGroup);
            } else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                applyFontsToView(textView);
            }
        }
    }

    private void applyFontsToView(TextView view) {
        Typeface existingFont = view.getTypeface();
        // The tag is cast to String, so a view whose tag is some other object throws
        // ClassCastException.
        String fontTag = (String) view.getTag();
        // A bold typeface takes priority over the tag and keeps its italic flag. Every TextView
        // processed also has font padding turned off.
        if (existingFont != null && existingFont.isBold()) {
            view.setTypeface(getFontBold(existingFont.isItalic()));
        } else {
            view.setTypeface(getFontFromTag(fontTag, existingFont));
        }
        view.setIncludeFontPadding(false);
    }

    private Typeface getFontFromTag(String fontTag, Typeface existingFont) {
        // A null typeface is treated as not italic.
        return getFontFromTag(fontTag, existingFont == null ? false : existingFont.isItalic());
    }

    /**
     * The order of checks matters because they use contains: "fontBoldIt" must be tested before
     * "fontBold", since a tag holding the first also holds the second. For example, tag "fontBold"
     * with italic true gives fontBoldIt, and an unrecognised tag falls back to regular.
     */
    public  Typeface getFontFromTag(String fontTag, boolean italic) {
        if (fontTag == null) {
            return getFontRegular(italic);
        } else if (fontTag.contains("fontBoldIt")) {
            return getFontBold(true);
        } else if (fontTag.contains("fontBold")) {
            return getFontBold(italic);
        } else if (fontTag.contains("fontDemiBoldIt")) {
            return getFontDemiBold(true);
        } else if (fontTag.contains("fontDemiBold")) {
            return getFontDemiBold(italic);
        } else if (fontTag.contains("fontMediumIt")) {
            return getFontMedium(true);
        } else if (fontTag.contains("fontMedium")) {
            return getFontMedium(italic);
        } else if (fontTag.contains("fontItalic")) {
            return getFontRegular(true);
        } else if (fontTag.contains("fontTargaMS")) {
            // The TargaMS face ignores the italic flag.
            return getFontTargaMS();
        } else {
            return getFontRegular(italic);
        }
    }

    private Typeface getFontBold(boolean italic) {
        return italic ? fontBoldIt : fontBold;
    }

    private Typeface getFontDemiBold(boolean italic) {
        return italic ? fontDemiBoldIt : fontDemiBold;
    }

    private Typeface getFontMedium(boolean italic) {
        return italic ? fontMediumIt : fontMedium;
    }

    private Typeface getFontRegular(boolean italic) {
        return italic ? fontItalic : fontRegular;
    }

    private Typeface getFontTargaMS() {
        return fontTargaMS;
    }

}
