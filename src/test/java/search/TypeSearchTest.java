/*
 * Checks TypeSearch on 2, 5, 10, 17, 26: TYPE1 results must not refer to earlier terms, and TYPE2
 * results must include recurrences. A second series then checks how a cubic recurrence is
 * bracketed, both in formula text and in Java.
 */
package search;

import app.sequence.RecurrenceFormula;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import org.junit.Test;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TypeSearchTest {

    @Test
    public void type1FindsFormulasInNAndType2Recurrences() {
        TermList terms = of("2, 5, 10, 17, 26");
        TypeSearch search = new TypeSearch(terms);
        SolutionList inN = search.search(terms, SearchType.TYPE1);
        SolutionList recurrences = search.search(terms, SearchType.TYPE2);
        String texts = "";
        for (RecurrenceFormula f : inN) {
            assertFalse(f.getFormulaText().contains("a[n-"));
            texts += f.getFormulaText() + ";";
        }
        assertTrue(texts.contains("n*n+1;"));
        // 37 is 6*6+1, the term after 26.
        assertEquals(37, inN.get(0).lastValue, 0);
        assertEquals(9, inN.get(0).index);
        for (RecurrenceFormula f : recurrences) {
            texts += f.getFormulaText() + ";";
        }
        // texts still holds the TYPE1 texts, so this searches both lists; at n=2, 2+2*2-1 = 5.
        assertTrue(texts.contains("a[n-1]+2*n-1;"));
        // An operand that is a sum is bracketed where a coefficient multiplies it.
        terms = of("1, 5, 17, 77, 197");
        RecurrenceFormula cubic = new TypeSearch(terms).search(terms, SearchType.TYPE2).get(1);
        // At n=3, 5+2*(8-2) = 17; at n=4, 17+2*(27+3) = 77.
        assertEquals("a[n-1]+2*((n-1)^3+(n-1)*(-1)^n)", cubic.getFormulaText());
        assertEquals("a[n-1]+2*(Math.pow(n-1, 3)+(n-1)*Math.pow(-1, n))", cubic.toJavaExpression());
    }
}
