/*
 * Runs ExpressionSearchTask against a local SolverServer. Each test builds the task with a Rhino
 * context and scope, a ResultAdapter and a recording callback, then waits for the background work.
 * It then drains the main looper so the task's main-thread step fills the adapter, calls the
 * callback or shows a toast. setUp enters a Rhino context on the test thread and tearDown exits
 * it, and every compiled custom expression uses that context. The entries in calls show which
 * callback path ran and with what message.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorsarix.CustomExpr.ExpressionItem;
import com.dorsarix.CustomExpr.ExpressionItem.ExpressionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.adapter.ResultAdapter;
import app.ads.FormulaInfo;
import app.sequence.RecurrenceFormula;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SearchResult;
import app.sequence.math.SolutionList;
import app.sequence.math.Terms;
import standin.SolverServer;

/** The Remote search as MainActivity runs it: ExpressionSearchTask against the stand-in solver server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSearchTest {
    SolverServer server;
    Activity activity;
    /**
     * Entered in setUp on the test thread and exited in tearDown; leaving it entered would keep it
     * attached to the thread after the test.
     */
    org.mozilla.javascript.Context cx;
    ScriptableObject scope;
    ResultAdapter adapter;
    /**
     * One entry per callback invocation, in call order; an empty list means neither showError nor
     * onFinished ran.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Prefixes each message with the callback kind, so an assert tells the error path from the
     * success path.
     */
    final SearchCallback callback = new SearchCallback() {
        public void showError(String message) {
            calls.add("error: " + message);
        }

        public void onFinished(String message, SearchResult result) {
            calls.add("finished: " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SolverServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ResultAdapter(activity, R.layout.result_list_item, new ArrayList<FormulaInfo>());
        cx = org.mozilla.javascript.Context.enter();
        // Level -1 makes Rhino interpret scripts instead of generating Java classes.
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
    }

    @After
    public void tearDown() {
        org.mozilla.javascript.Context.exit();
        server.stop();
    }

    /** As MainActivity.loadCustomExpressions compiles an item. */
    ExpressionItem compiled(ExpressionType type, String expression, String even, String odd) {
        // SIMPLE_EXPR fills the single placeholder of the difference template. Any other type
        // fills the even and odd placeholders of the even/odd template.
        String code = type == ExpressionType.SIMPLE_EXPR
                ? activity.getString(R.string.difference_expression).replace("#EXPRESSION#", expression)
                : activity.getString(R.string.evenodd_expression).replace("#EVEN_EXPRESSION#", even).replace("#ODD_EXPRESSION#", odd);
        // The item carries its source texts together with the function compiled in this test's
        // scope.
        return new ExpressionItem(type, expression, even, odd, "mine", cx.compileFunction(scope, code, "script", 1, null));
    }

    /** Encodes the input as MainActivity does, runs the task and waits for its result on the main thread. */
    void search(String input, ArrayList customExpressions) throws Exception {
        // '#' becomes a space and '.' becomes "ZDOTZ" before URL encoding, and the '+' produced
        // for spaces is replaced by %20. For example "0.5, 1" becomes "0ZDOTZ5%2C%201".
        String op = URLEncoder.encode(input.replace("#", " ").replace(".", "ZDOTZ"), "UTF-8").replace("+", "%20");
        ExpressionSearchTask task = new ExpressionSearchTask(activity, adapter, 1, server.url() + "?alg=2&op=" + op + "&maxop=3",
                callback, cx, scope, customExpressions);
        // execute starts the background work and get() blocks until it has finished. The
        // main-thread completion step is still queued, so idle() runs it before the asserts.
        task.execute(Terms.of(input));
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteSearchFillsTheListFromTheServer() throws Exception {
        // An arithmetic series with step 0.5, so the first row's next number is 2.5; lastOp shows
        // the server decoded the op back to the input.
        search("0.5, 1, 1.5, ?", new ArrayList());
        assertEquals("0.5, 1, 1.5, ?", server.lastOp);
        assertTrue(adapter.getCount() > 0);
        FormulaInfo row = adapter.getItem(0);
        assertEquals("2.5", row.nextNumber);
        assertTrue(row.method, !row.method.isEmpty() && !row.expression.isEmpty());
        assertEquals(List.of("finished: 0.5, 1, 1.5, ?"), calls);
    }

    @Test
    public void customExpressionMatchesComeFirstWhenEnabled() throws Exception {
        ArrayList custom = new ArrayList();
        // a[n-1]+0.5 fits the same series. With the custom flag on, its row comes first and the
        // server's rows follow, hence the count above one.
        custom.add(compiled(ExpressionType.SIMPLE_EXPR, "a[n-1]+0.5", "", ""));
        ExpressionUtils.setCustomExprEnabled(true, activity);
        search("0.5, 1, 1.5, ?", custom);
        assertEquals("Custom Expression", adapter.getItem(0).method);
        assertEquals("a[n-1]+0.5", adapter.getItem(0).expression);
        assertEquals("2.5", adapter.getItem(0).nextNumber);
        assertTrue(adapter.getCount() > 1);
    }

    @Test
    public void errorReplyGoesToTheErrorCallback() throws Exception {
        // The server answers a lone term with an error, which goes to showError and leaves the
        // adapter empty.
        search("7", new ArrayList());
        assertEquals(List.of("error: No expression fits 7."), calls);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void noServerShowsNotFound() throws Exception {
        // With the server stopped the request fails, the task shows a "Not found !" toast, and
        // neither callback runs.
        server.stop();
        search("2, 4, 6, ?", new ArrayList());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not found !"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aCancelledSearchClosesItsProgressDialog() throws Exception {
        ExpressionSearchTask task = new ExpressionSearchTask(activity, adapter, 1, server.url() + "?alg=2&op=2&maxop=3",
                callback, cx, scope, new ArrayList());
        task.execute(Terms.of("2, 4, 6, ?"));
        // The progress dialog is already showing right after execute, before any background work
        // is waited on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // cancel(false) does not interrupt the background work.
        task.cancel(false);
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one job at a time in submission order, so once this empty job has
        // run the task's background work is over. idle() then runs the cancelled path, which must
        // close the dialog and call no callback.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void customExpressionsKeepOnlyThoseThatFit() {
        ArrayList items = new ArrayList();
        // An empty ExpressionItem sits among the compiled ones; the search must still return only
        // the single fitting expression.
        items.add(new ExpressionItem());
        items.add(compiled(ExpressionType.SIMPLE_EXPR, "a[n-1]*2", "", ""));
        items.add(compiled(ExpressionType.SIMPLE_EXPR, "a[n-1]+3", "", ""));
        items.add(compiled(ExpressionType.EVEN_ODD_EXPR, "", "a[n-1]*2", "a[n-1]+1"));
        items.add(compiled(ExpressionType.EVEN_ODD_EXPR, "", "a[n-1]+1", "a[n-1]*2"));
        SolutionList found = SolutionList.fetchCustomExpressions(activity, Terms.of("1, 2, 3, 6, 7, ?"),
                ExpressionUtils.CUSTOM_EXPR_FILE, cx, scope, items);
        assertEquals(1, found.size());
        assertEquals(15, found.get(0).lastValue, 0);

        // For 3, 6, 12 only a[n-1]*2 fits, and its next value is 12*2 = 24.
        found = SolutionList.findSolutions(activity, Terms.of("3, 6, 12"), ExpressionUtils.CUSTOM_EXPR_FILE, cx, scope, items);
        assertEquals(1, found.size());
        RecurrenceFormula simple = found.get(0);
        assertEquals("a[n-1]*2", simple.getFormulaText());
        assertEquals("Custom Expression", simple.methodName);
        assertEquals(24, simple.lastValue, 0);
    }
}
