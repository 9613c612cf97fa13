package sdk.contentdirect.common.ui.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import sdk.contentdirect.common.CDLog;

public class ActivityUtil {

	/**
	 * Shows the supplied Fragment in the given container, replacing an
	 * existing instance found by tag or adding it otherwise.
	 * 
	 * @param activity
	 * @param containerResId
	 * @param targetFragment
	 * @return the fragment that was shown
	 */
	public static Fragment showFragment(Activity activity, int containerResId,
			Fragment targetFragment, Bundle args, boolean findInBackStack) {

		// The tag comes from the fragment class, so a lookup finds at most one fragment per class.
		String fragmentTag = CDLog.makeLogTag(targetFragment.getClass());

		Fragment newFragment = targetFragment;
		boolean foundInBackStack = false;

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();

		if (findInBackStack == true) {
			newFragment = activity.getFragmentManager().findFragmentByTag(
					fragmentTag);
			if (newFragment == null) {
				// not found, so fall back to the supplied fragment
				newFragment = targetFragment;
			} else {
				foundInBackStack = true;
			}
		}

		if (args != null && foundInBackStack == false) {
			// if we actually found what we are looking for, args should already
			// be set
			// so do not set again as this will likely cause a crash
			newFragment.setArguments(args);
		}

		// An existing fragment is shown with replace, which removes every fragment in the
		// container. A new one is added on top of whatever the container holds. When an existing
		// fragment is found, the passed-in instance is discarded and the found one is returned.
		if (newFragment != null && foundInBackStack == true) {
			// Fragment has already been instantiated. So lets use replace
			ft.replace(containerResId, newFragment, fragmentTag);
		} else {
			ft.add(containerResId, newFragment, fragmentTag);
		}
		// The transaction is not put on the back stack, and commit runs later on the main thread.
		ft.commit();

		return newFragment;
	}
}
