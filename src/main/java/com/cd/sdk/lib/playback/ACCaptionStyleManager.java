/*
 * Supplies caption styling for a TextView, taken from the system captioning settings on API 19 and
 * above and from default shared preferences on older devices. getInstance creates a single shared
 * instance, which stores the context and fetches the captioning service once; each getter then
 * branches on the SDK level. updateSubtitleStyle combines the getters to set size, background,
 * typeface, colour and edge shadow. setDefaultVisuals instead applies fixed white size-16 text
 * with no shadow.
 */
package com.cd.sdk.lib.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ACCaptionStyleManager {
    private static final String LOG_TAG = CDLog.makeLogTag(ACCaptionStyleManager.class);
    /**
     * Shared by all callers for the life of the process and keyed by font family name.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    // Member Variables
    private static ACCaptionStyleManager instance;
    private CaptioningManager captioningManager;
    private SharedPreferences preferences;
    private Context context;

    private ACCaptionStyleManager() {
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ACCaptionStyleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ACCaptionStyleManager();
            instance.setupEnvironment(context);
        }
        return instance;
    }

    public void initialize() {

    }

    public void setupEnvironment(Context ctx) {
        this.context = ctx;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // CaptioningManager is fetched only above API 18, so on older devices it stays null and
        // every getter takes the preference branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            captioningManager = (CaptioningManager) context
                    .getSystemService(Context.CAPTIONING_SERVICE);
        }
    }

    public float getTextScale() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return captioningManager.getFontScale();
        } else {
            // The scale is stored as a string; Java's parseFloat accepts the trailing f in the
            // default, so the default scale is 1.0.
            return Float.parseFloat(preferences.getString("textScale", "1.0f"));
        }
    }

    /***
     * Gets the font family.
     *
     * @return the font family
     */
    public Typeface getFontFamily() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return captioningManager.getUserStyle().getTypeface();
        } else {
            return getTypefaceFromFontCache(preferences.getString("fontFamily", "default"));
        }
    }

    /**
     * Creates each family once with NORMAL style and reuses it afterwards, so a second lookup of
     * "serif" returns the same Typeface object.
     */
    public Typeface getTypefaceFromFontCache(String fontFamilyString) {
        if(!typefaceCache.containsKey(fontFamilyString)) {
            typefaceCache.put(fontFamilyString, Typeface.create(fontFamilyString, Typeface.NORMAL));
        }
        return typefaceCache.get(fontFamilyString);
    }

    public int getTextColor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return captioningManager.getUserStyle().foregroundColor;
        } else {
            return Color.parseColor(preferences.getString("textColor", "#FFFFFF"));
        }
    }

    public int getEdgeType() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return captioningManager.getUserStyle().edgeType;
        } else {
            return Integer.parseInt(preferences.getString("edgeType", "0"));
        }
    }

    public int getBackgroundColor() {
        int bkgColor;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bkgColor = captioningManager.getUserStyle().backgroundColor;
        } else {
            bkgColor = Color.parseColor(preferences.getString("backgroundColor", "#00000000"));
            // bkgOpacity = 255 * preferenceBkgOpacityValueAsPercentage
            int bkgOpacity = Math.round(Float.parseFloat(preferences.getString("backgroundOpacity", "1")) * 255);
            // Only the RGB channels of the stored colour are kept and alpha comes from the
            // opacity, e.g. "#FF0000" with opacity "0.5" gives round(127.5) = 128, so argb(128,
            // 255, 0, 0).
            int r = Color.red(bkgColor);
            int g = Color.green(bkgColor);
            int b = Color.blue(bkgColor);
            // A fully transparent stored colour or an opacity of zero gives TRANSPARENT; the
            // default "#00000000" parses to TRANSPARENT, so no background is drawn by default.
            return (bkgColor == Color.TRANSPARENT || bkgOpacity == 0) ? Color.TRANSPARENT : Color
                    .argb(bkgOpacity, r, g, b);
        }
        return bkgColor;
    }

    public int getEdgeColor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return captioningManager.getUserStyle().edgeColor;
        } else {
            return Color.parseColor(preferences.getString("edgeColor", "#00000000"));

        }
    }

    /**
     * Gets the default caption text size
     * @return float
     */
    public float getTextSize() {
        // Base size that updateSubtitleStyle multiplies by the user's scale.
        return Float.parseFloat("16");
    }

    /**
     * This will set the Default settings for the Subtitle rendering
     *
     * @param captionTextView the caption text view
     * @param message         the message
     */
    public void setDefaultVisuals(TextView captionTextView, String message) {
        captionTextView.setTextSize(Float.parseFloat("16"));
        captionTextView.setTypeface(Typeface.DEFAULT);
        captionTextView.setTextColor(Color.parseColor("#FFFFFF"));
        captionTextView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);

        // message must not be null because it is trimmed first; it is then parsed as HTML, so tags
        // become styled spans.
        message = message.trim();
        SpannableString str = new SpannableString(Html.fromHtml(message));
        str.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        captionTextView.setText(str);
    }

    /**
     * Should use advanced closed caption settings.
     *
     * @return true, if successful
     */
    public boolean shouldUseAdvancedClosedCaptionSettings() {
        if (isPreKitKatAdvancedCCEnabled() || isKitKatAdvancedCCEnabled()) {
            SdkLog.getLogger().log(Level.FINE, "Advanced closed caption settings are enabled.");
            return true;
        }
        return false;
    }

    /**
     * Function that will modify the subtitle style based on the preferences provided
     *
     * @param captionTextView the caption text view
     * @param message         the message
     */
    public void updateSubtitleStyle(TextView captionTextView, SpannableStringBuilder message) {
        // e.g. a scale of 1.5 gives a text size of 16 × 1.5 = 24.
        captionTextView.setTextSize(getTextSize() * getTextScale());

        // The background colour is applied as a span over the whole message, not as the view's
        // background.
        message.setSpan(new BackgroundColorSpan(getBackgroundColor()), 0, message.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        captionTextView.setText(message);

        // Sets the typeface only when none is set or it differs from the configured family.
        if (captionTextView.getTypeface() == null || !captionTextView.getTypeface().equals(getFontFamily())) {
            captionTextView.setTypeface(getFontFamily());
        }
        captionTextView.setTextColor(getTextColor());

        // A transparent edge colour clears the shadow whatever the edge type.
        if (getEdgeColor() == Color.TRANSPARENT) {
            captionTextView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        } else {
            // Edge type 0 uses a zero-radius shadow, 1 a centred shadow whose radius grows with
            // scale (2.5 at scale 1), and 2 also offsets it by 2 × scale; any other value leaves
            // the current shadow unchanged.
            if (getEdgeType() == Integer.parseInt("0")) {
                captionTextView.setShadowLayer(0f, 0f, 0f, getEdgeColor());
            } else if (getEdgeType() == Integer.parseInt("1")) {
                captionTextView.setShadowLayer(2.5f * getTextScale(), 0f, 0f, getEdgeColor());
            } else if (getEdgeType() == Integer.parseInt("2")) {
                captionTextView.setShadowLayer(2.5f * getTextScale(), 2.0f * getTextScale(),
                        2.0f * getTextScale(), getEdgeColor());
            }
        }
    }

    /**
     * Checks if is pre kit kat advanced cc enabled.
     *
     * @return true, if successful
     */
    public boolean isPreKitKatAdvancedCCEnabled() {
        return preferences.getBoolean("advancedCC", false);
    }

    /**
     * Checks if is kit kat advanced cc enabled.
     *
     * @return true, if successful
     */
    public boolean isKitKatAdvancedCCEnabled() {
        // Referencing CaptioningManager on a device without that class can raise
        // NoClassDefFoundError, which is reported as disabled; a null manager before API 19 also
        // gives false.
        try {
            return captioningManager != null && captioningManager.isEnabled();
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }
}
