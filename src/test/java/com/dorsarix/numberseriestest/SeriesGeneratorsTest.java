/*
 * Checks random number-series generators against rules that every draw must satisfy, since the
 * exact terms cannot be predicted. Each template generator's questions are re-evaluated term by
 * term through the generator's own formula. So is the series from each of its extra generators.
 * Arithmetic, geometric and progression generators are checked for a constant step, a constant
 * ratio and fixed hidden positions. Two tests call SequenceGenerator.buildSeriesWithOperands
 * directly with a UnitStepBank preloaded with one set of values, so the resulting terms are fully
 * determined. assertHidden holds the shared rule for which two positions are hidden.
 */
package com.dorsarix.numberseriestest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.numberseries.ParamValues;
import app.numberseries.UnitStepBank;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.SequenceItem;
import app.sequence.Token;
import app.sequence.math.TermList;

import sequences.ArithmeticSeriesGenerator;
import sequences.FibonacciSeriesGenerator;
import sequences.GeometricGenerator;
import sequences.PolynomialGenerator;
import sequences.PrimeGenerator;
import sequences.ProgressionSeriesGenerator;
import sequences.RecurrenceSeriesGenerator;
import sequences.SequenceGenerator;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Generated series are random, so these check what holds for every draw. */
public class SeriesGeneratorsTest {

    /**
     * Runs over every difficulty: each generator yields ten questions, each extra generator adds
     * one item, and all of them are checked the same way.
     */
    @Test
    public void everyTemplateSeriesFitsItsFormulaFromItsFirstIndex() throws Exception {
        for (Difficulty d : Difficulty.values()) {
            SequenceGenerator[] generators = {new PolynomialGenerator(d, 5), new PrimeGenerator(d, 7),
                    new FibonacciSeriesGenerator(d, 7), new RecurrenceSeriesGenerator(d, 7)};
            for (SequenceGenerator generator : generators) {
                // The questions are copied into a new list so the extra items can be appended to
                // them.
                List items = new ArrayList(generator.generateQuestions(10));
                for (Object extra : generator.createExtraGenerators()) {
                    items.add(((SeriesProvider) extra).getSeriesItem());
                }
                for (Object o : items) {
                    SeriesItem item = (SeriesItem) o;
                    TermList numbered = new TermList();
                    // A placeholder at index 0 shifts the terms so that numbered.get(n) is term n,
                    // which is how evaluate is handed the series; item.terms.get(n - 1) names the
                    // same term.
                    numbered.add(new SequenceItem(-11111, OperandType.ZERO_ITEM));
                    numbered.addAll(item.terms);
                    boolean allZero = true;
                    // Takes the single character at offset 2 of the index range text as the first
                    // n, so only a one-digit start parses; terms before it are seeds the formula
                    // need not reproduce.
                    int first = Integer.parseInt(item.generator.getIndexRange().substring(2, 3));
                    for (int n = first; n <= item.terms.size(); n++) {
                        // The formula is evaluated in floating point, so a 1e-6 tolerance absorbs
                        // rounding.
                        assertEquals(item.terms.get(n - 1).getValue(), item.generator.evaluate(numbered, n), 1e-6);
                        allZero &= item.terms.get(n - 1).getValue() == 0;
                    }
                    // A series of all zeros would fit many formulas, so at least one checked term
                    // must be non-zero.
                    assertFalse(allZero);
                    assertHidden(item, item.terms.size());
                }
            }
        }
    }

    /** An alternating sign is written (-1)^n: -1^n reads as -(1^n). */
    @Test
    public void alternatingSignsAreWrittenWithTheMinusOneBracketed() {
        for (SeriesProvider template : new RecurrenceSeriesGenerator(Difficulty.HARD, 7).createGenerators()) {
            SeriesItem item = template.getSeriesItem();
            assertFalse(item.generator.getFormulaText(), item.generator.getFormulaText().contains("-1^"));
        }
    }

    /**
     * Arithmetic differences are compared with delta 0, so every step must equal the first one
     * exactly; each geometric term must equal the first ratio times the term before it.
     */
    @Test
    public void progressionsKeepTheirStepAndAlternatingSeriesHideTwoTerms() {
        for (Difficulty d : Difficulty.values()) {
            for (Object o : new ArithmeticSeriesGenerator(d, 7).generateQuestions(10)) {
                TermList terms = ((SeriesItem) o).terms;
                double step = terms.get(1).getValue() - terms.get(0).getValue();
                // A zero step would make every term equal.
                assertNotEquals(0, step, 0);
                for (int i = 1; i < terms.size(); i++) {
                    assertEquals(step, terms.get(i).getValue() - terms.get(i - 1).getValue(), 0);
                }
                assertNotNull(((SeriesItem) o).generator);
                // A seven-term arithmetic series hides the 7th term and one of positions 2 to 6.
                assertHidden((SeriesItem) o, 7);
            }
            for (Object o : new GeometricGenerator(d, 7).generateQuestions(10)) {
                TermList terms = ((SeriesItem) o).terms;
                double ratio = terms.get(1).getValue() / terms.get(0).getValue();
                for (int i = 1; i < terms.size(); i++) {
                    assertEquals(ratio * terms.get(i - 1).getValue(), terms.get(i).getValue(), 0);
                }
                assertNotNull(((SeriesItem) o).generator);
            }
            for (Object o : new ProgressionSeriesGenerator(d, 8).generateQuestions(10)) {
                SeriesItem item = (SeriesItem) o;
                assertEquals(8, item.terms.size());
                // Eight-term progressions always hide the 5th and the 8th term.
                assertEquals(Arrays.asList(5, 8), item.hiddenPositions);
                // A series no solver explains (zero terms) has no formula and the screen skips it.
                assertTrue(item.generator == null || !item.generator.getFormulaText().contains("NaN"));
            }
        }
    }

    @Test
    public void seriesWithOperandsUsesTheDrawnCoefficients() throws Exception {
        UnitStepBank bank = new UnitStepBank(Difficulty.SIMPLE);
        bank.nonZeroPairs.add(new ParamValues(3, -2, 0));
        // Only indexes 1 to 5 are read for the five terms, giving 2, 3, 5, 7, 11; the -1 at index
        // 0 is not reached here.
        int[] primes = {-1, 2, 3, 5, 7, 11};
        Token[] tokens = {new Token(TokenType.OPERAND, "(Prime Numbers)", (terms, n) -> primes[n]),
                new Token(TokenType.OPERAND, "1", (terms, n) -> 1)};

        // The expected terms show the drawn pair used as coefficients on the two operands: 3 * 2 -
        // 2 * 1 = 4, 3 * 3 - 2 = 7, and so on up to 3 * 11 - 2 = 31.
        SeriesItem item = SequenceGenerator.buildSeriesWithOperands("", tokens, 5, Difficulty.SIMPLE, bank);
        assertEquals(Arrays.asList(4.0, 7.0, 13.0, 19.0, 31.0), values(item));
        assertEquals(Arrays.asList(3.0, -2.0), item.generator.constants.subList(0, 2));
        // Building the series takes the pair out of the bank, leaving it empty.
        assertTrue(bank.nonZeroPairs.isEmpty());
    }

    /** A series that reads a[n-3] is seeded with a drawn triple. */
    @Test
    public void thirdOrderSeriesIsSeededWithATriple() {
        UnitStepBank bank = new UnitStepBank(Difficulty.SIMPLE);
        bank.tripleTerms.add(new ParamValues(2, 3, 4));
        // For n up to 3 the lambda reads terms.get(n); only later terms copy the term three places
        // back.
        Token[] tokens = {new Token(TokenType.OPERAND, "a[n-3]", (terms, n) -> terms.get(n > 3 ? n - 3 : n).getValue())};

        SeriesItem item = SequenceGenerator.buildSeriesWithOperands("", tokens, 6, Difficulty.SIMPLE, bank);
        // The triple fills the first three terms and each later term repeats the one three places
        // before it, so 2, 3, 4 recurs.
        assertEquals(Arrays.asList(2.0, 3.0, 4.0, 2.0, 3.0, 4.0), values(item));
    }

    /**
     * Unboxes the term values into a list so it can be compared with Arrays.asList of doubles.
     */
    private static List<Double> values(SeriesItem item) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < item.terms.size(); i++) {
            values.add(item.terms.get(i).getValue());
        }
        return values;
    }

    /** The last term and one before it are hidden, never the first. */
    private static void assertHidden(SeriesItem item, int length) {
        assertEquals(2, item.hiddenPositions.size());
        int middle = (Integer) item.hiddenPositions.get(0);
        // The first hidden position must lie strictly between 1 and length, for example 2 to 6 for
        // seven terms.
        assertTrue(middle > 1 && middle < length);
        assertEquals(length, item.hiddenPositions.get(1));
    }
}
