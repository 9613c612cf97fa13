// Stand-in for the comScore SDK's Analytics (not served here). The measurement service is not
// rebuilt: it keeps its configuration, and start records the context and logs the publishers.
package com.comscore;

import android.content.Context;
import android.util.Log;

public final class Analytics {

    private static final Configuration configuration = new Configuration();
    private static Context context;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void start(Context context) {
        if (Analytics.context != null) {
            return;
        }
        Analytics.context = context.getApplicationContext();
        for (PublisherConfiguration client : configuration.getClients()) {
            Log.d("comScore", "started for publisher " + client.getPublisherId());
        }
    }
}
