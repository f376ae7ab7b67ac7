package matcher;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceItem;
import app.sequence.math.ConfigFlags;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import org.junit.Test;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatcherTest {

    /** The formulas the matcher fits exactly, by formula text or, for tables, by title. */
    static String exactFits(String terms, boolean letters) {
        TermList padded = of(terms);
        padded.add(0, new SequenceItem(-11111, OperandType.ZERO_ITEM));
        ConfigFlags flags = new ConfigFlags();
        flags.enabled = letters;
        SequenceMatcher matcher = new SequenceMatcher(padded, SequenceKind.SIMPLESEQUENCE, flags);
        matcher.addStandardFormulas();
        SolutionList formulas = new SolutionList();
        matcher.buildResults(formulas);
        StringBuilder fits = new StringBuilder();
        for (RecurrenceFormula f : formulas) {
            if (f.getError() == 0) {
                fits.append(f.note.isEmpty() ? f.getFormulaText() : f.note).append('\n');
            }
        }
        return fits.toString();
    }

    @Test
    public void matcherFitsTemplatesAndLetterTables() {
        assertTrue(exactFits("2, 5, 11, 23, 47", false).contains("a[n-1]*2+1\n"));
        // J, F, M, A, M as letter positions.
        assertTrue(exactFits("10, 6, 13, 1, 13", true).contains("Months (English)\n"));
        assertFalse(exactFits("10, 6, 13, 1, 13", false).contains("Months (English)"));
    }

    @Test
    public void sumOfDigitsAddsTheDigitSum() {
        TermList terms = of("1, 2, 4, 8, 16, 23, 28, 38");
        RecurrenceFormula found = new SumOfDigitsSolver(terms).matchingSequences(terms).get(0);
        assertEquals("a[n-1] + SumOfDigits(a[n-1])", found.getFormulaText());
        assertEquals(49, found.lastValue, 0);
        assertEquals(8, found.index);
        // An operand that is a sum is bracketed where a coefficient multiplies it.
        terms = of("1, 5, 21, 49, 125");
        assertEquals("(a[n-1] + SumOfDigits(a[n-1]))*2+1",
                new SumOfDigitsSolver(terms).matchingSequences(terms).get(0).getFormulaText());
    }
}
