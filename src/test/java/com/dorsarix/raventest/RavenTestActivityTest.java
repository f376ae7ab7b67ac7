/*
 * Drives RavenTestActivity through Robolectric as a user would: the start dialog, choosing
 * options, moving between puzzles, checking an answer, saving on stop, restarting and leaving.
 * startNewSet builds the activity, idles the main looper so the start dialog shows, and presses
 * OK; each test begins there. Views are read through the matrix and options GridLayouts, whose
 * children are ShapeViews holding the puzzle's own path objects. The right option is found by the
 * selected flag on its path, not on its view. Messages and the exit confirmation are platform
 * AlertDialogs, while the start, start-again and rule dialogs are androidx ones.
 */
package com.dorsarix.raventest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsarix.raventest.creator.RavenAlgBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The test screen as the main menu starts it: a plain Intent to RavenTestActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RavenTestActivityTest {

    /**
     * A new set has eleven puzzles of eleven different classes. The first is shown with eight
     * visible cells, a "?" answer cell and six options.
     */
    @Test
    public void okOnTheStartDialogBuildsElevenPuzzlesAndShowsTheFirst() {
        RavenTestActivity activity = startNewSet().get();

        assertEquals(11, activity.tests.size());
        HashSet<String> kinds = new HashSet<>();
        for (Object test : activity.tests) kinds.add(test.getClass().getName());
        assertEquals(11, kinds.size());

        RavenAlgBase first = test(activity, 0);
        GridLayout matrix = activity.findViewById(R.id.gridLayoutMatrix);
        assertEquals(9, matrix.getChildCount());
        // assertSame proves the views hold the puzzle's own path objects, not copies of them.
        for (int i = 0; i < 8; i++) assertSame(first.items.get(i), cell(matrix, i).getPath());
        assertEquals(R.id.imageViewRavenAnswer, cell(matrix, 8).getId());
        assertEquals("?", cell(matrix, 8).textToDraw);
        GridLayout options = activity.findViewById(R.id.gridLayoutSolutions);
        assertEquals(6, options.getChildCount());
        for (int j = 0; j < 6; j++) assertSame(first.solutions.get(j), cell(options, j).getPath());
        // The counter reads position/total, followed by the count of correct answers.
        assertEquals("1/11 (0 correct)", text(activity, R.id.textViewTestCounter));
        assertEquals("Not answered", text(activity, R.id.statusText));
        // Previous is disabled on the first puzzle.
        assertFalse(activity.findViewById(R.id.previousButton).isEnabled());
        assertTrue(activity.findViewById(R.id.nextButton).isEnabled());

        // The first cell really draws its figure in black inside the grey frame.
        ShapeView cell = cell(matrix, 0);
        // The bitmap takes the cell's laid-out size; more than 20 pure black pixels means a figure
        // was drawn, not only the frame.
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        int black = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.BLACK) black++;
        assertTrue(black > 20);
    }

    @Test
    public void anAnswerIsChosenAndButtonsAndSwipesMoveBetweenPuzzles() {
        RavenTestActivity activity = startNewSet().get();
        GridLayout matrix = activity.findViewById(R.id.gridLayoutMatrix);
        ShapeView right = rightOption(activity);
        ShapeView wrong = firstOtherOption(activity, right);

        // Clicking the wrong option and then the right one shows that the later choice replaces
        // the earlier one.
        wrong.performClick();
        right.performClick();
        assertSame(right.getPath(), test(activity, 0).getSolutionPath());
        assertSame(right.getPath(), cell(matrix, 8).getPath());
        // Once an option is chosen, the answer cell shows its path and drops the "?".
        assertEquals("", cell(matrix, 8).textToDraw);
        assertTrue(right.isSelected());
        assertFalse(wrong.isSelected());
        // A right answer counts only once it is locked.
        assertEquals("1/11 (0 correct)", text(activity, R.id.textViewTestCounter));

        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("2/11 (0 correct)", text(activity, R.id.textViewTestCounter));
        assertSame(test(activity, 1).items.get(0), cell(matrix, 0).getPath());
        assertEquals("?", cell(matrix, 8).textToDraw);
        // The option views are reused for the next puzzle, so their selection follows the puzzle
        // being shown.
        assertFalse(right.isSelected());
        assertTrue(activity.findViewById(R.id.previousButton).isEnabled());

        // A rightward swipe on the first area goes back one puzzle and brings back its chosen
        // answer; a leftward swipe on the second area goes forward.
        swipe(activity.findViewById(R.id.relativeLayoutFull1), 20, 250);
        assertEquals("1/11 (0 correct)", text(activity, R.id.textViewTestCounter));
        assertSame(right.getPath(), cell(matrix, 8).getPath());
        assertTrue(right.isSelected());
        swipe(activity.findViewById(R.id.relativeLayoutFull2), 250, 20);
        assertEquals("2/11 (0 correct)", text(activity, R.id.textViewTestCounter));
        activity.findViewById(R.id.previousButton).performClick();
        assertEquals("1/11 (0 correct)", text(activity, R.id.textViewTestCounter));
    }

    /**
     * Check is the help button: before an answer it only reports, and after one it locks the
     * answer and opens the rule dialog.
     */
    @Test
    public void checkLocksTheAnswerAndShowsTheResultTheMatrixAndTheRule() {
        RavenTestActivity activity = startNewSet().get();
        RavenAlgBase first = test(activity, 0);

        activity.findViewById(R.id.helpButton).performClick();
        // With no answer chosen, Check shows a platform message and leaves the puzzle unlocked.
        assertEquals("Not answered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(first.isLocked());

        ShapeView right = rightOption(activity);
        right.performClick();
        activity.findViewById(R.id.helpButton).performClick();
        // The rule dialog is an androidx AlertDialog, so it is fetched through ShadowDialog rather
        // than ShadowAlertDialog.
        AlertDialog rule = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        assertTrue(first.isLocked());
        assertEquals("Correct", ((TextView) rule.findViewById(R.id.textViewResult)).getText().toString());
        assertEquals("Correct", text(activity, R.id.statusText));
        GridLayout full = rule.findViewById(R.id.gridLayoutMatrix);
        // The dialog's matrix shows all nine cells filled, including the missing one.
        for (int i = 0; i < 9; i++) assertFalse(cell(full, i).getPath().isEmpty());
        WebView web = rule.findViewById(R.id.webView1);
        // The web view is given the puzzle's HTML instruction as its data.
        assertEquals(first.instruction, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(first.instruction.contains("<p>"));

        rule.findViewById(R.id.buttonOk).performClick();
        assertFalse(rule.isShowing());
        // After OK closes the dialog, the counter includes the locked right answer.
        assertEquals("1/11 (1 correct)", text(activity, R.id.textViewTestCounter));

        // The locked answer can no longer be changed.
        firstOtherOption(activity, right).performClick();
        assertEquals("This answer is locked and can no longer be changed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused click leaves the chosen path unchanged.
        assertSame(right.getPath(), first.getSolutionPath());
    }

    /**
     * Puzzle 1 is answered right and checked, and puzzle 2 is answered wrong but not checked; then
     * the activity is stopped and destroyed.
     */
    @Test
    public void progressIsSavedOnStopAndRestoredOnTheNextStart() {
        ActivityController<RavenTestActivity> controller = startNewSet();
        RavenTestActivity activity = controller.get();
        rightOption(activity).performClick();
        activity.findViewById(R.id.helpButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buttonOk).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        ShapeView wrong = firstOtherOption(activity, rightOption(activity));
        wrong.performClick();
        List saved = activity.tests;
        // Pausing and stopping writes raventestfile.json to the files directory.
        controller.pause().stop();
        assertTrue(new File(activity.getFilesDir(), "raventestfile.json").exists());
        controller.destroy();

        // A fresh activity finds the saved file; idling the looper lets it finish restoring before
        // the checks.
        RavenTestActivity restored = Robolectric.buildActivity(RavenTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored screen is back on puzzle 2, with the one checked answer counted.
        assertEquals("2/11 (1 correct)", text(restored, R.id.textViewTestCounter));
        for (int t = 0; t < 11; t++) {
            RavenAlgBase before = (RavenAlgBase) saved.get(t), after = test(restored, t);
            assertEquals(before.getClass(), after.getClass());
            // The restored puzzles are new objects, so shapes are compared by outline and state is
            // compared by value.
            for (int i = 0; i < 9; i++) assertTrue(RavenAlgTest.sameShape(before.items.get(i), after.items.get(i)));
            for (int j = 0; j < 6; j++) {
                assertTrue(RavenAlgTest.sameShape(before.solutions.get(j), after.solutions.get(j)));
                assertEquals(((CustPath) before.solutions.get(j)).isSelected(), ((CustPath) after.solutions.get(j)).isSelected());
            }
            assertEquals(before.isLocked(), after.isLocked());
            assertEquals(before.isSolved(), after.isSolved());
        }
        assertFalse(test(restored, 1).isLocked());
        // The unchecked wrong answer survives unlocked; it is matched by option index because the
        // paths are new objects.
        assertEquals(wrong.getPath().index, test(restored, 1).getSolutionPath().index);
        GridLayout matrix = restored.findViewById(R.id.gridLayoutMatrix);
        // The restored answer is shown in the matrix's answer cell.
        assertSame(test(restored, 1).getSolutionPath(), cell(matrix, 8).getPath());
    }

    @Test
    public void startAgainFromTheMenuBeginsANewSet() {
        RavenTestActivity activity = startNewSet().get();
        rightOption(activity).performClick();
        List old = activity.tests;

        // Start again from the menu opens a confirmation; idling shows it, and OK on it builds a
        // new set.
        shadowOf(activity).clickMenuItem(R.id.action_start_again);
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_POSITIVE);

        // A new list replaces the old one, and the chosen answer, answer cell, counter and option
        // selection all start fresh.
        assertNotSame(old, activity.tests);
        assertEquals(11, activity.tests.size());
        assertEquals(null, test(activity, 0).getSolutionPath());
        assertEquals("?", cell(activity.findViewById(R.id.gridLayoutMatrix), 8).textToDraw);
        assertEquals("1/11 (0 correct)", text(activity, R.id.textViewTestCounter));
        for (int j = 0; j < 6; j++) assertFalse(cell(activity.findViewById(R.id.gridLayoutSolutions), j).isSelected());
    }

    @Test
    public void backAsksAndLeaves() {
        RavenTestActivity activity = startNewSet().get();
        // Back is sent as a key down and key up pair, as a hardware press would be.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All done? Do you want to exit the test?", shadowOf(confirm).getMessage());
        // The activity stays open until the exit is confirmed.
        assertFalse(activity.isFinishing());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the confirmation's action run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOnTheStartDialogLeavesOnlyWhenNoSetIsLoaded() {
        RavenTestActivity activity = startNewSet().get();
        List tests = activity.tests;
        shadowOf(activity).clickMenuItem(R.id.action_start_again);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling start again keeps the same list and leaves the activity open.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertSame(tests, activity.tests);
        assertFalse(activity.isFinishing());

        // A second activity shows its start dialog again, and cancelling there, with no set
        // loaded, finishes it.
        RavenTestActivity first = Robolectric.buildActivity(RavenTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
    }

    /** Starts the screen with no saved run and presses OK on its start dialog. */
    static ActivityController<RavenTestActivity> startNewSet() {
        // setup runs the activity through create, start and resume; idling the main looper then
        // lets its start dialog appear before OK is pressed.
        ActivityController<RavenTestActivity> controller = Robolectric.buildActivity(RavenTestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(start.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        return controller;
    }

    /**
     * Presses a button on the latest androidx dialog, then idles the looper so the work that click
     * triggers completes.
     */
    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RavenAlgBase test(RavenTestActivity activity, int index) {
        return (RavenAlgBase) activity.tests.get(index);
    }

    /**
     * Cell 8 of the matrix grid is the answer view; cells 0 to 7 and the six option cells show
     * puzzle paths.
     */
    static ShapeView cell(View grid, int index) {
        return (ShapeView) ((GridLayout) grid).getChildAt(index);
    }

    static String text(RavenTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ShapeView firstOption(RavenTestActivity activity) {
        return cell(activity.findViewById(R.id.gridLayoutSolutions), 0);
    }

    /** The option that holds the copy of the missing cell. */
    static ShapeView rightOption(RavenTestActivity activity) {
        // Scans the options for the one whose path, not whose view, is flagged selected, which
        // marks the right answer; if none is found, the test fails.
        GridLayout options = activity.findViewById(R.id.gridLayoutSolutions);
        for (int j = 0; j < options.getChildCount(); j++)
            if (cell(options, j).getPath().isSelected()) return cell(options, j);
        throw new AssertionError("no right option");
    }

    static ShapeView firstOtherOption(RavenTestActivity activity, ShapeView option) {
        // Returns option 0, or option 1 when the given option is option 0, so the result is never
        // the given option.
        return cell(activity.findViewById(R.id.gridLayoutSolutions), option == firstOption(activity) ? 1 : 0);
    }

    /**
     * Sends a down, a midpoint move and an up over 40 ms, with y drifting only from 30 to 34 so
     * the gesture reads as horizontal; fromX below toX swipes right.
     */
    static void swipe(View area, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 30, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 32, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 34, 0));
        // Idling lets any puzzle change triggered by the swipe complete before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
