/*
 * Drives the ad banner and the step before a lesson opens. create binds to the activity's ad_view,
 * showBanner loads and resumes it, and release pauses it. showInterstitial hands control straight
 * back through the callback.
 */
package com.easy.speaking.korean;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The lesson list's ads: the banner, and the full-screen ad shown before a lesson opens.
 */
public class ContentDownloader {

    public interface DownloadCallback {
        void onFinished();
    }

    private final Activity activity;
    private final AdView adView;

    /**
     * The activity's layout must already hold ad_view, or the lookup returns null and setting the
     * listener throws.
     */
    private ContentDownloader(Activity activity) {
        this.activity = activity;
        adView = (AdView) activity.findViewById(R.id.ad_view);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static ContentDownloader create(Activity activity) {
        return new ContentDownloader(activity);
    }

    /**
     * No full-screen ad can be had, so this goes straight on: the callback always runs, on the UI
     * thread.
     */
    public void showInterstitial(final DownloadCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        });
    }

    public void showBanner() {
        // Each call requests a fresh ad before resuming the view.
        adView.loadAd(new AdRequest.Builder().build());
        adView.resume();
    }

    public void release() {
        adView.pause();
    }
}
