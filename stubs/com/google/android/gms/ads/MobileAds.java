// Stand-in for the ads SDK's MobileAds (the SDK is not served here, and ads are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * initialize ignores both arguments here, whereas the SDK's version starts up the ads library.
 */
public class MobileAds {

    /** Nothing to set up: the stand-in serves no ads. */
    public static void initialize(Context context, String applicationId) {
    }
}
