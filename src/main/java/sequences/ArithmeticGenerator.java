/*
 * Supplies two question makers for alternating two-step series. Each builds its terms one by one
 * from a random first term and a parameter pair taken from its own bank. Each then fits a
 * recurrence to the terms, and that recurrence becomes the item's answer formula. createGenerators
 * clears and refills the shared generators list on each call, so one instance returns the same
 * list object every time. createExtraGenerators returns an empty list.
 */
package sequences;

import app.numberseries.OffsetPairBank;
import app.numberseries.ParamValues;
import app.numberseries.RandomDiffParams;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants;
import app.sequence.SequenceFitter;
import app.sequence.SequenceItem;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity.SeriesType;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class ArithmeticGenerator extends SequenceGenerator {

/**
 * Cleared and refilled by createGenerators; generateQuestions copies it before shuffling, so this
 * list keeps its order.
 */
ArrayList generators = new ArrayList();

    public ArithmeticGenerator(Difficulty d, int length) {
    super(d, length);
    }

    @Override
    public ArrayList createGenerators() {
        generators.clear();
        generators.add(new SeriesProvider() {

            final OffsetPairBank bank = new OffsetPairBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {

                int firstTerm = ExpressionUtils.randomInt(-10, 10);

                bank.fillPairs();
                ParamValues pair = bank.pollPairAlt();
                int diff1 = pair.getFirst();
                int diff2 = pair.getSecond();

                TermList terms = new TermList();
                terms.add(new SequenceItem(firstTerm, SequenceConstants.OperandType.NUMBER));

                // Progression alternates between the two differences
                for (int i = 1; i < length; i++) {
                    double next;
                    // Odd positions subtract diff2 and even ones add diff1, so firstTerm 3, diff1
                    // 4 and diff2 2 give 3, 1, 5, 3, 7. Indexes are 0-based here, with no
                    // placeholder term.
                    if (i % 2 == 0) {
                        next = terms.get(i-1).getValue() + diff1; // Add diff1
                    } else {
                        next = terms.get(i-1).getValue() - diff2; // Subtract diff2
                    }
                    terms.add(new SequenceItem(next, SequenceConstants.OperandType.NUMBER));
                }

                // The first formula the fitter returns is taken as the answer; if none fits, the
                // item is still returned with a null formula.
                SolutionList recFormulaList = SequenceFitter.fitAll(terms);

                RecurrenceFormula correctFormula = null;
                if (! recFormulaList.isEmpty()) {
                    correctFormula = recFormulaList.get(0);
                }

                ArrayList hiddenPositions = ExpressionUtils.buildLevelList(length);
                return new SeriesItem(SeriesType.ARITHMETIC_PROGRESSION, terms, hiddenPositions, correctFormula);
            }//getSeriesItem()

        });



        generators.add(new SeriesProvider() {

            final RandomDiffParams bank = new RandomDiffParams(difficulty);

            @Override
            public SeriesItem getSeriesItem() {

                // The start comes from ExpressionUtils.randomInt(-2, 2), a narrower range than the
                // first provider's, while later terms grow through repeated multiplication by s1.
                int firstTerm = ExpressionUtils.randomInt(-2, 2);
                bank.fillPairs();

                ParamValues pair = bank.pollPairAlt();
                int s1 = pair.getFirst();
                int s2 = pair.getSecond();

                TermList terms = new TermList();
                terms.add(new SequenceItem(firstTerm, SequenceConstants.OperandType.NUMBER));

                // Progression alternates between multiplying by s1 and subtracting s2
                for (int i = 1; i < length; i++) {
                    double next;
                    // Odd positions subtract s2 and even ones multiply by s1: firstTerm 2, s1 3
                    // and s2 1 give 2, 1, 3, 2, 6.
                    if (i % 2 == 0) {
                        next = terms.get(i-1).getValue() * s1; // Multiply by s1
                    } else {
                        next = terms.get(i-1).getValue() - s2; // Subtract s2
                    }
                    terms.add(new SequenceItem(next, SequenceConstants.OperandType.NUMBER));
                }

                SolutionList recFormulaList = SequenceFitter.fitAll(terms);

                RecurrenceFormula correctFormula = null;
                if (!recFormulaList.isEmpty()) {
                    correctFormula = recFormulaList.get(0);
                }

                ArrayList hiddenPositions = ExpressionUtils.buildLevelList(length);
                return new SeriesItem(SeriesType.ARITHMETIC_PROGRESSION, terms, hiddenPositions, correctFormula);
            }//getSeriesItem()

        });

        return generators;
    }

    @Override
    public ArrayList createExtraGenerators() {
        // No extra providers, so generateQuestions adds no extra items for this type.
        return new ArrayList();
    }
}
