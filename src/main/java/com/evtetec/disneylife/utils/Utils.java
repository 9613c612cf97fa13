package com.evtetec.disneylife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evtetec.disneylife.utils.Vectors.Vector2;
import com.evtetec.horizonhttp.datamodel.config.ConfigRatingValue;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookLocalizationModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the app: versions, dates, sizes, memory, display and random ranges.
 */
public class Utils {

    private static final Random RANDOM = new Random();

    /** Letters and digits only; any other character typed or pasted is dropped. */
    public static final InputFilter filterForLetterOrDigits = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isLetterOrDigit(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            // null keeps the source as it is
            return kept.length() == end - start ? null : kept.toString();
        }
    };

    /**
     * Compares dotted version names part by part, a missing part counting as 0.
     * Returns 1 when the first is newer, -1 when older, 0 when equal.
     * A part that is not a number throws NumberFormatException.
     */
    public static int compareVersionNames(String oldVersionName, String newVersionName) {
        String[] oldParts = oldVersionName.split("\\.");
        String[] newParts = newVersionName.split("\\.");
        int length = Math.max(oldParts.length, newParts.length);
        for (int i = 0; i < length; i++) {
            int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
            int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
            if (oldPart != newPart) {
                return oldPart > newPart ? 1 : -1;
            }
        }
        return 0;
    }

    private static final Pattern ISO_8601 = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:T(\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?)?");

    /**
     * Parses an ISO 8601 date or date-time ("2016-03-01", "2016-03-01T12:00:00Z", with any
     * fraction of a second and an offset or none for local time). Null if it is not one.
     */
    public static Calendar getCalendarForIso8601Date(String isoDate) {
        Matcher m = isoDate == null ? null : ISO_8601.matcher(isoDate.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        String time = m.group(2) == null ? "00:00:00" : m.group(2);
        String millis = ((m.group(3) == null ? "" : m.group(3)) + "000").substring(0, 3);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setLenient(false);
        if (m.group(4) != null) {
            format.setTimeZone(TimeZone.getTimeZone(m.group(4).equals("Z") ? "UTC" : "GMT" + m.group(4)));
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(m.group(1) + "T" + time + "." + millis));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** A "dd/MM/yyyy" date that exists (no 31/02). */
    public static boolean isDateValid(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return date.matches("\\d{2}/\\d{2}/\\d{4}");
        } catch (ParseException e) {
            return false;
        }
    }

    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }

    /** "1h 30min", "45min". */
    public static String secondsToString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return hours > 0 ? hours + "h " + minutes + "min" : minutes + "min";
    }

    /** "512 B", "1.5 KB", "300.0 MB", "2.1 GB". */
    public static String bytesToString(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The market of a product code: its country suffix (a "_ph" ending is "ph"), the home market "gb" without one. */
    public static String productToMarket(String product) {
        if (product == null) {
            return null;
        }
        int underscore = product.lastIndexOf('_');
        String suffix = underscore < 0 ? "" : product.substring(underscore + 1);
        return suffix.length() == 2 ? suffix : "gb";
    }

    /** The book's chosen localisation (its selected book number). */
    public static BookLocalizationModel getLocalizedBookContent(BookItemModel book) {
        List<BookLocalizationModel> localizations = book.getLocalizations();
        if (localizations == null || localizations.isEmpty()) {
            return null;
        }
        int index = book.getSelectedBookNumber();
        return localizations.get(index >= 0 && index < localizations.size() ? index : 0);
    }

    /** The rating whose normalised value is the given one, else the one with the given code. */
    public static ConfigRatingValue getRatingObjectForNormalizedValueOrCode(List<ConfigRatingValue> values, int normalizedValue, String code) {
        if (values == null) {
            return null;
        }
        for (ConfigRatingValue value : values) {
            if (value.getNormalizedValue() == normalizedValue) {
                return value;
            }
        }
        for (ConfigRatingValue value : values) {
            if (code != null && code.equalsIgnoreCase(value.getCode())) {
                return value;
            }
        }
        return null;
    }

    // MEMORY

    private static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.isExternalStorageEmulated();
    }

    private static long available(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static long total(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySize() {
        return available(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return total(Environment.getDataDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        return externalMemoryAvailable() ? available(Environment.getExternalStorageDirectory()) : 0;
    }

    public static long getTotalExternalMemorySize() {
        return externalMemoryAvailable() ? total(Environment.getExternalStorageDirectory()) : 0;
    }

    // DISPLAY AND VIEWS

    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /** The height that keeps the image's aspect at the given width; the width itself when it has no image yet. */
    public static int getAspectHeight(ImageView imageView, int width) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return width;
        }
        return Math.round(width * drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
    }

    /** Sets the same margin on all four sides. */
    public static void setMargin(View view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
            view.requestLayout();
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // NUMBERS

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A random value in [min, max]. */
    public static int randomRange(int min, int max) {
        return max <= min ? min : min + RANDOM.nextInt(max - min + 1);
    }

    /** A random value in [min, max). */
    public static float randomRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    public static double randomRange(double min, double max) {
        return min + RANDOM.nextDouble() * (max - min);
    }

    /** A random point on the horizontal line of the given width centred on (x, y). */
    public static Vector2 getPositionOnLine(double x, double y, double width) {
        return new Vector2(x + randomRange(-width / 2, width / 2), y);
    }

    /** A random point in the rectangle centred on (x, y). */
    public static Vector2 getPositionInRectangle(double x, double y, double width, double height) {
        return new Vector2(x + randomRange(-width / 2, width / 2), y + randomRange(-height / 2, height / 2));
    }

    /** A random point in the circle centred on (x, y), spread evenly over its area. */
    public static Vector2 getPositionInCircle(double x, double y, double radius) {
        double angle = randomRange(0.0, 2 * Math.PI);
        double distance = radius * Math.sqrt(RANDOM.nextDouble());
        return new Vector2(x + distance * Math.cos(angle), y + distance * Math.sin(angle));
    }
}
