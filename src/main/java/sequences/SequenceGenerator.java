/*
 * Holds the difficulty and series length shared by every generator type, along with the machinery
 * they all use. Subclasses return SeriesProvider lists. generateQuestions cycles through a
 * shuffled copy of the main list, retries failed items, sometimes mixes in extras, then shuffles
 * and trims the result. The two static builders compute terms from Token functions over a 1-based
 * TermList and ask SequenceMatcher to recover the formula. They wrap the result as a
 * RecurrenceFormula inside a SeriesItem and return null when recovery fails.
 */
package sequences;

import app.numberseries.ParamValues;
import app.numberseries.QuestionBank;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceItem;
import app.sequence.Token;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.TermList;

import matcher.Solution;
import matcher.SequenceMatcher;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.NumberSeriesTestActivity.SeriesType;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

    /*
    Builds number-series questions from the generators supplied by subclasses.
     */

public abstract class SequenceGenerator {

    Difficulty difficulty;
    /**
     * Number of visible terms in each built series; the builders compute positions 1 to length.
     */
    int length;

    public SequenceGenerator(Difficulty d, int seriesLength) {
        difficulty = d;
        length = seriesLength;
    }

    public abstract ArrayList createGenerators();
    public abstract ArrayList createExtraGenerators();


    public static SeriesItem buildSimpleSeries(String formulaText, Token[] tokens, int length) {
        TermList series = new TermList();

        // Placeholder a0 keeps each list index equal to its position n, so token functions can
        // read a(n-1) as series.get(n-1); it is removed before returning.
        series.add(new SequenceItem(-11111, OperandType.ZERO_ITEM)); //a0
        for (int i = 1; i < length +1; i++)  {
            double next = 0;
            for (int token = 0; token < tokens.length; token++) {
                // Tokens are summed with no coefficients here, unlike in buildSeriesWithOperands.
                next += tokens[token].function.apply(series, i);
            }
            series.add(new SequenceItem(next, OperandType.NUMBER));
        }//for terms

        SequenceMatcher matcher = new SequenceMatcher(series, SequenceKind.SIMPLESEQUENCE,null);
        Solution solution = matcher.guessFormulaPlain(tokens);
        // generateQuestions treats null as a failed attempt and retries.
        if (solution == null) return null; //the provided series does not match
        solution.description = formulaText;

        //--------------------------
        RecurrenceFormula correctFormula = new RecurrenceFormula();
        correctFormula.generation = 1;
        correctFormula.note = "";

        correctFormula.tokens.addAll(solution.tokens);
        correctFormula.constants = solution.coefficients;
        correctFormula.template = solution.description;
        correctFormula.getFormula();
        correctFormula.computeError(series, SequenceKind.SIMPLESEQUENCE);
        correctFormula.extraInfo = correctFormula.getIndexRange();
        //------------------------

        // Remove the dummy term at index 0 to get the final 1-based sequence
        series.remove(0);

        ArrayList hiddenPositions = ExpressionUtils.buildLevelList(length);
        return new SeriesItem(SeriesType.COMPLEX_PATTERN_SERIES, series, hiddenPositions, correctFormula);



    }//buildSimpleSeries

    public static SeriesItem buildSeriesWithOperands(String formulaText, Token[] tokens, int length, Difficulty difficulty, QuestionBank bank) {

        TermList series = new TermList();

        series.add(new SequenceItem(-11111, OperandType.ZERO_ITEM)); //a0

        int order = 0;
        String indices = "";
        for (Token token: tokens) indices += " " + token.getName();
        // The deepest back-reference among the token names sets the order: a[n-3] gives 4, a[n-2]
        // gives 3, a[n-1] gives 2 and none gives 1. The number of seed terms is order minus one.
        if (indices.contains("a[n-3]")) order = 4;
        else if (indices.contains("a[n-2]")) order = 3;
        else if (indices.contains("a[n-1]")) order = 2;
        else order = 1;

        // Seeding leaves series.size() equal to order, which is why the main loop starts at i =
        // order.
        if (order == 2) {
            bank.fillPrimary();
            ParamValues firstTerm = bank.pollPrimary();
            series.add(new SequenceItem(firstTerm.getFirst(), OperandType.NUMBER)); //a1 if needed
        }//order 1
        else
        if (order ==3) {
            bank.fillPairs();
            ParamValues firstTerms = bank.pollPairAlt();
            series.add(new SequenceItem(firstTerms.getFirst(), OperandType.NUMBER)); //a1
            series.add(new SequenceItem(firstTerms.getSecond(), OperandType.NUMBER)); //a2 if needed
        }//order 2
        else
        if (order ==4) {
            bank.fillTriples();
            ParamValues firstTerms = bank.takeFirst(bank.tripleTerms);
            series.add(new SequenceItem(firstTerms.getFirst(), OperandType.NUMBER)); //a1
            series.add(new SequenceItem(firstTerms.getSecond(), OperandType.NUMBER)); //a2 if needed
            series.add(new SequenceItem(firstTerms.getThird(), OperandType.NUMBER)); //a3 if  needed
        }//order 3

        //N-Tokens
        double[] coefs = new double[tokens.length];
        // The coefficient count follows the token count: one token draws a single value from the
        // secondary pool, and two draw a non-zero pair.
        if (tokens.length ==1) {
            bank.fillSecondary();
            ParamValues singleCoef = bank.pollSecondary();
            coefs[0] = singleCoef.getFirst();
        }
        else
        if (tokens.length ==2) {
            bank.fillNonZeroPairs();
            ParamValues pairCoef = bank.pollNonZeroPair();
            coefs[0] = pairCoef.getFirst();
            coefs[1] = pairCoef.getSecond();
        }

        // Start right after the preset initial terms
        int startIndex = order;
        // Example for order 2 and length 4: the series starts as [a0, a1] and i runs from 2 to 4.
        // Each step reads a(i-1) at index i-1 before appending a(i), ending with five entries
        // before a0 is dropped.
        for (int i = startIndex; i < length +1; i++)  {
            double next = 0;
            for (int token = 0; token < tokens.length; token++) {
                next += coefs[token]* tokens[token].function.apply(series, i);
            }
            series.add( new SequenceItem(next, OperandType.NUMBER));

        }//for terms

        SequenceMatcher matcher = new SequenceMatcher(series, SequenceKind.SIMPLESEQUENCE,null);
        // The matcher sees only the series and the token set, so it may fit coefficients other
        // than the drawn ones.
        Solution solution = matcher.guessFormulaPlain(tokens);

        if(solution == null)
            return null;

        // Reject solutions whose coefficients differ from the chosen ones
        for (int i = 0; i < coefs.length; i++) {
            // Coefficients are compared in token order. A difference beyond
            // ExpressionUtils.EPSILON, such as 2.0 found for a drawn 3.0, discards the whole
            // series.
            double requiredValue = coefs[i];
            double foundValue = (Double) solution.coefficients.get(i);
            if (Math.abs(requiredValue - foundValue) > ExpressionUtils.EPSILON)
                return null;
        }
        // The caller's template replaces the matcher's description and then becomes the formula's
        // template.
        solution.description = formulaText;

        //--------------------------
        RecurrenceFormula correctFormula = new RecurrenceFormula();
        correctFormula.generation = 1;
        correctFormula.note = "";

        correctFormula.tokens.addAll(solution.tokens);
        correctFormula.constants = solution.coefficients;
        correctFormula.template = solution.description;
        correctFormula.getFormula();
        correctFormula.computeError(series, SequenceKind.SIMPLESEQUENCE);
        correctFormula.extraInfo = correctFormula.getIndexRange();
        //------------------------

        // Remove the dummy term at index 0 to get the final 1-based sequence
        series.remove(0);

        ArrayList hiddenPositions = ExpressionUtils.buildLevelList(length);
        return new SeriesItem(SeriesType.COMPLEX_PATTERN_SERIES, series, hiddenPositions, correctFormula);

    }//buildSeriesWithOperands(...)


    public List generateQuestions(int size) {
        List questions = new ArrayList<>();

        // Each call rebuilds the subclass's providers; the copy is shuffled so that the subclass
        // list keeps its order.
        ArrayList generators = createGenerators();
        ArrayList randomGenerators = new ArrayList(generators );

        Collections.shuffle(randomGenerators);
        int generatorCount = randomGenerators.size();


        for (int i = 0; i < size; i++) {
            // At least one provider is needed whenever size > 0, since the modulo divides by
            // generatorCount. With three providers and size 7, they are used 3, 2 and 2 times.
            int index = i % generatorCount; // cycle through the generators

            SeriesItem item = ((SeriesProvider)randomGenerators.get(index)).getSeriesItem();
            if (item == null) {
                item = ((SeriesProvider)randomGenerators.get(index)).getSeriesItem(); //retry once!!
            }

            if (item == null) {
                item = ((SeriesProvider)randomGenerators.get(index)).getSeriesItem(); //retry twice!!
            }
            // After three null results the slot is skipped, so fewer than size regular items can
            // come back.
            if (item != null) {
                questions.add(item);
            }

        }

        // Occasionally add items from the extra generators
        ArrayList extraGenerators = createExtraGenerators();
        for (int i = 0; i < extraGenerators.size(); i++) {

            final int extraProbability = 5;
            // Only draws of 0 or 5 pass this test, so each extra provider is tried on a minority
            // of calls.
            if (ExpressionUtils.randomInt(0, 8) % extraProbability != 0)
                continue;

            SeriesItem extraItem = ((SeriesProvider)extraGenerators.get(i)).getSeriesItem();

            if (extraItem == null) {
                extraItem = ((SeriesProvider)extraGenerators.get(i)).getSeriesItem(); //retry once!!
            }

            if (extraItem == null) {
                extraItem = ((SeriesProvider)extraGenerators.get(i)).getSeriesItem(); //retry twice!!
            }

            if (extraItem != null) {
                questions.add(extraItem);
            }

        }//for extraGenerators

        // Shuffling before trimming means extra items can displace regular ones. subList returns a
        // view backed by the list, not a copy.
        Collections.shuffle(questions);
        if (questions.size() >= size)
            return questions.subList(0, size);
        else
        return questions;
    }

}
