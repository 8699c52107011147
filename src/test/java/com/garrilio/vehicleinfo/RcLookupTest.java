/*
 * Drives the vehicle registration lookup against a local RtoServer under Robolectric. Each test
 * gets the server on the default records, a connected network, the endpoint setting pointed at it
 * and a fresh VehicleRGActivity, and the server stops afterwards. Results are read either from the
 * RCInfo screen built from the started intent or straight from that intent's "string-array" extra.
 */
package com.garrilio.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import rto.RtoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RcLookupTest {

    private RtoServer rto;
    private Activity screen;

    @Before
    public void start() throws Exception {
        rto = Host.serve(RtoServer.DATA);
        screen = Robolectric.buildActivity(VehicleRGActivity.class).setup().get();
    }

    @After
    public void stop() {
        rto.stop();
    }

    @Test
    public void knownNumberOpensRcInfoWithRecordAgeAndRecentEntry() throws Exception {
        Intent record = Host.lookUp(screen, "MH12DE1433");
        assertEquals(RCInfo.class.getName(), record.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(RCInfo.class, record).setup().get();
        assertEquals("MH12DE1433", Host.text(info, R.id.regNum));
        assertEquals("RAHUL SHARMA", Host.text(info, R.id.ownerName));
        assertEquals("MARUTI SUZUKI SWIFT VDI", Host.text(info, R.id.carName));
        assertEquals("12-Mar-2015", Host.text(info, R.id.regDate));
        assertEquals("PUNE, MAHARASHTRA", Host.text(info, R.id.regArea));
        assertEquals("Motor Car (LMV)", Host.text(info, R.id.carClass));
        assertEquals("DIESEL", Host.text(info, R.id.fuelType));
        assertEquals("MA3FJEB1S00123456", Host.text(info, R.id.chasiNum));
        assertEquals("D13A1234567", Host.text(info, R.id.engineNum));
        // The expected figure moves with today's date, e.g. 9 on 11-Mar-2025 and 10 on
        // 12-Mar-2025, so the check holds in any year.
        int years = java.time.Period.between(LocalDate.of(2015, 3, 12), LocalDate.now()).getYears();
        assertTrue(Host.text(info, R.id.vehicleAge).startsWith(years + " years"));
        // A successful lookup stores the number among the values of the recents preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("recents", Context.MODE_PRIVATE)
                .getAll().containsValue("MH12DE1433"));
        // Element 1 of the extra carries the searched number; a second lookup on the same screen
        // works because lookUp consumed the first intent.
        assertEquals("DIA1234", Host.lookUp(screen, "DIA1234").getStringArrayExtra("string-array")[1]);
    }

    @Test
    public void unknownNumberShowsNotFoundAndClearsField() throws Exception {
        Host.search(screen, "MH12DE9999");
        assertEquals("Registration Not Found. ", Host.dialogTitle());
        assertEquals("", Host.text(screen, R.id.vehicleNumber));
    }

    @Test
    public void shortOrLetterOnlyNumberAndNoNetworkShowToastsAndSendNothing() {
        // Letters only and too short are both rejected before any request is made.
        Host.search(screen, "ABCDE");
        assertEquals("Please enter a valid vehicle number.", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can't be met by the previous, identical toast.
        ShadowToast.reset();
        Host.search(screen, "MH12");
        assertEquals("Please enter a valid vehicle number.", ShadowToast.getTextOfLatestToast());
        Host.connect(false);
        Host.search(screen, "MH12DE1433");
        assertEquals("Please turn on internet connectivity.", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the progress view never showed and no probe dialog appeared.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.searching).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void probeAnswered503OrNotAnsweredShowsDialogWhoseNoGivesFormBack() throws Exception {
        Host.assertProbeDialogsGiveFormBack(VehicleRGActivity.class, "MH12DE1433");
    }

    @Test
    public void emptyReplyShowsErrorAndOpensNothing() throws Exception {
        // Every request, the probe included, gets 200 with no body, so the probe passes but the
        // lookup itself reads an empty reply.
        HttpServer empty = Host.answering(200);
        try {
            // Only the RC endpoint is used here, so the DL one is left empty; the screen is built
            // after the setting changes.
            Host.pointAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/rc", "");
            screen = Robolectric.buildActivity(VehicleRGActivity.class).setup().get();
            Host.search(screen, "MH12DE1433");
            Host.await(() -> screen.findViewById(R.id.searching).getVisibility() == View.INVISIBLE);
            assertEquals("RTO server didn't respond, please try again later.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void vehicleAgeWording() throws Exception {
        LocalDate today = LocalDate.now();
        // These dates relative to today give each wording case: no time elapsed, exactly one year,
        // all three parts, a zero month left out, and months alone.
        LocalDate[] registered = {today, today.minusYears(1), today.minusYears(2).minusMonths(3).minusDays(5),
                today.minusYears(1).minusDays(4), today.minusMonths(7)};
        String[] ages = {"Just born!", "1 year", "2 years, 3 months and 5 days", "1 year and 4 days", "7 months"};
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < registered.length; i++) {
            // Lines follow RC|number|owner|maker|date|rto|state|class|fuel|chassis|engine, with
            // ten fields from index 1 matching RC_TAGS; numbers run AG01AA0000 to AG01AA0004 and
            // dates use English month names, e.g. 12-Mar-2015.
            data.append("RC|AG01AA000").append(i).append("|OWNER|MAKER|")
                    .append(registered[i].format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US)))
                    .append("|RTO|STATE|CLASS|FUEL|CHASSIS|ENGINE\n");
        }
        File file = File.createTempFile("records", ".txt");
        Files.writeString(file.toPath(), data);
        rto.stop();
        rto = Host.serve(file.getPath());
        screen = Robolectric.buildActivity(VehicleRGActivity.class).setup().get();
        for (int i = 0; i < ages.length; i++) {
            // Element 17 of the extra holds the age text; every lookup reuses the same screen.
            assertEquals(ages[i], Host.lookUp(screen, "AG01AA000" + i).getStringArrayExtra("string-array")[17]);
        }
    }

    @Test
    public void rcInfoSharesFieldsAndGoesBack() throws Exception {
        Activity info = Robolectric.buildActivity(RCInfo.class, Host.lookUp(screen, "MH12DE1433")).setup().get();
        // Each listed field must appear in the shared text, and back must finish RCInfo.
        Host.assertSharesAndGoesBack(info, "MH12DE1433", "RAHUL SHARMA", "MARUTI SUZUKI SWIFT VDI", "12-Mar-2015",
                "PUNE, MAHARASHTRA", "Motor Car (LMV)", "DIESEL", "MA3FJEB1S00123456", "D13A1234567");
    }
}
