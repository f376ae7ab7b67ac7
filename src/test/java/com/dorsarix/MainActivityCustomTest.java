/*
 * Drives the main screen's menu into the custom-expression list and the Options screen, then runs
 * a local search to see what those screens changed. The helper open clicks a menu item, checks
 * which activity the main screen asked for and builds that activity from the intent it sent.
 * saveOptions builds on open and hands the Options result back to the main screen by hand.
 * Searches go through MainActivityRemoteTest.search, and the main screen picks up saved settings
 * on resume, on the delivered result or on a fresh start.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorsarix.CustomExpr.CustomExprActivity;
import com.dorsarix.CustomExpr.CustomExprActivityTest;
import com.dorsarix.CustomExpr.ExpressionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.ads.FormulaInfo;
import app.sequence.math.ExpressionUtils;

/** Custom expressions and Options reached from the main screen's menu, and their effect on the local search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCustomTest {

    @Before
    public void setUp() throws Exception {
        // Every AI request goes to a loopback port with no listener, so it fails and only locally
        // found rows reach the list.
        AppSettings.aiServerUrl = MainActivityRemoteTest.closedPort();
    }

    /** Starts the screen the menu item opens, as the app does. */
    static <T extends android.app.Activity> T open(MainActivity main, int menuItem, Class<T> type) {
        shadowOf(main).clickMenuItem(menuItem);
        // Peeking leaves the intent queued, so saveOptions can still take it, with its request
        // code, from getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void anExpressionAddedFromTheMenuIsListedFirst() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        CustomExprActivity list = open(main, R.id.menu_item_expressions, CustomExprActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_add_expression);
        CustomExprActivityTest.edit(list, R.id.etExpr, "3*a[n-1]+1");
        list.finish();
        // Pausing and resuming the main screen imitates the return from the list screen, giving it
        // the chance to pick up the new expression before the search.
        controller.pause().resume();

        MainActivityRemoteTest.search(main, "1, 4, 13, 40, ?");
        // Position 0 is the list header, so position 1 is the first result row.
        FormulaInfo first = (FormulaInfo) ((ListView) main.findViewById(R.id.result_listview)).getItemAtPosition(1);
        assertEquals("Custom Expression", first.method);
        assertEquals("3*a[n-1]+1", first.expression);
        // With a[n] = 3*a[n-1]+1 starting from 40, the gap is 3*40+1 = 121 and the next term is
        // 3*121+1 = 364.
        assertEquals("1, 4, 13, 40, 121", first.operandsText);
        assertEquals("364.0", first.nextNumber);
    }

    /** Options from the main menu: the two checkboxes set, Save, and its result handed back to the main screen. */
    static void saveOptions(MainActivity main, boolean customExpressions, boolean partialSums) {
        OptionsActivity options = open(main, R.id.menu_options, OptionsActivity.class);
        ((CheckBox) options.findViewById(R.id.checkCustomExpression)).setChecked(customExpressions);
        ((CheckBox) options.findViewById(R.id.checkPartialSums)).setChecked(partialSums);
        shadowOf(options).clickMenuItem(R.id.menu_item_save);
        // Robolectric does not deliver results between activities by itself, so the Options result
        // code and intent are fed to the main screen together with the intent it started Options
        // with.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    @Test
    public void optionsSavedFromTheMenuRuleTheCheckboxAndTheCustomRows() throws Exception {
        ArrayList items = new ArrayList();
        items.add(new ExpressionItem(ExpressionItem.ExpressionType.SIMPLE_EXPR, "3*a[n-1]+1", "", "", "", null));
        // The expression is written to the saved file before the main screen exists, so it is
        // already there for the first search.
        ExpressionUtils.saveCustomExprs(RuntimeEnvironment.getApplication(), ExpressionUtils.CUSTOM_EXPR_FILE, items);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox partialSums = main.findViewById(R.id.option_checkbox);
        // The partial-sums checkbox stays hidden until Options turns partial sums on.
        assertEquals(View.GONE, partialSums.getVisibility());

        saveOptions(main, false, true);
        assertEquals(View.VISIBLE, partialSums.getVisibility());
        MainActivityRemoteTest.search(main, "1, 4, 13, 40, ?");
        ListView list = main.findViewById(R.id.result_listview);
        // A count of 1 would be the header alone, which would let the loop below pass without
        // checking any row.
        assertNotEquals(1, list.getCount());
        for (int i = 1; i < list.getCount(); i++)
            assertNotEquals("Custom Expression", ((FormulaInfo) list.getItemAtPosition(i)).method);

        saveOptions(main, false, false);
        assertEquals(View.GONE, partialSums.getVisibility());
    }

    /** The language saved in Options is the alphabet a new main screen reads the letters in and answers in. */
    @Test
    public void theLanguageSavedInOptionsReadsAndShowsTheLetters() throws Exception {
        // Each case holds the language, the input, the expected term after the gap and the
        // expected terms with the gap filled, and the letters follow that language's alphabet
        // order.
        String[][] cases = {{"Russian", "Б Г Е Ж ?", "К", "Б, Г, Е, Ж, И"}, {"English", "B D F H ?", "L", "B, D, F, H, J"}};
        for (String[] c : cases) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OptionsActivity options = open(main, R.id.menu_options, OptionsActivity.class);
            OptionsActivityTest.select(options, R.id.idLanguageSpinner, c[0]);
            // No result is handed back here, so the new main screen built below must read the
            // saved language when it starts.
            shadowOf(options).clickMenuItem(R.id.menu_item_save);

            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainActivityRemoteTest.search(main, c[1]);
            assertEquals(c[2], main.items.get(0).nextNumber);
            assertEquals(c[3], main.items.get(0).operandsText);
        }
    }
}
