package com.garrilio.vehicleinfo;

public class AppHelper {

    // Google's published test unit id for interstitial ads.
    public static final String admob_interstial_ad_unit = "ca-app-pub-3940256099942544/1033173712";
}
