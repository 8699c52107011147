package com.garrilio.vehicleinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import rto.RtoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the start and the tests: a connected network as a phone has, and the launch
 * of the manifest's launcher activity.
 */
final class Host {

    /**
     * Robolectric's default networks have no type name, which the app's network checks read: gives
     * it a WIFI network, connected or not, and a MOBILE one that is not connected.
     */
    static void connect(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Points the app's endpoint setting, one key for each lookup. */
    static void pointAt(String rc, String dl) {
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicle_info_prefs", Context.MODE_PRIVATE)
                .edit().putString("rc_endpoint", rc).putString("dl_endpoint", dl).commit();
    }

    static void pointAt(RtoServer rto) {
        pointAt(rto.url("/rc"), rto.url("/dl"));
    }

    /** AsyncTask works on a real thread here: idles the main looper until done, for up to 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }
}
