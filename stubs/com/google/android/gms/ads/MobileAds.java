// Stand-in for the Mobile Ads SDK, which is not served here: an ad service is not rebuilt, so
// initialising does nothing but let the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
