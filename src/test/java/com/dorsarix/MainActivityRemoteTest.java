/*
 * Runs the main screen in remote mode against a local solver server started for each test, with
 * the data source set to MIXED and the AI address pointed at a closed port. start builds a plain
 * main screen, and startRemote also flips the Locale/Remote switch. search types an input, taps
 * Search and blocks until the search task's background work and its main-thread follow-up have
 * run. The AppSettings fields changed in setUp are static, so tearDown puts back the values other
 * test classes rely on.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import app.ads.FormulaInfo;
import app.sequence.math.ExpressionUtils;
import standin.SolverServer;

/** Remote mode of the main screen (dataSource MIXED) against the stand-in solver server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRemoteTest {
    /**
     * Started fresh for each test; its lastOp is read back to see which operands the screen sent.
     */
    SolverServer server;

    @Before
    public void setUp() throws Exception {
        server = SolverServer.start();
        AppSettings.solverServerUrl = server.url();
        AppSettings.aiServerUrl = closedPort();
        AppSettings.dataSource = AppSettings.DataSource.MIXED;
    }

    @After
    public void tearDown() {
        server.stop();
        AppSettings.dataSource = AppSettings.DataSource.OFLINE;
        AppSettings.startInLocaleMode = true;
    }

    /** An address on this machine where nothing listens. */
    static String closedPort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket closes when the try block ends,
        // leaving a port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the input, taps Search and waits for the search task to end. */
    static void search(MainActivity main, String input) throws Exception {
        ((EditText) main.findViewById(R.id.operands_input)).setText(input);
        main.findViewById(R.id.search_button).performClick();
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // The serial executor runs one task at a time in the order submitted, so this empty task
        // finishes only after a search task queued before it on the same executor.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // Idling the main looper runs the work the search posted back to the main thread, such as
        // filling the list and hiding the status.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startRemote() {
        MainActivity main = start();
        main.findViewById(R.id.remote_loc).performClick();
        return main;
    }

    @Test
    public void theSwitchTurnsRemoteOnAndOffAndIsRemembered() {
        MainActivity main = start();
        SwitchCompat remote = main.findViewById(R.id.remote_loc);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals("Locale", remote.getText().toString());
        remote.performClick();
        assertEquals("Remote", remote.getText().toString());
        assertTrue(ExpressionUtils.isRemote(main));
        // Remote mode hides the partial-sums checkbox.
        assertEquals(View.GONE, main.findViewById(R.id.option_checkbox).getVisibility());

        // With this off, a new screen starts in whatever mode was last saved.
        AppSettings.startInLocaleMode = false;
        remote = start().findViewById(R.id.remote_loc);
        assertTrue(remote.isChecked());
        assertEquals("Remote", remote.getText().toString());
        remote.performClick();
        // The saved mode is shared: switching it off on the second screen reads back as off
        // through the first screen too.
        assertFalse(ExpressionUtils.isRemote(main));
        assertFalse(((SwitchCompat) start().findViewById(R.id.remote_loc)).isChecked());

        // AppSettings.startInLocaleMode makes every start a Locale start.
        ExpressionUtils.setRemote(true, main);
        AppSettings.startInLocaleMode = true;
        assertEquals("Locale", ((SwitchCompat) start().findViewById(R.id.remote_loc)).getText().toString());
        // A Locale start also writes that mode back, so the true set just before no longer reads
        // back.
        assertFalse(ExpressionUtils.isRemote(main));
    }

    @Test
    public void remoteSearchFillsTheListFromTheServer() throws Exception {
        MainActivity main = startRemote();
        search(main, "0.5, 1, 1.5, ?");
        assertEquals("0.5, 1, 1.5, ?", server.lastOp);
        ListView list = main.findViewById(R.id.result_listview);
        FormulaInfo first = (FormulaInfo) list.getItemAtPosition(1);
        // For 0.5, 1, 1.5 the gap is 2 and the term after it is 2.5.
        assertEquals("2.5", first.nextNumber);
        assertEquals(View.GONE, main.findViewById(R.id.status_text).getVisibility());
        assertTrue(main.findViewById(R.id.search_button).isEnabled());
        assertEquals("Results", ((TextView) main.findViewById(R.id.message_text)).getText().toString());

        // Its detail screen gets this search's terms.
        main.resultList.performItemClick(main.resultList.getChildAt(1), 1, 0);
        // The detail intent carries the raw input, question mark included, not the filled terms.
        assertEquals("0.5, 1, 1.5, ?", shadowOf(main).getNextStartedActivity().getStringExtra("OPERANDS_INPUT"));
    }

    @Test
    public void anErrorReplyShowsTheErrorDialog() throws Exception {
        MainActivity main = startRemote();
        // A single term gets an error reply from the server, and the dialog shows its text while
        // the heading still reads Results.
        search(main, "7");
        assertEquals("Results", ((TextView) main.findViewById(R.id.message_text)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("No expression fits 7.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noServerShowsNotFound() throws Exception {
        // With the server stopped the request cannot connect, and the screen shows the not-found
        // toast instead.
        server.stop();
        search(startRemote(), "2, 4, 6, ?");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not found !"));
    }
}
