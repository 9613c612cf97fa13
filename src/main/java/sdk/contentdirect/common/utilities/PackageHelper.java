package sdk.contentdirect.common.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app's package.
 */
public class PackageHelper {

    /**
     * The app's label, or its package name when it has none.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }
}
