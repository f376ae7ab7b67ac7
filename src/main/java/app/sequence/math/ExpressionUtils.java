/*
 * Gathers static helpers that the search engine and the screens share. Number text is built to be
 * read back as JavaScript, and every tolerance test goes through EPSILON and isWhole. One Random
 * instance serves all random draws, and every setting lives in the private "settings" preferences
 * file, each written with apply(). Custom expressions travel as Gson JSON between ExpressionItem
 * lists and a file in the files folder or at an absolute path. Result rows are built by
 * convertToResults, which buildDisplayEntries calls before it rewrites the shown values as
 * letters.
 */
package app.sequence.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.TextView;

import app.ads.FormulaInfo;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceItem;
import com.dorsarix.CustomExpr.ExpressionItem;
import com.dorsarix.CustomExpr.RecurrenceInfo;
import com.dorsarix.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import matcher.RecurrenceSolver;
import matcher.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the engine and the screens: number handling, preferences and dialogs.
 */
public class ExpressionUtils {

    /** The absolute tolerance of every comparison of computed values. */
    public static final double EPSILON = 1e-9;

    // ---- Numbers. Text is written with '.', no grouping and no exponent, whatever the locale,
    // since it is parsed back and run as JavaScript.

    /** Whole values without ".0" ("2"); others as a plain decimal rounded to ten places. */
    public static String formatNumber(double value) {
        // BigDecimal cannot hold NaN or infinities, so these keep Java's own text, such as "NaN"
        // and "Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Whole values under 1e15 in magnitude go through long to drop the ".0": 2.0 gives "2",
        // and -0.0 gives "0" because (long) -0.0 is 0.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        // new BigDecimal takes the exact binary value. So 0.1 starts as 0.1000000000000000055...,
        // rounds to 0.1000000000 and strips to "0.1". A whole 1e20 skips the long path and comes
        // out of toPlainString as "100000000000000000000".
        String text = new BigDecimal(value).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    /** The value's full-precision text, never rounded. */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // BigDecimal.valueOf goes through Double.toString, so it keeps the shortest text that
        // reads back to the same double: 0.1 gives "0.1", while a whole 2.0 gives "2.0", unlike
        // formatNumber.
        return BigDecimal.valueOf(value).toPlainString();
    }

    /** True when Double.parseDouble accepts the text. */
    public static boolean isNumeric(String text) {
        // Null is checked first because Double.parseDouble throws NullPointerException on it, not
        // NumberFormatException.
        if (text == null) {
            return false;
        }
        try {
            // Anything parseDouble accepts counts, including "NaN", "Infinity", "1e3" and text
            // with spaces around it.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The number, bracketed when negative ("(-3)"); callers write the sign before it. */
    public static String formatSigned(double value) {
        // A caller writing "x - " before -3 gets "x - (-3)", so two signs never stand side by
        // side.
        return value < 0 ? "(" + formatNumber(value) + ")" : formatNumber(value);
    }

    /** A coefficient as a simple fraction "p/q" (q up to 12) when it is one, else as formatNumber. */
    public static String formatWithFraction(double value) {
        // The smallest denominator that makes value * q whole within EPSILON wins. For 0.75, q = 2
        // gives 1.5 and q = 3 gives 2.25, both rejected, and q = 4 gives "3/4". A value that is
        // already whole skips the loop, and a value such as 1/13 falls through to formatNumber.
        for (int q = 2; q <= 12 && !isWhole(value); q++) {
            if (isWhole(value * q)) {
                return formatNumber(Math.rint(value * q)) + "/" + q;
            }
        }
        return formatNumber(value);
    }

    /** The shown text of a digit sum, e.g. "SumOfDigits(12)". */
    public static String formatDigitSum(double value) {
        return "SumOfDigits(" + formatNumber(value) + ")";
    }

    /**
     * One row of an aligned table: width cells separated by ';'. Terms fill every second cell
     * from the first; a shifted row (steps, then their differences) starts one cell further in per
     * value it has fewer than the terms, so each value sits between the two it came from. A cell
     * shows the item's label, or its value when the label is empty.
     */
    public static String formatSequence(TermList items, int width, boolean shifted) {
        // A negative width is treated as 0, which gives an empty row.
        String[] cells = new String[Math.max(width, 0)];
        Arrays.fill(cells, "");
        // Worked through for width 7: four terms take cells 0, 2, 4 and 6. Three steps get offset
        // 4 - 3 = 1 and take cells 1, 3 and 5. Two differences get offset 2 and take cells 2 and
        // 4.
        int offset = shifted ? Math.max((width + 1) / 2 - items.size(), 0) : 0;
        // Items that would fall past the last cell are dropped instead of overflowing the array.
        for (int j = 0; j < items.size() && offset + 2 * j < cells.length; j++) {
            SequenceItem item = items.get(j);
            String label = item.getLabel();
            cells[offset + 2 * j] = label != null && !label.isEmpty() ? label : formatNumber(item.getValue());
        }
        // Empty cells stay as "", so an unshifted row of width 3 holding one term reads "x;;".
        return String.join(";", cells);
    }

    /** True within EPSILON of a whole number. */
    public static boolean isWhole(double value) {
        // All tolerance checks in this class go through here: 2.9999999999 counts as whole, while
        // 2.99999 does not.
        return Math.abs(value - Math.rint(value)) < EPSILON;
    }

    /** True for a whole number from 1 to digits: a letter's position in an alphabet of that size. */
    public static boolean isWholeInRange(double value, int digits) {
        // The rounded value is compared, so 3.0000000001 still counts as position 3.
        return isWhole(value) && Math.rint(value) >= 1 && Math.rint(value) <= digits;
    }

    public static int roundToInt(double value) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2; the
        // long result is then cast down to int.
        return (int) Math.round(value);
    }

    /** The number of decimal places, 0 for a whole number within EPSILON; at most 10. */
    public static int countSignificantDigits(double value) {
        // isWhole is false for NaN and infinities, and BigDecimal.valueOf would throw on them, so
        // they return 0 here.
        if (isWhole(value) || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        // Rounding to ten places caps the count. 0.125 gives 3. 0.123456789012 rounds to
        // 0.1234567890, strips to 0.123456789 and gives 9.
        return Math.max(BigDecimal.valueOf(value).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().scale(), 0);
    }

    /** The largest countSignificantDigits among the values. */
    public static int getMaxDecimalDigits(double[] values) {
        // The count starts at 0, so an empty array gives 0.
        int digits = 0;
        for (double value : values) {
            digits = Math.max(digits, countSignificantDigits(value));
        }
        return digits;
    }

    /** The sum of the decimal digits of the value taken as a whole number, e.g. 123 gives 6. */
    public static double digitSum(double value) {
        // The value is rounded and its sign dropped first, so -123.4 gives 6; NaN rounds to 0 and
        // gives 0.
        long rest = Math.abs(Math.round(value));
        int sum = 0;
        while (rest > 0) {
            sum += rest % 10;
            rest /= 10;
        }
        return sum;
    }

    /**
     * Solves a square system given as rows [a1 ... ak, b] of Doubles and returns the k unknowns,
     * or null when the system is not square or is singular. An unknown within EPSILON of a whole
     * number is returned as that number.
     */
    public static ArrayList<Double> solveLinearSystem(ArrayList rows) {
        // Rows arrive as a raw list of lists of Numbers. n rows mean n unknowns, so each row must
        // hold n coefficients plus the right side.
        int n = rows.size();
        if (n == 0) {
            return null;
        }
        // m is a working copy of the augmented matrix; the caller's rows are only read.
        double[][] m = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            List row = (List) rows.get(i);
            if (row.size() != n + 1) {
                return null;
            }
            for (int j = 0; j <= n; j++) {
                m[i][j] = ((Number) row.get(j)).doubleValue();
            }
        }
        // Gauss-Jordan elimination with partial pivoting. For each column, the pivot is the row at
        // or below the diagonal with the largest absolute entry, which limits rounding error. That
        // column is then cleared from every other row.
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int i = col + 1; i < n; i++) {
                if (Math.abs(m[i][col]) > Math.abs(m[pivot][col])) {
                    pivot = i;
                }
            }
            // When even the best pivot is under EPSILON, the column has no usable entry left, so
            // the system is treated as singular and null is returned.
            if (Math.abs(m[pivot][col]) < EPSILON) {
                return null;
            }
            // Swapping row references moves the pivot row onto the diagonal without copying any
            // values.
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            // Rows above the diagonal are cleared as well as those below, so no back substitution
            // is needed afterwards.
            for (int i = 0; i < n; i++) {
                if (i != col) {
                    double factor = m[i][col] / m[col][col];
                    // Columns before col are already zero in the pivot row, so the update starts
                    // at col.
                    for (int j = col; j <= n; j++) {
                        m[i][j] -= factor * m[col][j];
                    }
                }
            }
        }
        ArrayList<Double> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each row now holds only its diagonal entry, so each unknown is the right side
            // divided by that entry. For example, rows [2, 1, 5] and [1, -1, 1] end as x = 2 and y
            // = 1.
            double x = m[i][n] / m[i][i];
            // Adding 0.0 turns a rounded -0.0 into 0.0, so a zero unknown is always positive zero.
            result.add(isWhole(x) ? Math.rint(x) + 0.0 : x);
        }
        return result;
    }

    // ---- Random numbers

    private static final Random random = new Random();

    /** A random whole number from lo to hi, both included. */
    public static int randomIntInRange(int lo, int hi) {
        // When hi is not above lo, no draw is made and lo is returned. Otherwise nextInt(hi - lo +
        // 1) gives 0 to hi - lo, so the range 2 to 5 draws from four values.
        return hi <= lo ? lo : lo + random.nextInt(hi - lo + 1);
    }

    public static int randomInt(int lo, int hi) {
        return randomIntInRange(lo, hi);
    }

    /** A random whole number from lo to hi, both included, other than 0. */
    public static int randomIntSigned(int lo, int hi) {
        int value;
        do {
            value = randomIntInRange(lo, hi);
        } while (value == 0 && (lo != 0 || hi != 0));
        return value;
    }

    /** A random number in [0, 1). */
    public static double nextRandomDouble() {
        // This uses the same single Random as the other draws.
        return random.nextDouble();
    }

    /** The 1-based positions a test hides in a series of length terms: the last and one before it. */
    public static ArrayList<Integer> buildLevelList(int length) {
        ArrayList<Integer> positions = new ArrayList<>();
        // For length 5 the result is one random position from 2 to 4, then 5; with two terms or
        // fewer, only the last position is hidden.
        if (length > 2) {
            positions.add(randomIntInRange(2, length - 1));
        }
        positions.add(length);
        return positions;
    }

    // ---- Term lists. Lists that the matcher and the formula search read hold a placeholder at
    // index 0, so positions are 1-based.

    /** True when any term is unknown. */
    public static boolean hasUnknown(TermList terms) {
        return terms.hasUnknown();
    }

    /** The index of the first unknown term, or -1. */
    public static int findFirstUnknownIndex(TermList terms) {
        // Unlike findFirstKnownIndex, this scan starts at index 0, so the first slot is checked
        // too.
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).isUnknown()) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the last known term, or -1. */
    public static int findLastKnownIndex(TermList terms) {
        return terms.maxIndex();
    }

    /** The first index from 1 on that holds a known term, or size() when there is none. */
    public static int findFirstKnownIndex(TermList terms) {
        // The scan starts at 1 to pass over the placeholder at index 0. When no term is known, the
        // result is one past the last index.
        for (int i = 1; i < terms.size(); i++) {
            if (!terms.get(i).isUnknown()) {
                return i;
            }
        }
        return terms.size();
    }

    /**
     * The index of the last known term, where a formula is scored after the unknowns before it,
     * from firstUnknown on, are filled. 0 when no term from index 1 on is known.
     */
    public static int findStartIndex(TermList terms, int firstUnknown) {
        // The result comes from terms.maxIndex(); a -1 there becomes 0.
        return Math.max(terms.maxIndex(), 0);
    }

    /** The smallest depth among the formulas; 1000 for none. */
    public static int getMinimumOrder(List<RecurrenceFormula> formulas) {
        // An empty list leaves the starting value of 1000 in place.
        int order = 1000;
        for (RecurrenceFormula formula : formulas) {
            order = Math.min(order, formula.getDepth());
        }
        return order;
    }

    /**
     * The runs of consecutive known terms (placeholders excluded), each as a Segment with its
     * start index. In the SECOND phase each run starts one term later, for another sample when
     * the first one gave identical rows.
     */
    public static ArrayList<Segment> groupSequenceBlocks(TermList terms, RecurrenceSolver.SearchPhase phase) {
        ArrayList<Segment> segments = new ArrayList<>();
        // SECOND moves every run's start one term later, so a run needs three known terms to still
        // yield two.
        int skip = phase == RecurrenceSolver.SearchPhase.SECOND ? 1 : 0;
        int i = 0;
        while (i < terms.size()) {
            int start = i;
            // A run ends at an unknown term and also at any term whose value is zero. So both the
            // placeholder at index 0 and a real zero term split runs.
            while (i < terms.size() && !terms.get(i).isUnknown() && !terms.get(i).isZero()) {
                i++;
            }
            // Worked through for [0, 3, 5, 7, ?, 2, 4]. FIRST gives runs at offset 1 ([3, 5, 7])
            // and offset 5 ([2, 4]). SECOND gives offset 2 ([5, 7]) and drops the second run,
            // which is left with one term.
            if (i - start - skip >= 2) {
                Segment segment = new Segment();
                segment.offset = start + skip;
                segment.terms = new TermList(terms.subList(start + skip, i));
                segments.add(segment);
            }
            // When the inner loop stopped at once on an unknown or zero term, this moves on by
            // one, so the scan always progresses.
            i = Math.max(i, start + 1);
        }
        return segments;
    }

    // ---- Preferences

    private static final String PREFERENCES = "settings";

    /**
     * Every setting below lives in this one private file, and each read supplies its own default.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isCustomExprEnabled(Context context) {
        // Custom expressions stay on until they are turned off.
        return preferences(context).getBoolean("custom_expr_enabled", true);
    }

    public static void setCustomExprEnabled(boolean enabled, Context context) {
        putBoolean(context, "custom_expr_enabled", enabled);
    }

    public static boolean isPartialSumsEnabled(Context context) {
        return preferences(context).getBoolean("partial_sums_enabled", false);
    }

    public static void setPartialSumsEnabled(boolean enabled, Context context) {
        putBoolean(context, "partial_sums_enabled", enabled);
    }

    /** The main screen's partial-sums checkbox. */
    public static boolean isOfflinePartialSums(Context context) {
        return preferences(context).getBoolean("offline_partial_sums", false);
    }

    public static void setOfflinePartialSums(boolean checked, Context context) {
        putBoolean(context, "offline_partial_sums", checked);
    }

    /** The main screen's Remote/Locale switch: true is Remote. */
    public static boolean isRemote(Context context) {
        // The default false means a fresh install starts on Locale.
        return preferences(context).getBoolean("offline_status", false);
    }

    public static void setRemote(boolean remote, Context context) {
        putBoolean(context, "offline_status", remote);
    }

    /** Stored true while the expression editor's keypad is shown. */
    public static boolean isCustomKeyboardShown(Context context) {
        // With nothing stored, the keypad counts as shown.
        return preferences(context).getBoolean("custom_keyboard", true);
    }

    public static void setCustomKeyboardShown(boolean shown, Context context) {
        putBoolean(context, "custom_keyboard", shown);
    }

    public static int getTestType(Context context) {
        return preferences(context).getInt("test_type", 0);
    }

    public static void setTestType(int position, Context context) {
        putInt(context, "test_type", position);
    }

    public static int getTestLevel(Context context) {
        return preferences(context).getInt("test_level", 0);
    }

    public static void setTestLevel(int position, Context context) {
        putInt(context, "test_level", position);
    }

    public static int getTestAge(Context context) {
        // With no stored age, 10 is returned.
        return preferences(context).getInt("test_age", 10);
    }

    public static void setTestAge(int age, Context context) {
        putInt(context, "test_age", age);
    }

    public static String getTestLanguage(Context context) {
        return preferences(context).getString("test_language", "English");
    }

    public static void setTestLanguage(String language, Context context) {
        preferences(context).edit().putString("test_language", language).apply();
    }

    // ---- Custom expressions, kept as a JSON list of ExpressionItems. A plain name is a file in the
    // app's files folder; an absolute path (export, import) is used as it is.

    public static final String CUSTOM_EXPR_FILE = "custom_expressions.txt";

    private static File customExprFile(Context context, String fileName) {
        File file = new File(fileName);
        // A relative name resolves under getFilesDir(), so CUSTOM_EXPR_FILE and an exported
        // absolute path go through the same code.
        return file.isAbsolute() ? file : new File(context.getFilesDir(), fileName);
    }

    /** The file's expressions; an empty list when the file is missing or unreadable. */
    public static ArrayList loadCustomExprs(Context context, String fileName) {
        File file = customExprFile(context, fileName);
        // A missing file skips the read. A read or parse failure is printed and also ends in the
        // empty list, so callers cannot tell the two cases apart.
        if (file.exists()) try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            ArrayList<ExpressionItem> list = new Gson().fromJson(reader, new TypeToken<ArrayList<ExpressionItem>>() {}.getType());
            // Gson gives null for an empty file, which also falls through to the empty list.
            if (list != null) return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    /** Writes uncompiled expressions (function null); false when the file cannot be written. */
    public static boolean saveCustomExprs(Context context, String fileName, ArrayList list) {
        // FileOutputStream replaces the file's contents, so each save writes the whole list.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(customExprFile(context, fileName)), StandardCharsets.UTF_8)) {
            new Gson().toJson(list, writer);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // ---- Result rows. buildInfo writes a solution under the engine's names; the list and the
    // detail screen read the row under their own, so each value is copied across here, once.

    /** The rows of the result list, one per solution, in order. */
    public static ArrayList<FormulaInfo> convertToResults(SolutionList solutions, TermList terms) {
        ArrayList<FormulaInfo> rows = new ArrayList<>();
        for (RecurrenceFormula solution : solutions) {
            // buildInfo fills the engine's fields for this solution against the same input terms.
            // The lines after copy those values into the fields the screens read.
            FormulaInfo row = solution.buildInfo(terms);
            row.method = row.methodName;
            row.expression = row.formulaText;
            // The shown next number is taken from the errorMessage field that buildInfo fills.
            row.nextNumber = row.errorMessage;
            row.algorithmId = row.index;
            row.expressionJs = row.javaFormula;
            row.expressionSmall = row.label;
            row.explanation = row.details;
            row.commonDiffTree = row.source;
            // Every row carries the whole input as text.
            row.sequence = terms.getTermsString();
            TermList filled = filledTerms(solution);
            // A solution that filled nothing gets an empty operands text rather than null.
            row.operandsText = filled == null ? "" : filled.describe();
            rows.add(row);
        }
        return rows;
    }

    /** The terms with the unknowns filled in, without a list's placeholder; null when none were filled. */
    static TermList filledTerms(RecurrenceFormula solution) {
        TermList filled = solution.getSavedTerms();
        // A saved list whose first item is zero is taken to start with the placeholder and is
        // returned without it. An empty or null list is returned unchanged.
        return filled != null && !filled.isEmpty() && filled.get(0).isZero() ? filled.drop(1) : filled;
    }

    /**
     * The rows of a letter sequence: the next value and the filled terms are shown as letters.
     * Values the search cleared to -1 (no letter) are left out; an interleaved result (index 3)
     * shows both next values.
     */
    public static ArrayList<FormulaInfo> buildDisplayEntries(TermList terms, SolutionList solutions, Context context) {
        // The number of names decides which values can become letters.
        String[] names = getDigitNames(context);
        // Rows are first built as for a number sequence. Then only the next value and the operands
        // are rewritten, matching each row to its solution by index.
        ArrayList<FormulaInfo> rows = convertToResults(solutions, terms);
        for (int i = 0; i < rows.size(); i++) {
            RecurrenceFormula solution = solutions.get(i);
            // For index 3 both rangeLow and rangeHigh are converted and joined. A value with no
            // letter is skipped, so the text can end up empty.
            rows.get(i).nextNumber = solution.index == 3 ? toLetters(names, solution.rangeLow, solution.rangeHigh)
                    : toLetters(names, solution.lastValue);
            TermList filled = filledTerms(solution);
            if (filled != null) {
                // Only the values are taken, since toLetters works on numbers.
                double[] values = new double[filled.size()];
                for (int k = 0; k < values.length; k++) {
                    values[k] = filled.get(k).getValue();
                }
                rows.get(i).operandsText = toLetters(names, values);
            }
        }
        return rows;
    }

    /** The letters of the values that are positions in names, joined by ", ". */
    static String toLetters(String[] names, double... values) {
        StringBuilder text = new StringBuilder();
        for (double value : values) {
            // With names {"A", "B", "C"}, values 1, 3 and -1 give "A, C". The -1, or anything over
            // the count, is skipped, and the separator is added only once some text exists.
            if (isWholeInRange(value, names.length)) {
                text.append(text.length() > 0 ? ", " : "").append(names[(int) Math.rint(value) - 1]);
            }
        }
        return text.toString();
    }

    /** The letters of the app's language, in order; a letter's position is its value. */
    public static String[] getDigitNames(Context context) {
        return context.getResources().getStringArray(R.array.digit_names);
    }

    // ---- Dialogs, network and text

    public static void showMessageDialog(Context context, String message) {
        // The OK button has no listener, so it just closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showErrorDialog(Activity activity, int titleId, int messageId) {
        new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
                .setPositiveButton("OK", null).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts the same as no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * GETs the solver server's reply: JSON whose keys are SearchResult's and FormulaInfo's field
     * names. Throws when the server cannot be reached or answers with an HTTP error.
     */
    public static SearchResult fetchExpressions(Context context, String url) throws Exception {
        // With no method set, the connection makes a GET request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an error status, which is how HTTP errors reach the caller.
        // The finally block releases the connection on every path.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            SearchResult result = new Gson().fromJson(reader, SearchResult.class);
            // A reply without items gets an empty list, so callers can iterate over it without a
            // null check.
            if (result.items == null) result.items = new ArrayList<>();
            return result;
        } finally {
            connection.disconnect();
        }
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Sets the text and, once the view is laid out, shrinks its size until the widest line fits the
     * view's width. A null paint measures with the view's own; the size stays at or above
     * minTextSize pixels (0: no minimum).
     */
    public static void autoFitText(final TextView view, final String text, final Paint paint, final int minTextSize) {
        view.setText(text);
        // The fit runs in post because the view has no width until it is laid out. Measured
        // earlier, the width would be 0 and the loop would be skipped.
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                // Measuring on a copy keeps size changes off the view's own paint and off the
                // caller's.
                Paint measure = new Paint(paint != null ? paint : view.getPaint());
                float size = view.getTextSize();
                // The size shrinks one pixel at a time and stops once every line fits or the floor
                // is reached. The floor is at least 1, so the size stays positive.
                while (width > 0 && size > Math.max(minTextSize, 1)) {
                    measure.setTextSize(size);
                    float widest = 0;
                    // Lines are measured separately, so only the widest one decides the size.
                    for (String line : text.split("\n"))
                        widest = Math.max(widest, measure.measureText(line));
                    if (widest <= width)
                        break;
                    size--;
                }
                // getTextSize returns pixels, so the unit must be given as pixels; the plain
                // setTextSize(float) would read the number as sp.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    // ---- Expressions

    /**
     * Classifies a sequence expression by the earlier terms it uses. The interval is how far back
     * it reaches, by the rule of RecurrenceFormula.getIndexRange: 3 with a[n-3], else 2 with a[n-2],
     * else 1 with a[n-1]. Any other a[...] form makes it RECURRENT_COMPLEX; no a[...] at all (or
     * null) makes it NON_RECURRENT with interval 0.
     */
    public static RecurrenceInfo parseRecurrence(String expression) {
        // Text without any "a[" cannot use earlier terms, so its range starts at n=1.
        if (expression == null || !expression.contains("a["))
            return new RecurrenceInfo(RecurrenceInfo.RecurrenceType.NON_RECURRENT, 0, "n=1,2,3,...");
        int interval = 0;
        // The deepest reference is checked first, so "a[n-1]+a[n-3]" gets interval 3 and the range
        // "n=4,...".
        if (expression.contains("a[n-3]"))
            interval = 3;
        else if (expression.contains("a[n-2]"))
            interval = 2;
        else if (expression.contains("a[n-1]"))
            interval = 1;
        // Leftovers after removing the three known forms, such as "a[n-4]" or "a[1]", make the
        // type complex. "a[n-4]" on its own keeps interval 0 and the range "n=1,...".
        String others = expression.replace("a[n-1]", "").replace("a[n-2]", "").replace("a[n-3]", "");
        RecurrenceInfo.RecurrenceType type = others.contains("a[")
                ? RecurrenceInfo.RecurrenceType.RECURRENT_COMPLEX : RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE;
        return new RecurrenceInfo(type, interval, "n=" + (interval + 1) + ",...");
    }
}
