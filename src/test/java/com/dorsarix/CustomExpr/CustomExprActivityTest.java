/*
 * Drives the custom-expression list screen and its editor together, checking both the list rows
 * and what ExpressionUtils has saved to the custom-expression file. The list opens the editor for
 * a result. edit completes that round trip: it builds the editor from the recorded intent, types,
 * saves, and hands the editor's result back to the list. edit must therefore follow the click that
 * opened the editor. The file-browser tests export to and import from the app's external files
 * directory through FileBrowserDialog. That dialog is found by its fragment tag once the looper
 * has run its transaction.
 */
package com.dorsarix.CustomExpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import app.sequence.math.ExpressionUtils;

@RunWith(RobolectricTestRunner.class)
public class CustomExprActivityTest {

    /**
     * Each call builds a fresh list activity, which loads whatever is stored at that moment; the
     * import test relies on this.
     */
    static CustomExprActivity startList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomExprActivity.class);
        return Robolectric.buildActivity(CustomExprActivity.class, intent).setup().get();
    }

    /** Runs the editor the list started, types into the fields (id, text, ...) and saves; returns the editor's result to the list. */
    public static Intent edit(CustomExprActivity list, Object... fields) {
        // This consumes the list's recorded start-for-result, so each edit call pairs with exactly
        // one click that opened the editor.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        CustomExprEditActivity editor = Robolectric.buildActivity(CustomExprEditActivity.class, started).setup().get();
        // fields must come in pairs of a view id and its text. For example, (R.id.etEvenExpr,
        // "n/2", R.id.etOddExpr, "n") fills two fields.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) editor.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // A save that fails validation keeps the editor open, so this check catches an invalid
        // text before any result is delivered.
        assertTrue(editor.isFinishing());
        // receiveResult hands the editor's code and data to the list's onActivityResult, which is
        // how the list updates its rows and its file.
        shadowOf(list).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Returning the intent lets callers check the extras the list passed, such as _POSITION or
        // _EXPRESSION.
        return started;
    }

    /**
     * The adapter builds a fresh row view with no convertView. The text therefore reflects the
     * adapter's current data even when the ListView has not laid out.
     */
    static String rowText(CustomExprActivity list, int position, int viewId) {
        ListView listView = list.findViewById(R.id.listViewExpressions);
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(viewId)).getText().toString();
    }

    /**
     * Reads the file back from disk on every call, so assertions see what was persisted rather
     * than the list's in-memory copy.
     */
    static ArrayList stored() {
        return ExpressionUtils.loadCustomExprs(RuntimeEnvironment.getApplication(), ExpressionUtils.CUSTOM_EXPR_FILE);
    }

    @Test
    public void addEditAndDeleteAnExpression() {
        CustomExprActivity list = startList();

        shadowOf(list).clickMenuItem(R.id.action_add_expression);
        Intent started = edit(list, R.id.etExpr, "a[n-1]+a[n-2]");
        // A new item is opened with position -1. The default of 0 is a valid row index, so a
        // missing extra could not pass this check.
        assertEquals(-1, started.getIntExtra("_POSITION", 0));
        assertEquals("a[n-1]+a[n-2]", rowText(list, 0, R.id.expressionText));
        assertEquals("a[n-1]+a[n-2]", ((ExpressionItem) stored().get(0)).expression);

        ListView listView = list.findViewById(R.id.listViewExpressions);
        // Clicking row 0 opens the editor with that item's current expression. Saving replaces the
        // item in place, so the file still holds one item.
        listView.performItemClick(null, 0, 0);
        started = edit(list, R.id.etExpr, "2*a[n-1]");
        assertEquals("a[n-1]+a[n-2]", started.getStringExtra("_EXPRESSION"));
        assertEquals(1, stored().size());
        assertEquals("2*a[n-1]", rowText(list, 0, R.id.expressionText));

        // A long click asks for confirmation, and the positive button deletes. Idling lets the
        // deletion finish before the adapter and the file are checked.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void exportAndImportTheFileThroughTheBrowser() {
        CustomExprActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.action_add_even_odd_expression);
        // An even/odd item has two fields, which are filled separately.
        edit(list, R.id.etEvenExpr, "n/2", R.id.etOddExpr, "n");

        // The export name is typed into sele_et and confirmed with bt_done_image. The file lands
        // in the external files directory, not in the directory of the stored list.
        FileBrowserDialog export = openBrowser(list, R.id.action_export);
        ((EditText) export.getView().findViewById(R.id.sele_et)).setText("backup.txt");
        export.getView().findViewById(R.id.bt_done_image).performClick();
        File file = new File(list.getExternalFilesDir(null), "backup.txt");
        assertTrue(file.exists());

        // Deleting the stored file and starting a new list leaves the list empty, so the row read
        // later can only have come from the import.
        new File(list.getFilesDir(), ExpressionUtils.CUSTOM_EXPR_FILE).delete();
        list = startList();
        FileBrowserDialog browser = openBrowser(list, R.id.action_import);
        // position gives the index of backup.txt in the browser's listing. Clicking that index
        // selects the file before the import is confirmed.
        browser.listView.performItemClick(null, position(browser, "backup.txt"), 0);
        browser.getView().findViewById(R.id.bt_done_image).performClick();

        assertEquals("n", rowText(list, 0, R.id.oddExpressionText));
        assertEquals(ExpressionItem.ExpressionType.EVEN_ODD_EXPR, ((ExpressionItem) stored().get(0)).type);
    }

    /**
     * The menu item shows the dialog through a fragment transaction, which takes effect only once
     * the main looper is idled. Before that, the tag lookup would find nothing.
     */
    static FileBrowserDialog openBrowser(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (FileBrowserDialog) activity.getFragmentManager().findFragmentByTag("FileBrowserDialog");
    }

    /**
     * Searches the browser's entries by name and returns -1 when the name is absent.
     */
    static int position(FileBrowserDialog browser, String name) {
        for (int i = 0; i < browser.entries.length; i++)
            if (browser.entries[i].name.equals(name)) return i;
        return -1;
    }

    @Test
    public void invalidExpressionShowsTheEditorsMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomExprEditActivity.class);
        intent.putExtra("_EXPRESSION", "a[n-1]+");
        // An expression ending in an operator fails validation. The editor shows an alert and
        // stays open instead of returning a result.
        CustomExprEditActivity editor = Robolectric.buildActivity(CustomExprEditActivity.class, intent).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_save);

        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.expr_cannot_be_validated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void browserRefusesNamesWithoutTxt() {
        CustomExprActivity list = startList();
        FileBrowserDialog export = openBrowser(list, R.id.action_export);
        ((EditText) export.getView().findViewById(R.id.sele_et)).setText("backup.csv");
        // A name without .txt is refused with an alert titled export_fname_error, and no file is
        // written.
        export.getView().findViewById(R.id.bt_done_image).performClick();
        assertEquals(list.getString(R.string.export_fname_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(new File(list.getExternalFilesDir(null), "backup.csv").exists());

        FileBrowserDialog browser = openBrowser(list, R.id.action_import);
        // Confirming an import with no file selected shows err_msg_no_txt.
        browser.getView().findViewById(R.id.bt_done_image).performClick();
        assertEquals(list.getString(R.string.err_msg_no_txt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void exportBrowserStaysOpenForANewNameAndExportsAfterRotation() {
        // Built with no intent extras, unlike startList, and kept as a controller so the activity
        // can be recreated.
        ActivityController<CustomExprActivity> controller = Robolectric.buildActivity(CustomExprActivity.class).setup();
        FileBrowserDialog export = openBrowser(controller.get(), R.id.action_export);
        ((EditText) export.getView().findViewById(R.id.sele_et)).setText("backup");
        export.getView().findViewById(R.id.bt_done_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused name leaves the dialog attached, so the user can retype.
        assertTrue(export.isAdded());

        // recreate simulates a configuration change. The dialog is restored under the same tag in
        // the new activity, and its export writes into the new activity's directory.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        export = (FileBrowserDialog) controller.get().getFragmentManager().findFragmentByTag("FileBrowserDialog");
        ((EditText) export.getView().findViewById(R.id.sele_et)).setText("backup.txt");
        export.getView().findViewById(R.id.bt_done_image).performClick();
        assertTrue(new File(controller.get().getExternalFilesDir(null), "backup.txt").exists());
    }

    @Test
    public void browserListsFoldersThenTxtFilesAndNavigates() throws Exception {
        // b and .hidden are folders, and a.txt and c.csv are files. The listing puts Up first,
        // then visible folders, then .txt files only, giving [Up, b, a.txt].
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        new File(dir, "b").mkdir();
        new File(dir, ".hidden").mkdir();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "c.csv").createNewFile();
        FileBrowserDialog browser = openBrowser(startList(), R.id.action_import);
        assertEquals("[Up, b, a.txt]", names(browser));

        // Position 1 is the empty folder b, so only Up remains. Up at position 0 then returns to
        // the parent.
        browser.listView.performItemClick(null, 1, 0);
        assertEquals("[Up]", names(browser));
        browser.listView.performItemClick(null, 0, 0);
        assertEquals("[Up, b, a.txt]", names(browser));
    }

    /**
     * Reads the adapter's items rather than the entries array, so it reports what the ListView
     * displays.
     */
    static String names(FileBrowserDialog browser) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < browser.listView.getAdapter().getCount(); i++)
            names.add(((filebrowser.FileEntry) browser.listView.getAdapter().getItem(i)).name);
        return names.toString();
    }

    @Test
    public void editorKeypadWritesAtTheCursorAndEvenOddFieldsAreCheckedApart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomExprEditActivity.class);
        intent.putExtra("_TYPE", ExpressionItem.ExpressionType.EVEN_ODD_EXPR.ordinal());
        CustomExprEditActivity editor = Robolectric.buildActivity(CustomExprEditActivity.class, intent).setup().get();
        // The buttons insert at the cursor, starting in the even field. The sequence e1, plus,
        // sqrt, 2 and 9 builds the text, and the back button then deletes the 9. This leaves
        // a[n-1]+Math.sqrt(2), with the cursor just before the closing parenthesis.
        for (int id : new int[] {R.id.e1Button, R.id.plusButton, R.id.sqrtButton, R.id.button2, R.id.button9, R.id.backButton})
            editor.findViewById(id).performClick();
        EditText even = editor.findViewById(R.id.etEvenExpr);
        assertEquals("a[n-1]+Math.sqrt(2)", even.getText().toString());
        assertEquals(even.length() - 1, even.getSelectionStart());

        ((EditText) editor.findViewById(R.id.etOddExpr)).setText("n+*");
        // The even field is valid, so the error reported is the odd field's, with its own message.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.odd_expr_cannot_be_validated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
