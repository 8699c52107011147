package com.garrilio.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import rto.RtoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the start and the tests: a connected network as a phone has, the endpoint
 * setting and the launch of the manifest's launcher activity; and the steps that the tests share.
 */
final class Host {

    /**
     * Robolectric's default networks have no type name, which the app's network checks read: gives
     * it a WIFI network, connected or not, and a MOBILE one that is not connected.
     */
    static void connect(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on every call, so a later call fully replaces an earlier one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // NetworkInfo has no setter for its type name; ReflectionHelpers throws if the field is
        // missing.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Points the app's endpoint setting, one key for each lookup. */
    static void pointAt(String rc, String dl) {
        // File and key names must match what the app reads; commit writes before returning, so the
        // next screen sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicle_info_prefs", Context.MODE_PRIVATE)
                .edit().putString("rc_endpoint", rc).putString("dl_endpoint", dl).commit();
    }

    static void pointAt(RtoServer rto) {
        pointAt(rto.url("/rc"), rto.url("/dl"));
    }

    /** Runs the RTO server replacement on the records of dataFile, on a connected network, with the setting at it. */
    static RtoServer serve(String dataFile) throws IOException {
        RtoServer rto = new RtoServer(dataFile, 0);
        connect(true);
        pointAt(rto);
        return rto;
    }

    /** AsyncTask works on a real thread here: idles the main looper until done, for up to 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, idling the main looper each pass so results posted from the worker
        // run.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            // Fails the test once 20 s pass with done still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void search(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.vehicleNumber)).setText(number);
        screen.findViewById(R.id.search).performClick();
    }

    /** Searches number on a lookup screen and returns the intent of the details screen it opens. */
    static Intent lookUp(Activity screen, String number) throws InterruptedException {
        search(screen, number);
        // Peek leaves the intent in place, so the get below returns the same one.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static String dialogTitle() throws InterruptedException {
        // Any dialog counts, so one left from an earlier search would pass at once.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** Share on a details screen starts a chooser whose ACTION_SEND text holds fields; back finishes it. */
    static void assertSharesAndGoesBack(Activity info, String... fields) {
        info.findViewById(R.id.share_btn).performClick();
        // Null if share started nothing, which fails on the next line.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        for (String field : fields) {
            assertTrue(field, shared.contains(field));
        }
        info.findViewById(R.id.back_btn).performClick();
        assertTrue(info.isFinishing());
    }

    /** A server that answers every request, the probe included, with status and an empty body. */
    static HttpServer answering(int status) throws IOException {
        // Port 0 takes a free port; backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Length -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A port on this machine that nothing listens on. */
    private static int closedPort() throws IOException {
        // The socket closes on return, leaving a port that was just free with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Searches number on a new screen of the lookup, with its probe answered 503 and then with nothing listening:
     * each shows its dialog, whose No gives the search form back.
     */
    static void assertProbeDialogsGiveFormBack(Class<? extends Activity> lookup, String number) throws Exception {
        HttpServer down = answering(503);
        try {
            pointAt("http://127.0.0.1:" + down.getAddress().getPort() + "/");
            assertDialogWhoseNoGivesFormBack(lookup, number, "RTO server under maintenance.");
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            down.stop(0);
        }
        // Nothing listens here, so the probe's connection is refused.
        pointAt("http://127.0.0.1:" + closedPort() + "/");
        assertDialogWhoseNoGivesFormBack(lookup, number, "RTO server didn't respond.");
    }

    private static void pointAt(String both) {
        pointAt(both, both);
    }

    private static void assertDialogWhoseNoGivesFormBack(Class<? extends Activity> lookup, String number, String title)
            throws InterruptedException {
        Activity screen = Robolectric.buildActivity(lookup).setup().get();
        // Cleared so dialogTitle waits for this search's dialog, not an earlier one.
        ShadowDialog.reset();
        search(screen, number);
        assertEquals(title, dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work the No click posted run before the form is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.searching).getVisibility());
        assertTrue(screen.findViewById(R.id.vehicleNumber).isEnabled());
    }

    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Null if the manifest has no launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }
}
