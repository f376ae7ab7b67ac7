/*
 * Exercises MainActivity as a user would, through its input, buttons, result rows and menus. Each
 * search is split into type, which sets the input and taps Search, and awaitEnd, which waits for
 * the background task and then idles the main looper until LocalSearchTask reports it has stopped
 * and the status line is hidden. holdSearches blocks the serial AsyncTask executor, so a test can
 * act on a search task before it runs. Static AppSettings fields that a test changes are put back
 * in tearDown.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarix.CustomExpr.CustomExprActivity;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity;
import com.dorsarix.numberseriestest.NumberSeriesTestAiActivity;
import com.dorsarix.raventest.RavenTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.ads.FormulaInfo;
import app.sequence.FormulaSearch;
import app.sequence.RecurrenceFormula;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.Terms;

/**
 * The main screen's jobs, from MainActivity started as the launcher: typing in its input and
 * tapping its buttons, rows and menus. The AI server address is a closed loopback port, so every AI
 * call fails and only local rows appear (MainActivityAiTest covers the AI rows).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before each test, and some tests replace it with a new screen to see settings that
     * are read at startup.
     */
    MainActivity activity;

    /** A loopback address where nothing listens. */
    static String closedPort() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Before
    public void setUp() throws Exception {
        AppSettings.aiServerUrl = closedPort();
        // Both AI addresses refuse connections, so no AI row can appear.
        AppSettings.aiTestServerUrl = closedPort();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These static settings outlive the test, so the values some tests lower or switch are
        // restored here.
        AppSettings.launchesBeforeRate = 6;
        AppSettings.adMode = AppSettings.AdMode.BANNERANDNATIVE;
    }

    void search(String text) throws Exception {
        search(activity, text);
    }

    /** Types the text, taps Search and waits until the search and the AI call have ended. */
    static void search(MainActivity activity, String text) throws Exception {
        type(activity, text);
        awaitEnd(activity);
    }

    static void type(MainActivity activity, String text) {
        activity.operandsInput.setText(text);
        activity.searchButton.performClick();
    }

    static void awaitEnd(MainActivity activity) throws Exception {
        if (activity.searchTask != null) {
            // AsyncTask.get blocks until the background work has returned, but the results it
            // posts still wait on the main looper.
            activity.searchTask.get();
        }
        // Up to 200 rounds 25 ms apart, about five seconds, because the status line can stay up
        // after the search task ends while the failing AI call finishes.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!LocalSearchTask.isRunning && activity.statusText.getVisibility() == View.GONE) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the search or its status did not end");
    }

    /** Holds the search tasks queued after this call until the returned latch is counted down. */
    static CountDownLatch holdSearches() {
        CountDownLatch held = new CountDownLatch(1);
        // The serial executor runs one task at a time, so every task queued after this one waits
        // until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        return held;
    }

    /** The list row shown at the given item index (the header is list position 0). */
    View row(int item) {
        ListAdapter list = activity.resultList.getAdapter();
        // getView with a null convertView inflates a fresh row for adapter position item + 1,
        // whether or not that row is on screen.
        return list.getView(item + 1, null, activity.resultList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void numberSequencesAreSolvedIntoRowsWhileTheInputsWait() throws Exception {
        type(activity, "2, 4, 6, 8, ?");
        // While a search runs, the input, Search and the checkbox are disabled and Cancel is
        // shown, and awaitEnd must see all of them restored.
        assertFalse(activity.searchButton.isEnabled());
        assertFalse(activity.operandsInput.isEnabled());
        assertFalse(activity.optionCheckBox.isEnabled());
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
        awaitEnd(activity);
        assertTrue(activity.searchButton.isEnabled());
        assertTrue(activity.operandsInput.isEnabled());
        assertTrue(activity.optionCheckBox.isEnabled());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());
        View first = row(0);
        assertEquals("Common Difference", text(first, R.id.method_text));
        assertEquals("2*n", text(first, R.id.expression_text));
        // 2, 4, 6, 8 fills the gap with 10, and the term after it is 12.
        assertEquals("Next = 12.0", text(first, R.id.next_number_text));
        assertEquals("2, 4, 6, 8, 10", activity.items.get(0).operandsText);
        assertFalse(activity.items.get(0).commonDiffTree.isEmpty());
        for (FormulaInfo item : activity.items) {
            assertFalse(item.operandsText, item.operandsText.contains("-11111"));
        }

        // Separated by spaces, a comma is a decimal comma.
        search("1,5 2,5 3,5 ?");
        // With spaces as separators the input reads 1.5, 2.5, 3.5, so n+1/2 gives 4.5 for the gap
        // and 5.5 after it.
        assertEquals("n+1/2", activity.items.get(0).expression);
        assertEquals("5.5", activity.items.get(0).nextNumber);
        assertEquals("1.5, 2.5, 3.5, 4.5", activity.items.get(0).operandsText);

        // Terms given as expressions are solved as a table of their parts.
        search("2^1, 2^2, 2^3, ?");
        assertEquals(6, activity.items.get(0).algorithmId);
        // The next term stays in the input's power form rather than being shown as 32.
        assertEquals("2^5", activity.items.get(0).nextNumber);

        // A fit whose operand is a sum passes the script check: its script brackets the operand.
        search("1, 5, 17, 77, 197, ?");
        boolean cubic = false;
        for (FormulaInfo item : activity.items) {
            // The |= keeps the flag once any row matches; this fit fills the gap with 457 and
            // gives 877 after it.
            cubic |= item.operandsText.equals("1, 5, 17, 77, 197, 457") && item.nextNumber.equals("877.0");
        }
        assertTrue(cubic);
    }

    @Test
    public void rejectedInputShowsItsMessageAndStartsNoSearch() throws Exception {
        // Each case is an input and the message its dialog must show: two and eleven terms fall
        // outside 3 to 10, and letters mixed with a number cannot be parsed.
        String[][] cases = {
                {"1 2", "Please, enter from 3 to 10 elements !"},
                {"1 2 3 4 5 6 7 8 9 10 11", "Please, enter from 3 to 10 elements !"},
                {"x, y, 2", "Cannot parse expression !"}};
        for (String[] c : cases) {
            type(activity, c[0]);
            assertEquals(c[1], latestDialogMessage());
            assertTrue(activity.searchButton.isEnabled());
            // No rows means no search ran for the rejected input.
            assertEquals(0, activity.items.size());
        }
    }

    @Test
    public void lettersAreSolvedAndShownAsLetters() throws Exception {
        search("A C E G ?");
        assertEquals("K", activity.items.get(0).nextNumber);
        assertEquals("A, C, E, G, I", activity.items.get(0).operandsText);
        assertEquals("Next = K", text(row(0), R.id.next_number_text));
    }

    @Test
    public void cancelEndsTheSearchAndDeleteClearsTheInput() throws Exception {
        // Cancel is tapped at once, so the flag is seen set before awaitEnd.
        type(activity, "3, 1, 4, 1, 5, 9, 2, 6, ?");
        activity.cancelButton.performClick();
        assertTrue(FormulaSearch.cancelled);
        awaitEnd(activity);
        // onFinished clears the flag, so the next search is not cancelled at once.
        assertFalse(FormulaSearch.cancelled);
        assertTrue(activity.searchButton.isEnabled());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());

        activity.findViewById(R.id.delete_button).performClick();
        assertEquals("", activity.operandsInput.getText().toString());
        // Delete also gives the input focus, ready for new terms.
        assertTrue(activity.operandsInput.hasFocus());
    }

    @Test
    public void aCancelledSearchTaskFreesTheInputsForTheNextSearch() throws Exception {
        // The task waits behind the held one, so it is cancelled before it runs.
        CountDownLatch held = holdSearches();
        type(activity, "2, 4, 6, 8, ?");
        // A task cancelled before it starts never runs its background work, so the screen's cancel
        // handling alone must clear LocalSearchTask.isRunning and re-enable Search.
        activity.searchTask.cancel(false);
        held.countDown();
        // Idling lets the main-thread cancel callback run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocalSearchTask.isRunning);
        assertTrue(activity.searchButton.isEnabled());
    }

    @Test
    public void aFormulaReachingBeforeTheFirstTermIsRejected() {
        RecurrenceFormula deep = new RecurrenceFormula();
        deep.formulaText = "a[n-3] + 1";
        // Rhino binds a Context to the current thread, so it is entered here and always exited in
        // finally.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            SolutionList kept = new LocalSearchTask(activity, activity.adapter, false, activity, null, null)
                    .filterByScript(new SolutionList(List.of(deep)), Terms.of("1, 2, ?"), cx, cx.initStandardObjects());
            assertEquals(0, kept.size());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void partialSumsCheckboxIsShownPassedToTheSearchAndRemembered() throws Exception {
        assertEquals(View.GONE, activity.optionCheckBox.getVisibility());
        // The checkbox's visibility is read when the screen starts, so a new screen is built after
        // the option is enabled.
        ExpressionUtils.setPartialSumsEnabled(true, activity);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.optionCheckBox.getVisibility());
        search("1, 3, 6, 10, ?");
        // Unchecked, 1, 3, 6, 10 fit n(n+1)/2 directly.
        assertEquals("1/2*n*n+1/2*n", activity.items.get(0).expression);

        activity.optionCheckBox.performClick();
        search("1, 3, 6, 10, ?");
        // The partial sums of n come first.
        assertEquals("n", activity.items.get(0).expression);
        assertEquals("21.0", activity.items.get(0).nextNumber);

        // The checked state is saved and seen by a newly built screen.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().optionCheckBox.isChecked());
    }

    @Test
    public void longPressCopiesOrSharesTheResult() throws Exception {
        search("2, 4, 6, 8, ?");
        // Copy and share both use this text: the input, method, formula, next term and filled
        // terms, separated by CR LF.
        String expected = "Sequence : 2, 4, 6, 8, ?\r\nMethod : Common Difference\r\nFormula : 2*n\r\nNext Number = 12.0\r\n2, 4, 6, 8, 10";

        // Child 0 is the header, so child 1 is the first result row.
        assertTrue(activity.resultList.getChildAt(1).performLongClick());
        // Item 0 of the long-press dialog copies to the clipboard, and item 1 shares.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(activity.resultList.getChildAt(1).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingAResultOpensItsDetailScreen() throws Exception {
        search("2, 4, 6, 8, ?");
        activity.resultList.performItemClick(activity.resultList.getChildAt(1), 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressionDescriptionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2*n", detail.getStringExtra("EXPRESSION"));
        assertEquals("Common Difference", detail.getStringExtra("METHOD"));
        assertEquals("12.0", detail.getStringExtra("NEXTNUMBER"));
        assertEquals(1, detail.getIntExtra("ALGORITHM", -1));
        assertEquals("2, 4, 6, 8, 10", detail.getStringExtra("OPERANDS"));
        assertTrue(detail.getBooleanExtra("SHOWCALCDIALOG", false));
        // Each default is the opposite of the expected value, so each assert also proves the extra
        // was set.
        assertFalse(detail.getBooleanExtra("ISLETTERS", true));

        ExpressionDescriptionActivity screen = Robolectric.buildActivity(ExpressionDescriptionActivity.class, detail).setup().get();
        assertEquals("2*n", ((TextView) screen.findViewById(R.id.textViewExpression)).getText().toString());

        search("A C E G ?");
        activity.resultList.performItemClick(activity.resultList.getChildAt(1), 1, 0);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("K", detail.getStringExtra("NEXTNUMBER"));
        // A letter answer keeps its letter and marks the detail screen as showing letters.
        assertTrue(detail.getBooleanExtra("ISLETTERS", false));
    }

    @Test
    public void theMenuOpensEachScreenAndBackAsksToExit() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Object[][] screens = {
                {R.id.menu_help, HelpActivity.class},
                {R.id.menu_item_test, NumberSeriesTestActivity.class},
                {R.id.menu_item_test_ai, NumberSeriesTestAiActivity.class},
                {R.id.menu_item_raven_test, RavenTestActivity.class},
                {R.id.menu_item_expressions, CustomExprActivity.class}};
        for (Object[] screen : screens) {
            assertTrue(shadow.clickMenuItem((Integer) screen[0]));
            // Each menu item must start the expected screen, and that screen must build from the
            // intent it was sent.
            assertComesUp((Class<? extends Activity>) screen[1], shadow.getNextStartedActivity());
        }
        assertTrue(shadow.clickMenuItem(R.id.menu_options));
        ShadowActivity.IntentForResult options = shadow.getNextStartedActivityForResult();
        // Only Options is started for a result, under the main screen's request code, which lets
        // the saved result come back to it.
        assertEquals(activity.optionsRequestCode, options.requestCode);
        assertComesUp(OptionsActivity.class, options.intent);

        assertTrue(shadow.clickMenuItem(R.id.menu_mail));
        // Feedback mail is sent as a chooser wrapping a SENDTO mail intent.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getData().toString());

        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        // Only confirming the exit dialog finishes the screen, and idling runs anything the button
        // posted.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Builds the screen from the intent MainActivity sent and checks that it shows its content. */
    static void assertComesUp(Class<? extends Activity> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, started).setup().get();
        // A screen that finishes during setup or shows no content view fails, and its class name
        // appears in the failure message.
        assertFalse(screen.getName(), shown.isFinishing());
        assertTrue(screen.getName(), ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void solvesAreCountedForTheRatingRowAndNotFoundShowsItsToast() throws Exception {
        // Lowering the threshold to 2 makes the second good solve bring up the rating row.
        AppSettings.launchesBeforeRate = 2;
        search("2, 4, 6, 8, ?");
        assertFalse(activity.items.get(0).separator);

        search("3, 1, 4, 1, 5, 9, 2, 6, ?");
        // A failed search shows the not-found toast and leaves the list empty.
        assertEquals(activity.getString(R.string.sequence_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.items.size());

        // The second good solve reaches the threshold: the rating row comes first.
        search("2, 4, 6, 8, ?");
        assertTrue(activity.items.get(0).separator);
        assertEquals("Common Difference", activity.items.get(1).method);
        // On screen the rating row is child 1, right after the header.
        View rateRow = activity.resultList.getChildAt(1);
        assertEquals(activity.getString(R.string.rate_row), text(rateRow, R.id.rate_text));
        // Tapping it asks for the rating instead of opening a detail screen.
        rateRow.performClick();
        assertEquals(activity.getString(R.string.rate_message), latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adSlotsAndConsentRunWithNoAdRow() throws Exception {
        // The consent check found no form to show.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // In the default banner-and-native mode the banner slot is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        AppSettings.adMode = AppSettings.AdMode.NATIVEONLY;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // Without the banner, the Cancel button has no ABOVE anchor (0 means no rule) and sits on
        // the parent's bottom instead.
        int[] rules = ((RelativeLayout.LayoutParams) activity.cancelButton.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ABOVE]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        search("2, 4, 6, 8, ?");
        assertTrue(activity.items.size() > 0);
        for (FormulaInfo item : activity.items) {
            // No native ad reaches any row in this run.
            assertNull(item.nativeAd);
        }
    }
}
