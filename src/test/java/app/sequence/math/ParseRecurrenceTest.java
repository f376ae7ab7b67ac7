/*
 * Checks how parseRecurrence classifies an expression by the earlier terms it reads, and the
 * interval it reports for each kind.
 */
package app.sequence.math;

import static org.junit.Assert.assertEquals;

import com.dorsarix.CustomExpr.RecurrenceInfo;
import com.dorsarix.CustomExpr.RecurrenceInfo.RecurrenceType;

import org.junit.Test;

public class ParseRecurrenceTest {

    static void assertKind(RecurrenceType type, int interval, String expression) {
        RecurrenceInfo info = ExpressionUtils.parseRecurrence(expression);
        assertEquals(expression, type, info.recurrence);
        assertEquals(expression, interval, info.getInterval());
    }

    @Test
    public void classifiesByTheEarlierTermsUsed() {
        // A null expression counts as non-recurrent rather than failing.
        assertKind(RecurrenceType.NON_RECURRENT, 0, null);
        assertKind(RecurrenceType.NON_RECURRENT, 0, "n*n+1");
        assertKind(RecurrenceType.RECURRENT_SIMPLE, 1, "2*a[n-1]+n");
        assertKind(RecurrenceType.RECURRENT_SIMPLE, 2, "a[n-1]+a[n-2]");
        // The order of terms does not matter: a[n-3] with a[n-1] still gives interval 3.
        assertKind(RecurrenceType.RECURRENT_SIMPLE, 3, "a[n-3]+a[n-1]");
        // a[n-1] together with a[n-4] counts as COMPLEX, and the interval reported is 1.
        assertKind(RecurrenceType.RECURRENT_COMPLEX, 1, "a[n-1]+a[n-4]");
        // An index that is not n minus a constant, such as n/2, gives COMPLEX with interval 0.
        assertKind(RecurrenceType.RECURRENT_COMPLEX, 0, "a[n/2]");
    }
}
