/*
 * Drives the licence lookup screen end to end against a local RtoServer under Robolectric. Before
 * each test the default zone is pinned. The server is started on the default records, with a
 * connected network and the endpoint setting pointed at it, and a fresh LicenceActivity is built.
 * Afterwards the server stops and the host's zone is restored. details() searches a number, checks
 * that the started intent targets DLInfo and builds that screen, so tests read what DLInfo shows
 * for the server's XML answer.
 */
package com.garrilio.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import rto.RtoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DlLookupTest {

    /**
     * Captured when the test instance is made, before start() changes the default, so stop() can
     * put the host's zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private RtoServer rto;
    private Activity screen;

    @Before
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        rto = Host.serve(RtoServer.DATA);
        screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
    }

    @After
    public void stop() {
        rto.stop();
        TimeZone.setDefault(zone);
    }

    private Activity details(String number) throws Exception {
        Intent details = Host.lookUp(screen, number);
        assertEquals(DLInfo.class.getName(), details.getComponent().getClassName());
        return Robolectric.buildActivity(DLInfo.class, details).setup().get();
    }

    /** The licence class and date of each row of the list. */
    private static String rows(Activity info) {
        ListView list = info.findViewById(R.id.expandable_listview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so the text read is what the adapter
            // binds for that position rather than a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            // Each row becomes class, space, date and a closing ';', so two classes give e.g.
            // "MCWG 18-06-2003;LMV 10-02-2005;".
            rows.append(Host.text(row.findViewById(R.id.licence_txt))).append(' ')
                    .append(Host.text(row.findViewById(R.id.validity))).append(';');
        }
        return rows.toString();
    }

    @Test
    public void licenceWithSeveralClassesOpensDlInfo() throws Exception {
        Activity info = details("GJ0520030073008");
        // The search has finished only once the progress view is hidden again; only then is the
        // screen's checkServer field expected to be null.
        Host.await(() -> screen.findViewById(R.id.searching).getVisibility() == View.INVISIBLE);
        assertNull("watchdog left running", ReflectionHelpers.getField(screen, "checkServer"));
        assertEquals("GJ0520030073008", Host.text(info, R.id.vehicleNumber));
        assertEquals("MEHUL PATEL", Host.text(info, R.id.ownerName));
        assertEquals("12 RING ROAD ADAJAN SURAT", Host.text(info, R.id.address));
        assertEquals("ACTIVE", Host.text(info, R.id.status_txt));
        assertEquals("18-06-2003", Host.text(info, R.id.issueDate));
        assertEquals("RTO SURAT", Host.text(info, R.id.trans_txt));
        assertEquals("From : 18-06-2003", Host.text(info, R.id.from_txt));
        assertEquals("To : 17-06-2023", Host.text(info, R.id.to_txt));
        // Rows follow the order of the dlcovs elements, which RtoServer writes in the order the
        // COV lines appear in its data file.
        assertEquals("MCWG 18-06-2003;LMV 10-02-2005;", rows(info));
    }

    @Test
    public void licenceWithOneClassShowsOneRow() throws Exception {
        assertEquals("LMV 04-03-2015;", rows(details("MH1220150012345")));
    }

    @Test
    public void emptyNumberAndNoNetworkShowToastsAndUnknownShowsNotFound() throws Exception {
        Host.search(screen, "");
        assertEquals("Please enter a valid Licence number.", ShadowToast.getTextOfLatestToast());
        Host.connect(false);
        Host.search(screen, "GJ0520030073008");
        assertEquals("Please turn on internet connectivity.", ShadowToast.getTextOfLatestToast());
        Host.connect(true);
        // Neither failed search above may have raised a dialog, otherwise dialogTitle() could read
        // that one instead of the not-found dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // No DL record has this number, so the server answers with its no-details message; the
        // expected title keeps its trailing space and the number field is emptied.
        Host.search(screen, "XX0000000000000");
        assertEquals("Registration Not Found. ", Host.dialogTitle());
        assertEquals("", Host.text(screen, R.id.vehicleNumber));
    }

    @Test
    public void probeAnswered503OrNotAnsweredShowsDialogWhoseNoGivesFormBack() throws Exception {
        // The helper searches twice, each time on a freshly built LicenceActivity: once against a
        // server answering 503 and once against a closed port.
        Host.assertProbeDialogsGiveFormBack(LicenceActivity.class, "GJ0520030073008");
    }

    @Test
    public void datesInAnotherFormShowAsGiven() throws Exception {
        File file = File.createTempFile("records", ".txt");
        // The DL line gives number, status, issue date, office, valid from and to, then name and
        // three address parts; the COV line gives number, class, issue date and description, with
        // ISO-style dates throughout.
        Files.writeString(file.toPath(), "DL|KA0120100000001|ACTIVE|2010-05-20|RTO BANGALORE|2010-05-20|2030-05-19"
                + "|ASHA RAO|1 MG ROAD|JAYANAGAR|BANGALORE\nCOV|KA0120100000001|LMV|2010-05-20T12:00:00+0530|LIGHT MOTOR VEHICLE\n");
        // The new server listens on a new port, so the screen is rebuilt after Host.serve has
        // pointed the setting at it.
        rto.stop();
        rto = Host.serve(file.getPath());
        screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        Activity info = details("KA0120100000001");
        assertEquals("2010-05-20", Host.text(info, R.id.issueDate));
        assertEquals("From : 2010-05-20", Host.text(info, R.id.from_txt));
        assertEquals("To : 2030-05-19", Host.text(info, R.id.to_txt));
    }

    @Test
    public void dlInfoSharesFieldsAndGoesBack() throws Exception {
        Activity info = details("GJ0520030073008");
        Host.assertSharesAndGoesBack(info, "GJ0520030073008", "MEHUL PATEL", "12 RING ROAD ADAJAN SURAT", "ACTIVE",
                "18-06-2003", "RTO SURAT", "17-06-2023");
    }
}
