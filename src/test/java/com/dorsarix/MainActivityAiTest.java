/*
 * Tests how the main search merges answers from the AI server with its own local results. Each
 * test starts a fresh AiServer and points AppSettings.aiServerUrl at it. Some tests then redirect
 * the URL to a gate port that holds the connection until a latch opens, so the AI reply arrives
 * after the local search. Others redirect it to addresses that fail. The cases check that AI rows
 * go on top and the status clears, and that answers are cached in cache.json and reused without a
 * request. They also check that a late reply from an earlier search is ignored, and that failures
 * leave the local results in place and nothing new in the cache.
 */
package com.dorsarix;

import static com.dorsarix.MainActivityTest.awaitEnd;
import static com.dorsarix.MainActivityTest.closedPort;
import static com.dorsarix.MainActivityTest.holdSearches;
import static com.dorsarix.MainActivityTest.search;
import static com.dorsarix.MainActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.ads.FormulaInfo;
import standin.AiServer;

/** The AI solutions of the main search, against the stand-in AI server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAiTest {
    /**
     * Replaced for every test by startServer and stopped again by stopServer.
     */
    AiServer server;

    @Before
    public void startServer() throws Exception {
        server = AiServer.start();
        AppSettings.aiServerUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String cache(MainActivity activity) throws Exception {
        // Reads the whole of cache.json from the app's files directory, using the platform's
        // default charset.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "cache.json").toPath()));
    }

    /**
     * A loopback port that holds the app's AI call until `open` is counted down and then passes it
     * on to the stand-in server, so the reply comes after the local search, as a slow model's does.
     */
    int gate(CountDownLatch open) throws Exception {
        // Port 0 picks a free port. A backlog of 1 is enough because only the app's one call is
        // expected.
        ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The gate closes after accepting its single connection, and the sockets close when
            // the copies end. The connection to the AI server opens at once, but no bytes move
            // until open is counted down.
            try (ServerSocket g = gate; Socket app = g.accept();
                 Socket ai = new Socket(InetAddress.getLoopbackAddress(), URI.create(server.url()).getPort())) {
                open.await();
                // One direction is copied on a new thread and the other on this thread, so the
                // request and the reply can flow at the same time.
                new Thread(() -> pipe(app, ai)).start();
                pipe(ai, app);
            } catch (Exception ignored) {
            }
        }).start();
        return gate.getLocalPort();
    }

    /**
     * Starts the main screen and searches 2, 4, 6, 8, ? with its AI call held at the gate; returns
     * once the local search has ended.
     */
    MainActivity searchWithHeldReply(CountDownLatch open) throws Exception {
        AppSettings.aiServerUrl = "http://127.0.0.1:" + gate(open) + "/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, "2, 4, 6, 8, ?");
        // searchTask.get waits for the background local search. Idling then delivers its rows to
        // the list while the AI call is still held.
        activity.searchTask.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Copies until the source reaches its end or either socket fails. Errors end the copy quietly,
     * because a socket closed by the other copy is the normal way it stops.
     */
    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (Exception ignored) {
        }
    }

    @Test
    public void aiRowsComeFirstAfterTheLocalSearchAndTheStatusStops() throws Exception {
        CountDownLatch open = new CountDownLatch(1);
        MainActivity activity = searchWithHeldReply(open);
        // While the call is held, the status shows ai_status and only local rows are listed, with
        // the common-difference result first.
        assertEquals(activity.getString(R.string.ai_status), activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_shadow).getVisibility());
        assertEquals("Common Difference", activity.items.get(0).method);

        open.countDown();
        awaitEnd(activity);
        // Confirms the request reached the server carrying the typed operands.
        assertEquals("2, 4, 6, 8, ?", server.lastQuery.get("operands"));
        FormulaInfo ai = activity.items.get(0);
        assertEquals("AI", ai.method);
        assertEquals("a[n] = a[n-1] + 2", ai.expression);
        assertEquals("10", ai.nextNumber);
        assertEquals("Common Difference", activity.items.get(1).method);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.status_shadow).getVisibility());
    }

    @Test
    public void theAnswerIsCachedAndARepeatIsServedWithoutARequest() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        search(first.get(), "1, 3, 9, ?");
        first.pause().stop().destroy();
        // The cache is read after the activity has passed through pause; the last test shows that
        // a pause alone is enough for the cache to be on disk.
        String cache = cache(first.get());
        assertTrue(cache, cache.contains("1, 3, 9, ?") && cache.contains("a[n-1] * 3"));

        // Clearing lastQuery makes any new request visible: it stays null only if the answer came
        // from the cache.
        server.lastQuery = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(again, "1, 3, 9, ?");
        assertNull(server.lastQuery);
        assertEquals("AI", again.items.get(0).method);
        assertEquals("27", again.items.get(0).nextNumber);
    }

    @Test
    public void aReplyLeftFromTheLastSearchIsDropped() throws Exception {
        CountDownLatch open = new CountDownLatch(1);
        MainActivity activity = searchWithHeldReply(open);

        AppSettings.aiServerUrl = server.url();
        search(activity, "1, 3, 9, ?");
        // The first search's call is let through now; its reply must not reach this list.
        open.countDown();
        // Polls up to 40 times at 25 ms, about one second in all, until the server has seen the
        // old query. The extra 200 ms gives the server's reply time to come back before the looper
        // runs.
        for (int i = 0; i < 40 && !"2, 4, 6, 8, ?".equals(server.lastQuery.get("operands")); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The list still belongs to 1, 3, 9, ?, whose next number is 27, and the held reply for 2,
        // 4, 6, 8 added no AI row.
        assertEquals("27", activity.items.get(0).nextNumber);
        assertNotEquals("AI", activity.items.get(1).method);
    }

    @Test
    public void anErrorReplyOrNoServerLeavesTheLocalResults() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        search(activity, "1, 3, 9, ?");
        // Again, from the cache: a failed call after it must not show its answer.
        search(activity, "1, 3, 9, ?");
        assertEquals("AI", activity.items.get(0).method);
        // closedPort() and a missing path on the server cover the two cases in the test's name: no
        // server, and an error reply.
        for (String address : new String[]{closedPort(), server.url() + "missing/"}) {
            AppSettings.aiServerUrl = address;
            // The local search waits behind this task, so the failed call is answered first.
            CountDownLatch searchMayRun = holdSearches();
            type(activity, "2, 4, 6, 8, ?");
            // The sleep gives the failed AI call time to finish, and idling delivers its outcome
            // before the local search is released.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            searchMayRun.countDown();
            awaitEnd(activity);
            // The address is used as the assertion message, so a failure shows which case broke.
            assertEquals(address, "Common Difference", activity.items.get(0).method);
            for (FormulaInfo item : activity.items) {
                assertNotEquals(address, "AI", item.method);
            }
        }
        // After the pause, the cache holds the earlier answer but not the operands of the failed
        // searches.
        controller.pause();
        assertTrue(cache(activity).contains("1, 3, 9, ?"));
        assertTrue(!cache(activity).contains("2, 4, 6, 8, ?"));
    }
}
