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

import com.dorsarix.CustomExpr.RecurrenceInfo;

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

    /**
     * Sets the text and, once the view is laid out, shrinks its size until the widest line fits the
     * view's width. A null paint measures with the view's own; the size stays at or above
     * minTextSize pixels (0: no minimum).
     */
    public static void autoFitText(final TextView view, final String text, final Paint paint, final int minTextSize) {
        view.setText(text);
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                Paint measure = new Paint(paint != null ? paint : view.getPaint());
                float size = view.getTextSize();
                while (width > 0 && size > Math.max(minTextSize, 1)) {
                    measure.setTextSize(size);
                    float widest = 0;
                    for (String line : text.split("\n"))
                        widest = Math.max(widest, measure.measureText(line));
                    if (widest <= width)
                        break;
                    size--;
                }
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
        if (expression == null || !expression.contains("a["))
            return new RecurrenceInfo(RecurrenceInfo.RecurrenceType.NON_RECURRENT, 0, "n=1,2,3,...");
        int interval = 0;
        if (expression.contains("a[n-3]"))
            interval = 3;
        else if (expression.contains("a[n-2]"))
            interval = 2;
        else if (expression.contains("a[n-1]"))
            interval = 1;
        String others = expression.replace("a[n-1]", "").replace("a[n-2]", "").replace("a[n-3]", "");
        RecurrenceInfo.RecurrenceType type = others.contains("a[")
                ? RecurrenceInfo.RecurrenceType.RECURRENT_COMPLEX : RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE;
        return new RecurrenceInfo(type, interval, "n=" + (interval + 1) + ",...");
    }
}
