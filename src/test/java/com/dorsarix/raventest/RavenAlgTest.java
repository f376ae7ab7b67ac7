/*
 * Checks the puzzle rules the test screen relies on, and the save and restore of a whole set.
 * Every puzzle from RavenTestManager.createAllTests is initialised and checked for nine matrix
 * items and six options. Exactly one option must be marked right, and it must equal the missing
 * cell. A saved set must reload intact, while a file changed in its version, a class name or its
 * length must load as an empty set. Shapes are compared through Path.approximate, which relies on
 * the native graphics mode Robolectric is set to.
 */
package com.dorsarix.raventest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Path;

import com.dorsarix.raventest.creator.RavenAlgBase;
import com.dorsarix.raventest.creator.algsharedlines.RavenAlgSharedLines;
import com.dorsarix.raventest.creator.algstatic.RavenAlgStatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The rules the test screen rests on: the puzzles' answers and the saved state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RavenAlgTest {

    /**
     * The Robolectric application supplies the string resources and the private files directory
     * that holds the save file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachPuzzlesRightOptionIsTheMissingCellAndTheOnlyOneThatFitsItsRow() {
        for (Object object : new RavenTestManager().createAllTests(context)) {
            RavenAlgBase test = (RavenAlgBase) object;
            test.initialize(context);
            String name = test.getClass().getSimpleName();
            assertEquals(name, 9, test.items.size());
            assertEquals(name, 6, test.solutions.size());
            assertFalse(name, test.instruction.isEmpty());

            // Rows are shuffled only within themselves, so the missing cell is one of the last row's.
            List canonical = test.buildItems();
            boolean inLastRow = false;
            for (int i = 6; i < 9; i++) inLastRow |= sameShape(canonical.get(i), test.items.get(8));
            assertTrue(name, inLastRow);

            // Exactly one option carries the selected flag, and it must match cell 8. Every other
            // option must differ from all three last-row cells, so no wrong option also fits the
            // row.
            int right = 0;
            for (Object option : test.solutions) {
                CustPath path = (CustPath) option;
                if (path.isSelected()) {
                    right++;
                    assertTrue(name, sameShape(path, test.items.get(8)));
                } else {
                    for (int i = 6; i < 9; i++) assertFalse(name, sameShape(path, test.items.get(i)));
                }
            }
            assertEquals(name, 1, right);
        }
        // The two rules named by number in the code resolve to their strings.
        assertTrue(context.getString(new RavenAlgSharedLines().instructionResId).contains("share"));
        assertTrue(context.getString(new RavenAlgStatic().instructionResId).contains("same three figures"));
    }

    @Test
    public void aSavedSetIsRestoredWholeOrNotAtAll() throws Exception {
        RavenTestManager manager = new RavenTestManager();
        List tests = manager.loadShuffledTests(context);
        // Saves the shuffled set with 4 as the current index, which loadState must return
        // unchanged.
        manager.saveState(context, tests, 4);
        RavenTestAll restored = manager.loadState(context);
        assertEquals(11, restored._ravenTests.size());
        assertEquals(4, restored._currentTestIndex);

        String json = new String(java.nio.file.Files.readAllBytes(
                context.getFileStreamPath("raventestfile.json").toPath()));
        // Three damaged files: a different version number, a class name that does not exist, and a
        // file cut in half; each must load as an empty set, never a partial one.
        String[] broken = {
            json.replace("\"_testVersion\":1", "\"_testVersion\":2"),
            json.replace("creator.algdots.RavenAlgDots1", "creator.algdots.RavenAlgDots9"),
            json.substring(0, json.length() / 2),
        };
        for (String text : broken) {
            try (FileOutputStream out = context.openFileOutput("raventestfile.json", Context.MODE_PRIVATE)) {
                out.write(text.getBytes());
            }
            assertTrue(text, manager.loadState(context)._ravenTests.isEmpty());
        }
    }

    /** Two paths have the same outline, point for point. */
    static boolean sameShape(Object a, Object b) {
        // approximate returns each point's path fraction with its x and y at 0.001 error; the
        // arrays are compared exactly, so the outlines must match point for point in the same
        // order.
        return Arrays.equals(((Path) a).approximate(0.001f), ((Path) b).approximate(0.001f));
    }
}
