package app.sequence.math;

import com.dorsarix.CustomExpr.ExpressionItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        String text = new BigDecimal(value).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    /** The value's full-precision text, never rounded. */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).toPlainString();
    }

    /** True when Double.parseDouble accepts the text. */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- Preferences

    private static final String PREFERENCES = "settings";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isCustomExprEnabled(Context context) {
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
    public static boolean isOffline(Context context) {
        return preferences(context).getBoolean("offline_status", false);
    }

    public static void setOfflineStatus(boolean remote, Context context) {
        putBoolean(context, "offline_status", remote);
    }

    /** Stored true while the expression editor's keypad is shown. */
    public static boolean isCustomKeyboardHidden(Context context) {
        return preferences(context).getBoolean("custom_keyboard", true);
    }

    public static void setCustomKeyboardHidden(boolean shown, Context context) {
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
        return file.isAbsolute() ? file : new File(context.getFilesDir(), fileName);
    }

    /** The file's expressions; an empty list when the file is missing or unreadable. */
    public static ArrayList loadCustomExprs(Context context, String fileName) {
        File file = customExprFile(context, fileName);
        if (file.exists()) try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            ArrayList<ExpressionItem> list = new Gson().fromJson(reader, new TypeToken<ArrayList<ExpressionItem>>() {}.getType());
            if (list != null) return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    /** Writes uncompiled expressions (function null); false when the file cannot be written. */
    public static boolean saveCustomExprs(Context context, String fileName, ArrayList list) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(customExprFile(context, fileName)), StandardCharsets.UTF_8)) {
            new Gson().toJson(list, writer);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // ---- Dialogs, network and text

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showErrorDialog(Activity activity, int titleId, int messageId) {
        new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
                .setPositiveButton("OK", null).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
