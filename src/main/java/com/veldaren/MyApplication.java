package com.veldaren;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one Google Analytics tracker that the screens report their views to.
 */
public class MyApplication extends Application {
    private Tracker mTracker;

    /**
     * Created on first use and shared afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
