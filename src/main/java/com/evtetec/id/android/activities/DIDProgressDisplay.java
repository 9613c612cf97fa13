/*
 * Shows a horizontal progress bar at the centre of an activity's content view, adding it on the
 * first start and reusing it after that; stop hides the bar without removing it.
 */
package com.evtetec.id.android.activities;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress bar over an activity's content while the sign-in page loads.
 */
public class DIDProgressDisplay {

    private final Activity activity;
    private ProgressBar progressBar;

    public DIDProgressDisplay(Activity activity) {
        this.activity = activity;
    }

    public void startProgress() {
        if (progressBar == null) {
            // A maximum of 100 matches the 0 to 100 progress the web view reports.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar, params);
        }
        // Each start begins again from 0, even when the bar is already showing.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean isProgressShowing() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void onProgress(int progress) {
        // Progress before the first start is ignored, since no bar exists yet.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
