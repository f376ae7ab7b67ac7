/*
 * Supplies one question maker for geometric series. Each call draws a first term and an integer
 * ratio as a pair from its bank and multiplies out the terms. ProgressionSolver then fits the
 * recurrence that serves as the answer formula.
 */
package sequences;

import app.numberseries.AsymmetricPairBank;
import app.numberseries.ParamValues;

import app.sequence.ProgressionSolver;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity.SeriesType;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class GeometricGenerator extends SequenceGenerator {


ArrayList generators = new ArrayList();


    public GeometricGenerator(Difficulty d, int seriesLength) {
        super(d, seriesLength);
    }

    @Override
    public ArrayList createGenerators() {
        // Clearing first keeps repeated calls from stacking duplicate providers in the shared
        // list.
        generators.clear();
        generators.add(new SeriesProvider() {

            final AsymmetricPairBank bank = new AsymmetricPairBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                bank.fillPairs();
                ParamValues pair = bank.pollPairAlt();

                int firstTerm = pair.getFirst();
                int ratio = pair.getSecond();

                TermList terms = new TermList();
                terms.add(new SequenceItem(firstTerm, OperandType.NUMBER ));

                for (int i = 1; i < length; i++) {
                    // Example: first term 3 and ratio 2 give 3, 6, 12, 24. A ratio of 0 makes
                    // every later term 0, and a negative ratio alternates signs.
                    double next = terms.get(i-1).getValue() * ratio; //a(i) = a(i-1) *r
                    terms.add(new SequenceItem(next, OperandType.NUMBER));
                }

                ProgressionSolver ps = new ProgressionSolver(false);
                SolutionList recFormulaList = ps.solve(terms);

                // Null when the solver returns nothing; the item is still built and returned.
                RecurrenceFormula correctFormula = null;
                if (!recFormulaList.isEmpty()) {
                    correctFormula = recFormulaList.get(0);
                }

                ArrayList hiddenPositions = ExpressionUtils.buildLevelList(length);
                return new SeriesItem(SeriesType.GEOMETRIC_PROGRESSION, terms, hiddenPositions, correctFormula);
            }//getSeriesItem()

        });

        return generators;

    }//createGenerators()


@Override
public ArrayList createExtraGenerators() {
    // Empty, so no extra items come from this type.
    return new ArrayList();
}


}
