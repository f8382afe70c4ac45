// Stand-in for the ads SDK's AdListener (the SDK is not served here, and ads are not rebuilt).
// The obfuscated name b() is kept as the app calls it: it is told that an ad arrived.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }
}
