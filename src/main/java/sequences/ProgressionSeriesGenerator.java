/*
 * Builds alternating-series questions from one provider. About one time in four it uses a single
 * arithmetic progression fitted by SequenceFitter. Otherwise it merges two sequences and solves
 * them with InterleavedSequenceSolver. The merged sequences come from the first question produced
 * by other generators, or from generateQuadraticTerms, and are laid out by position parity. Every
 * item hides positions length-3 and length, and has a null formula when no solution is found.
 */
package sequences;

import app.numberseries.QuestionBank;

import app.sequence.InterleavedSequenceSolver;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceFitter;
import app.sequence.SequenceItem;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SolveMethod;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity.SeriesType;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class ProgressionSeriesGenerator extends SequenceGenerator {
    /**
     * Cleared at the start of each createGenerators call before the single provider is added.
     */
    ArrayList<SeriesProvider> templates = new ArrayList<>();
    public ProgressionSeriesGenerator(Difficulty difficulty, int length)
    {
        super(difficulty, length);
    }
    // Terms a*(c*i)^2 + b for i = 1..N; index 0 stays zero
    public static double[] generateQuadraticTerms(int N,Difficulty difficulty)
    {
        // These defaults apply to any difficulty not matched below; with a=0 and b=0 every term is
        // zero.
        int a = 0; int b = 0; int c=1;
        if(difficulty == Difficulty.SIMPLE)
        {
            // SIMPLE keeps b at 0, so the terms are the squares of c, 2c, 3c and so on.
            a = 1; b = 0; c = ExpressionUtils.randomIntSigned(-2,3);
        }
        else if(difficulty == Difficulty.MEDIUM)
        {
            a = 1; c = ExpressionUtils.randomIntSigned(-3,4); b = ExpressionUtils.randomIntSigned(-3,3);
        }
        else if(difficulty == Difficulty.HARD)
        {
            // HARD widens the offset range compared with MEDIUM, while the multiplier range stays
            // the same.
            a = 1; c = ExpressionUtils.randomIntSigned(-3,4); b= ExpressionUtils.randomIntSigned(-30,30);
        }


        // Sized N+1 so the position i indexes T[i] directly; c=2, b=3 and N=3 give T = [0, 7, 19,
        // 39].
        double T[] = new double[N+1];
        for (int i = 1; i < N+1; i++)
            T[i] = a*(c*i)*(c*i) + b;

        return T;
    }
    @Override
    public ArrayList<SeriesProvider> createGenerators() {
        templates.clear();
        templates.add(new SeriesProvider() {
            QuestionBank bank = new QuestionBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                // Replaced in both branches below; it only stays empty if a solver returns an
                // empty list.
                SolutionList solvedEqns = new SolutionList();
                TermList terms = new TermList();
                // One time in four a single progression, otherwise two interleaved series
                if(ExpressionUtils.randomInt(0,100)%4==0)
                {   if(difficulty == Difficulty.SIMPLE)
                            terms = progressionSeries();
                    else if(difficulty == Difficulty.MEDIUM)
                                terms = progressionSeries();
                    else
                        terms = progressionSeries();
                    // A single progression is fitted as a whole, while the interleaved branch uses
                    // the dedicated solver.
                    solvedEqns =  SequenceFitter.fitAll(terms);
                }
                else
                {
                    // SIMPLE interleaves an arithmetic and a geometric progression, while the
                    // other levels interleave a progression with quadratic terms.
                    if(difficulty == Difficulty.SIMPLE)
                        terms = interleavedProgressions();
                    else if(difficulty == Difficulty.MEDIUM)
                        terms = mixedSeries();
                    else
                        terms = mixedSeries();

                    // The same GEOMETRIC_PROGRESSION_METHOD argument is passed whichever helper
                    // built the terms.
                    solvedEqns =  InterleavedSequenceSolver.solveInterleaved(terms,SolveMethod.GEOMETRIC_PROGRESSION_METHOD);
                }
                RecurrenceFormula formula = null;
                if(!solvedEqns.isEmpty())
                    formula = solvedEqns.get(0);

                ArrayList<Integer> hiddenPositions = new ArrayList<>();
                // Two fixed positions are hidden; with length 8 these are 5 and 8.
                hiddenPositions.add(length-3);
                hiddenPositions.add(length);
                // Tagged ALTERNATING_SERIES even when the single-progression branch was taken.
                return new SeriesItem(SeriesType.ALTERNATING_SERIES, terms,hiddenPositions,formula);
            }
        });
        return templates;
    }


    @Override
    public ArrayList<SeriesProvider> createExtraGenerators() {
        return new ArrayList<>();
    }

    TermList interleavedProgressions()
    {
        TermList terms = new TermList();
        // Takes the terms of the first question produced by a fresh generator of the same
        // difficulty and length; the cast assumes that question is a SeriesItem.
        TermList arithmeticTerms = ((SeriesItem) new ArithmeticSeriesGenerator(difficulty,length).generateQuestions(1).get(0)).terms;
        TermList geometricTerms = ((SeriesItem) new GeometricGenerator(difficulty,length).generateQuestions(1).get(0)).terms;
        int choice = ExpressionUtils.randomInt(0,1);
        // Sources are read at index i-1, so each must supply at least length terms.
        for (int i = 1; i < length+1; i++) {
            // When choice is 1, odd positions 1, 3, 5 take arithmetic terms and even positions
            // take geometric ones; when choice is 0 this is swapped.
            if(i%2 == choice)
               terms.add(new SequenceItem(arithmeticTerms.get(i-1).getValue(),OperandType.NUMBER));
            else
                terms.add(new SequenceItem(geometricTerms.get(i-1).getValue(),OperandType.NUMBER));
        }
        return terms;
    }

    TermList mixedSeries()
    {
        TermList terms = new TermList();
        TermList progression = new TermList();
        // The parity of the random value picks the progression type, and that progression is
        // always built with 7 terms.
        int choice = ExpressionUtils.randomInt(0,100);
        if(choice%2 == 0)
        progression = ((SeriesItem) new ArithmeticSeriesGenerator(difficulty,7).generateQuestions(1).get(0)).terms;
        else {
            progression = ((SeriesItem) new GeometricGenerator(difficulty, 7).generateQuestions(1).get(0)).terms;
        }
        // A second draw decides whether the progression or the quadratic term comes first in each
        // pair.
        choice = ExpressionUtils.randomInt(0,100);
        double[] quadTerms = generateQuadraticTerms(length,difficulty);

        // Each pass adds up to two terms, so the loop runs (length+1)/2 times. For length 7 it
        // runs 4 passes and breaks after the seventh term, leaving out the last pair's second
        // half. The progression index reaches (length+1)/2 - 1, which must stay within its 7
        // terms.
        for (int i = 1; i <= (length+1)/2; i++) {
            SequenceItem term1 = new SequenceItem(progression.get(i-1).getValue(),OperandType.NUMBER);
            // quadTerms starts its values at index 1, matching i here.
            SequenceItem term2 = new SequenceItem(quadTerms[i],OperandType.NUMBER);

            if(choice%2 == 0) {
                terms.add(term1);
                if(terms.size() >= length)
                    break;
                terms.add(term2);
            }
            else {
                terms.add(term2);
                if(terms.size() >= length)
                    break;
                terms.add(term1);
            }

        }
        return terms;
    }

    TermList progressionSeries()
    {
        TermList terms = new TermList();
        // Copies the first length values of the first generated question into new NUMBER items.
        TermList progression = ((SeriesItem) new ArithmeticGenerator(difficulty,length).generateQuestions(1).get(0)).terms;
        for (int i = 1; i < length+1; i++) {
            terms.add(new SequenceItem(progression.get(i-1).getValue(),OperandType.NUMBER));
        }
        return terms;
    }
}
