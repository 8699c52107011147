/*
 * Checks the home screen, which is launched as the manifest's launcher activity on a connected
 * network before each test. The tests cover its four image buttons and banner, and the intent each
 * tap starts, read from the activities Robolectric records rather than opens.
 */
package com.garrilio.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Activity home;

    @Before
    public void launch() throws Exception {
        Host.connect(true);
        home = Host.launch();
    }

    /**
     * getNextStartedActivity also removes the intent from the recorded queue, so each tap reads
     * only the intent it caused, or null if nothing was started.
     */
    private Intent tap(int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void launcherShowsFourButtonsAndBanner() {
        assertTrue(home instanceof HomeActivity);
        // A null drawable would mean the button shows no image.
        for (int id : new int[] {R.id.rc_btn, R.id.dl_btn, R.id.rate_app, R.id.policy}) {
            assertNotNull(((ImageView) home.findViewById(id)).getDrawable());
        }
        assertTrue(home.findViewById(R.id.banner_ad) instanceof AdView);
    }

    @Test
    public void rcButtonOpensRcLookup() {
        assertEquals(VehicleRGActivity.class.getName(), tap(R.id.rc_btn).getComponent().getClassName());
    }

    @Test
    public void dlButtonOpensDlLookup() {
        assertEquals(LicenceActivity.class.getName(), tap(R.id.dl_btn).getComponent().getClassName());
    }

    @Test
    public void rateOpensStorePage() {
        Intent store = tap(R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package name is the app id, so the URI names this app's listing.
        assertEquals("market://details?id=com.garrilio.vehicleinfo", store.getDataString());
    }

    @Test
    public void policyOpensScreenShowingPolicy() {
        Intent policy = tap(R.id.policy);
        // Robolectric only records the intent, so the policy screen is built from it here.
        Activity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The text is taken as the first child of the layout's root view, so this relies on that
        // nesting.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("sent to the RTO server"));
    }

    @Test
    public void backOnLookupScreensFinishesThroughBackScreen() {
        // Back on either lookup screen must finish it and queue the slide_in_left/slide_out_right
        // transition.
        for (Class<? extends Activity> lookup : new Class[] {VehicleRGActivity.class, LicenceActivity.class}) {
            Activity screen = Robolectric.buildActivity(lookup).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        }
    }
}
