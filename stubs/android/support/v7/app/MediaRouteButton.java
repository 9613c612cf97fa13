// Stand-in for mediarouter-v7's MediaRouteButton (com.android.support:mediarouter-v7, not served
// here): the cast button view that layouts place. Cast devices are not rebuilt and none is ever
// found, so it is a plain view with no route chooser behind it.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
