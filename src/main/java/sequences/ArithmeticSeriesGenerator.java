/*
 * Builds arithmetic-progression questions through one SeriesProvider. The provider draws a first
 * term and a common difference from an OffsetPairBank, extends them to `length` terms, asks
 * ProgressionSolver for a formula, and packs terms, hidden positions and formula into a
 * SeriesItem. Each createGenerators call clears and refills the shared templates list, and no
 * extra generators are offered.
 */
package sequences;

import app.numberseries.OffsetPairBank;
import app.numberseries.ParamValues;

import app.sequence.ProgressionSolver;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceItem;
import app.sequence.SequenceConstants.OperandType;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity.SeriesType;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class ArithmeticSeriesGenerator extends SequenceGenerator {
    /**
     * Reused across calls; createGenerators clears it first so providers are not added twice.
     */
    ArrayList<SeriesProvider> templates = new ArrayList<>();
    public ArithmeticSeriesGenerator(Difficulty difficulty, int length)
    {
        super(difficulty, length);
    }
    @Override
    public ArrayList<SeriesProvider> createGenerators() {
        templates.clear();
        templates.add(new SeriesProvider() {
            // One bank per provider, created with the difficulty the generator was built with.
            OffsetPairBank bank = new OffsetPairBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                bank.fillPairs();
                ParamValues pair = bank.pollPair();
                // The pair's first value is the opening term and its second is the step; for
                // example a=3, d=4 and length 5 give 3, 7, 11, 15, 19.
                int a = pair.getFirst();
                int d  = pair.getSecond();
                TermList terms =  new TermList();
                terms.add(new SequenceItem(a, OperandType.NUMBER));
                for (int i = 1; i < length; i++)
                {
                    // Each term is the previous stored value plus d, so the terms are held as
                    // doubles even though a and d are ints.
                    double term = terms.get(i-1).getValue()+d;
                    terms.add(new SequenceItem(term,OperandType.NUMBER));
                }
                SolutionList solvedEqns =  new ProgressionSolver(false).solve(terms);
                // Stays null when the solver returns no solution, and the SeriesItem is then built
                // with a null formula.
                RecurrenceFormula formula = null;
                if(!solvedEqns.isEmpty())
                     formula = solvedEqns.get(0);

                ArrayList<Integer> hiddenPositions = ExpressionUtils.buildLevelList(length);
                return new SeriesItem(SeriesType.ARITHMETIC_PROGRESSION, terms,hiddenPositions,formula);
            }
        });
        return templates;
    }

    @Override
    public ArrayList<SeriesProvider> createExtraGenerators() {
        return new ArrayList<>();
    }
}
