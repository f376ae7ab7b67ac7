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
        assertEquals(37, inN.get(0).lastValue, 0);
        assertEquals(9, inN.get(0).index);
        for (RecurrenceFormula f : recurrences) {
            texts += f.getFormulaText() + ";";
        }
        assertTrue(texts.contains("a[n-1]+2*n-1;"));
    }
}
