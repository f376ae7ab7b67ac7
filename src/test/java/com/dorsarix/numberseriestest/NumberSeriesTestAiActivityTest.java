/*
 * Tests the generated-quiz screen against a local AiServer, whose URL goes into
 * AppSettings.aiTestServerUrl before each test so the screen's request reaches it. The screen
 * keeps two files in the app's files dir. testinfofile.json holds the last creation date per
 * level, age and language, and aitestfile.json holds the current test with the user's answers.
 * Tests seed these files with write and inspect them with read. startWithTest confirms the setup
 * dialog and then polls until the loading dialog closes, because the request completes off the
 * main thread. The container holds two children per row: a view whose second child is the row's
 * FlexboxLayout of terms, and an explanation panel.
 */
package com.dorsarix.numberseriestest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sequence.math.ExpressionUtils;

import com.dorsarix.AppSettings;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.AiServer;

@RunWith(RobolectricTestRunner.class)
public class NumberSeriesTestAiActivityTest {
    /**
     * One history entry keyed by level, age range and language joined with '|'. The setup dialog's
     * initial choices match this key, so its date is sent with the request.
     */
    private static final String HISTORY =
            "{\"simple|10-12|English\":{\"Level\":\"simple\",\"AgeCategory\":\"10-12\",\"Language\":\"English\",\"DateCreated\":\"2025-01-01T00:00:00\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private AiServer server;

    @Before
    public void startServer() throws Exception {
        server = AiServer.start();
        // Set before any activity starts, so the screen's request goes to this test's server.
        AppSettings.aiTestServerUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void setupDialogRequestsTestWithLastDateAndShowsSeries() throws Exception {
        write("testinfofile.json", HISTORY);
        NumberSeriesTestAiActivity activity = startWithTest().get();

        // The query carries the level, twelve questions, the lower bound of the age range, the
        // language, and the date from the seeded history.
        assertEquals("simple", server.lastQuery.get("level"));
        assertEquals("12", server.lastQuery.get("numquest"));
        assertEquals("10", server.lastQuery.get("age"));
        assertEquals("English", server.lastQuery.get("lang"));
        assertEquals("2025-01-01T00:00:00", server.lastQuery.get("datecreated"));
        // The latest dialog is the loading one: closed by now, and containing a ProgressBar.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertTrue(hasProgressBar(loading.getWindow().getDecorView()));

        // Twelve rows times two children gives 24.
        assertEquals(24, container(activity).getChildCount());
        assertEquals(" ? ", blank(activity, 0, 0).getCenterControl().getText().toString());
        assertEquals("Simple, Age: 10-12", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // After a successful fetch, the stored date for this key is replaced by a new timestamp in
        // the pattern yyyy-MM-ddTHH:mm:ss. The age is looked up as 10, not as the range text.
        String date = activity.history.getDate("simple", 10, "English");
        assertNotEquals("2025-01-01T00:00:00", date);
        assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void choosingAnAnswerFillsTheBlank() throws Exception {
        NumberSeriesTestAiActivity activity = startWithTest().get();
        TripleSeqItem item = blank(activity, 0, 0);
        item.getCenterControl().performClick();
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        String expected = answer(activity, 0, item);
        boolean offered = false;
        for (int k = 0; k < list.getCount(); k++) {
            offered |= expected.equals(list.getItemAtPosition(k).toString());
        }
        assertTrue(offered);

        // Picks the third entry whether or not it is right; the blank shows the chosen text.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals(list.getItemAtPosition(2).toString(), item.getCenterControl().getText().toString());
    }

    @Test
    public void scoreColoursEachBlankAndCountsSolvedRows() throws Exception {
        NumberSeriesTestAiActivity activity = startWithTest().get();
        ViewGroup row = flex(activity, 0);
        // Only children that are TripleSeqItem are blanks. Filling all of row 0 correctly and
        // leaving every other row alone gives 1 / 12.
        for (int j = 0; j < row.getChildCount(); j++) {
            if (row.getChildAt(j) instanceof TripleSeqItem) {
                choose((TripleSeqItem) row.getChildAt(j), answer(activity, 0, (TripleSeqItem) row.getChildAt(j)));
            }
        }

        activity.findViewById(R.id.btnGenerate).performClick();
        idle();
        assertEquals("Score: 1 / 12", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Color.parseColor("#1e9e3a"), blank(activity, 0, 0).getCenterControl().getCurrentTextColor());
        // A blank left at " ? " is scored wrong and turns red.
        assertEquals(Color.RED, blank(activity, 1, 0).getCenterControl().getCurrentTextColor());
    }

    @Test
    public void showResultsAfterWarningRevealsSolutionsAndAgainHidesThem() throws Exception {
        NumberSeriesTestAiActivity activity = startWithTest().get();
        TextView check = activity.findViewById(R.id.btnCheck);
        check.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Show the results?", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ViewGroup explanation = (ViewGroup) container(activity).getChildAt(1);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        DeepSeekTestItem item = activity.testItems.get(0);
        String text = ((TextView) explanation.getChildAt(0)).getText().toString();
        // The panel text is the description, CRLF, the pattern, CRLF, and then the solution as a
        // bracketed comma-separated list. Its last value is formatted with formatDouble.
        assertTrue(text.startsWith(item.description + "\r\n" + item.pattern + "\r\n["));
        assertTrue(text.endsWith(", " + ExpressionUtils.formatDouble(item.solution.get(item.solution.size() - 1)) + "]"));
        assertEquals("Hide results", check.getText().toString());

        check.performClick();
        idle();
        assertEquals(View.GONE, explanation.getVisibility());
        assertEquals("Show results", check.getText().toString());
    }

    @Test
    public void leavingAndComingBackRestoresTestAnswersAndHistory() throws Exception {
        ActivityController<NumberSeriesTestAiActivity> first = startWithTest();
        choose(blank(first.get(), 0, 0), answer(first.get(), 0, blank(first.get(), 0, 0)));
        String date = first.get().history.getDate("simple", 10, "English");
        // Leaving runs through pause, saveInstanceState, stop and destroy, so the screen can write
        // the test and the chosen answer to aitestfile.json.
        first.pause().saveInstanceState(new android.os.Bundle()).stop().destroy();

        // The second screen starts without confirming any setup dialog, yet shows 24 children, the
        // earlier answer and the same history date, all restored from the files.
        ActivityController<NumberSeriesTestAiActivity> second = start();
        assertEquals(24, container(second.get()).getChildCount());
        assertEquals(answer(second.get(), 0, blank(second.get(), 0, 0)),
                blank(second.get(), 0, 0).getCenterControl().getText().toString());
        assertEquals(date, second.get().history.getDate("simple", 10, "English"));
        second.pause().stop().destroy();

        // Every saved item keeps one user entry per sequence term.
        TestForm form = new Gson().fromJson(read("aitestfile.json"), TestForm.class);
        for (DeepSeekTestItem saved : form.TestAiSequences) {
            assertEquals(saved.sequence.size(), saved.userSolution.size());
        }
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndKeepsTheHistory() throws Exception {
        write("testinfofile.json", HISTORY);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show a toast; the seeded history date must remain
        // in the file.
        shadowOf(manager).setActiveNetworkInfo(null);

        start().pause().stop().destroy();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(read("testinfofile.json").contains("2025-01-01T00:00:00"));
    }

    @Test
    public void solutionShorterThanSequenceScoresAndLeaves() throws Exception {
        // The sequence has five terms but the solution only three, so the second blank, at index
        // 4, has no matching solution value.
        write("aitestfile.json", "{\"Title\":\"t\",\"TestAiSequences\":[{\"description\":\"d\",\"pattern\":\"p\","
                + "\"sequence\":[\"1\",\"2\",\"?\",\"4\",\"?\"],\"solution\":[1,2,3],\"userSolution\":[]}]}");
        ActivityController<NumberSeriesTestAiActivity> controller = start();
        choose(blank(controller.get(), 0, 0), "3");

        controller.get().findViewById(R.id.btnGenerate).performClick();
        idle();
        // The blank beyond the solution can never be right, so the only row scores 0 and that
        // blank turns red.
        assertEquals("Score: 0 / 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Color.RED, blank(controller.get(), 0, 1).getCenterControl().getCurrentTextColor());
        controller.pause().stop().destroy();
        // The saved userSolution keeps one entry per term even though the solution is shorter. The
        // known terms within the solution appear as doubles, the chosen blank appears as "3", and
        // the two positions past the solution appear as shown.
        assertTrue(read("aitestfile.json").contains("\"userSolution\":[\"1.0\",\"2.0\",\"3\",\"?\",\" ? \"]"));
    }

    @Test
    public void textAroundABlankStaysOnItsSide() throws Exception {
        // The term "1/?" holds a blank with text before it, and the saved " ? " marks that blank
        // as unanswered.
        write("aitestfile.json", "{\"Title\":\"t\",\"TestAiSequences\":[{\"description\":\"d\",\"pattern\":\"1/2^n\","
                + "\"sequence\":[\"1/2\",\"1/?\",\"1/8\"],\"solution\":[2,4,8],\"userSolution\":[\"2\",\" ? \",\"8\"]}]}");
        ActivityController<NumberSeriesTestAiActivity> controller = start();
        TripleSeqItem item = blank(controller.get(), 0, 0);
        // The text before '?' goes to the left control, and the right control holds the ", "
        // separator that follows the term.
        assertEquals("1/", ((TextView) item.findViewById(R.id.left_control)).getText().toString());
        assertEquals(", ", ((TextView) item.findViewById(R.id.right_control)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** Starts the screen the way the main menu does: a plain Intent, no extras. */
    private ActivityController<NumberSeriesTestAiActivity> start() {
        ActivityController<NumberSeriesTestAiActivity> controller = Robolectric.buildActivity(
                NumberSeriesTestAiActivity.class, new Intent(context, NumberSeriesTestAiActivity.class)).setup();
        idle();
        return controller;
    }

    /** Starts the screen, confirms the setup dialog and waits for the stand-in's test. */
    private ActivityController<NumberSeriesTestAiActivity> startWithTest() throws Exception {
        ActivityController<NumberSeriesTestAiActivity> controller = start();
        androidx.appcompat.app.AlertDialog setup = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls for up to 400 × 25 ms = 10 seconds, idling the main looper each time so the posted
        // result can close the loading dialog. If the dialog never closes the loop just ends, and
        // the caller's asserts fail.
        for (int i = 0; i < 400 && loading.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        return controller;
    }

    /**
     * Opens the blank's choices and clicks the entry whose text equals value. If none matches,
     * nothing is chosen and the final assert fails.
     */
    private static void choose(TripleSeqItem item, String value) {
        item.getCenterControl().performClick();
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        for (int k = 0; k < list.getCount(); k++) {
            if (value.equals(list.getItemAtPosition(k).toString())) {
                list.performItemClick(null, k, k);
            }
        }
        idle();
        assertEquals(value, item.getCenterControl().getText().toString());
    }

    private static String answer(NumberSeriesTestAiActivity activity, int row, TripleSeqItem item) {
        // The blank's index among the FlexboxLayout's children is used as its term index into the
        // row's solution.
        return ExpressionUtils.formatNumber(
                activity.testItems.get(row).solution.get(flex(activity, row).indexOfChild(item)));
    }

    private static ViewGroup container(NumberSeriesTestAiActivity activity) {
        return activity.findViewById(R.id.container);
    }

    private static FlexboxLayout flex(NumberSeriesTestAiActivity activity, int row) {
        // Row r's view is at 2*r in the container, and its second child is the FlexboxLayout of
        // terms.
        return (FlexboxLayout) ((ViewGroup) container(activity).getChildAt(2 * row)).getChildAt(1);
    }

    /** The n-th blank of a row. */
    private static TripleSeqItem blank(NumberSeriesTestAiActivity activity, int row, int n) {
        FlexboxLayout flex = flex(activity, row);
        for (int j = 0; j < flex.getChildCount(); j++) {
            // n counts down across blank children only, so the n-th blank is found whatever text
            // terms lie between the blanks.
            if (flex.getChildAt(j) instanceof TripleSeqItem && n-- == 0) {
                return (TripleSeqItem) flex.getChildAt(j);
            }
        }
        throw new AssertionError("no blank " + n);
    }

    /**
     * Searches the view tree depth first and stops at the first ProgressBar found.
     */
    private static boolean hasProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasProgressBar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void write(String name, String text) throws Exception {
        // Replaces any existing file of that name in the app's files dir, writing UTF-8.
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
