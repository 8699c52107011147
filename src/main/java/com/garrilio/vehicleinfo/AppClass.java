/*
 * Sends the user to this app's store listing by starting an ACTION_VIEW intent on a market: URI
 * built from the package name.
 */
package com.garrilio.vehicleinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppClass {

    /**
     * Opens this app's page in the store.
     */
    public static void RateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
