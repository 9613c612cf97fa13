/*
 * Registers a comScore publisher client with the comScore SDK and starts the SDK when init is
 * called, while pause and resume do nothing. The publisher id comes from the backend selector and
 * the secret from a private helper.
 */
package com.evtetec.disneylife.managers.analytics;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.evtetec.disneylife.framework.BackendSelectorConstants;

public class ComScoreAnalytics implements IAnalyticsSystem {

    @Override
    public void init(Context applicationContext) {

        PublisherConfiguration publisherConfig = new PublisherConfiguration.Builder()
                .publisherId(BackendSelectorConstants.getComscorePublisherId())
                .publisherSecret(getPublisherSecret())
                .secureTransmission(true)
                .vce(false)
                .build();
        // The client is added to the SDK configuration before Analytics.start, so the SDK is
        // started with this publisher already registered.
        Analytics.getConfiguration().addClient(publisherConfig);

        //Start SDK
        Analytics.start(applicationContext);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    private String getPublisherSecret() {
        return "COMSCORE_PUBLISHER_SECRET";
    }
}
