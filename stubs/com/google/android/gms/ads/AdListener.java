// Stand-in for the ads SDK's AdListener (the SDK is not served here, and ads are not rebuilt).
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
