// Stand-in for the ads SDK's banner AdView (the SDK is not served here, and ads are not rebuilt).
// It is a plain View made from the layout; loadAd tells the listener that an ad arrived and shows
// no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The callback runs at once inside loadAd, always reports success and ignores the request; the
     * SDK's AdView fetches over the network and calls the listener later, with onAdFailedToLoad
     * when no ad comes.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Nothing runs in the stand-in. */
    public void resume() {
    }

    /** Nothing runs in the stand-in. */
    public void pause() {
    }
}
