/*
 * Generates candidate formulas for a list of sequence terms and passes each one to the inherited
 * guessFormula, addSolution and addCandidate calls. addStandardFormulas first fits fixed operand
 * sets and queues fixed postfix token lists. It then calls searchQuadraticFormulas and
 * searchCubicAndRootFormulas, and finally, only when config.enabled is true, adds word-based
 * lookup tables. Every token wraps one of the static helpers, which computes a single operand
 * value for index n from the TermList it is given. The search method also solves offsets from the
 * first run of known consecutive terms, which the finder methods at the end of the class locate in
 * the inherited terms field.
 */
package matcher;

import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.Token;
import app.sequence.math.ConfigFlags;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.TermList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds candidate formulas for the term list through the inherited guessFormula, addSolution and
 * addCandidate. Each static helper below gives one operand value for index n, where a[n-1] is
 * terms.get(n-1). Helpers that read a[n-1] need n >= 1, and those that read a[n-2] need n >= 2.
 * Several helpers share a body, but each token points at its own helper, so editing one changes
 * only that formula.
 */
public class SequenceMatcher extends RecurrenceSolver {
    /**
     * Read only at the end of addStandardFormulas, where its enabled flag decides whether the
     * fourteen word-based letter tables are offered as candidates.
     */
    ConfigFlags config;

    /**
     * Hands the term list and kind to RecurrenceSolver, which supplies the terms field that the
     * search and finder methods read. The config is kept for the final step of
     * addStandardFormulas.
     */
    public SequenceMatcher(TermList termList, SequenceKind kind, ConfigFlags config) {
        super(termList, kind);
        this.config = config;
    }

    /**
     * Left operand of the c0*a[n-1] + c1*(n+X)^3 fits in searchCubicAndRootFormulas. For n = 3 it
     * reads terms.get(2).
     */
    private static double prevForOffsetCube(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The a[n-1] half of the a[n-1] + prime*(-1)^(n+1) fit. Its partner, reverseAlternatingPrime,
     * indexes the primes table with n itself rather than n-1.
     */
    private static double prevPlusReverseAlternatingPrimePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The a[n-1] operand of the first a[n-1] + (-1)^n*n fit, paired with alternatingN.
     */
    private static double prevPlusAlternatingNPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Index operand of the last fit in addStandardFormulas, a[n-1]*a[n-1] + n, paired with
     * prevSquaredForIndex.
     */
    private static double indexForPrevSquared(TermList terms, int n) {
        return n;
    }

    /**
     * Left operand of a[n-1]*n + n. With a[n-1] = 4 and n = 3 it gives 12; the plain n comes from
     * prevTimesNPlusNIndex.
     */
    private static double prevTimesNPlusNPrev(TermList terms, int n) {
        return terms.get(n-1).getValue()*n;
    }

    /**
     * Adds the offset stored at values[index] to a[n-2] - a[n-1] and squares the sum. The lambda
     * captures the list and the position, so the offset is looked up on every call. With a[n-2] =
     * 3, a[n-1] = 5 and X = 6 it returns 16.
     */
    private static double differenceWithOffsetSquared(List<Double> values, int index, TermList terms, int n) {
        return Math.pow(terms.get(n-2).getValue()-terms.get(n-1).getValue()+values.get(index), 2);
    }

    /**
     * Lookup table for n from 1 to 11; n = 5 reads values[4] = 5. The terms are ignored. An n of 0
     * or above 11 throws ArrayIndexOutOfBoundsException.
     */
    private static double fibonacciNumber(TermList terms, int n) {
        final int[] values = new int[] { 1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89};
        return values[n - 1];
    }

    /**
     * Math.pow with base -1 and a whole exponent gives exactly +1 or -1, so n = 3 yields -3 and n
     * = 4 yields 4.
     */
    private static double alternatingN(TermList terms, int n) {
        return Math.pow(-1, n) * n;
    }

    /**
     * Seven-entry table, valid for n from 1 to 7; any other n throws
     * ArrayIndexOutOfBoundsException. It is offered only when config.enabled is true.
     */
    private static double englishWeekdayLettersFromSunday(TermList terms, int n) {
        final int[] values = new int[] { 19, 13, 20, 23, 20, 6, 19 };
        return values[n - 1];
    }

    /**
     * Plain n operand that goes with prevTimesNPlusNPrev in the a[n-1]*n + n fit.
     */
    private static double prevTimesNPlusNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * Same shape as differenceWithOffsetSquared, but it adds the two earlier terms. With a[n-2] =
     * 1, a[n-1] = 2 and X = -9 it gives (1+2-9)^2 = 36.
     */
    private static double sumWithOffsetSquared(List<Double> values, int index, TermList terms, int n) {
        return Math.pow(terms.get(n-2).getValue()+terms.get(n-1).getValue()+values.get(index), 2);
    }

    /**
     * Indexes by n, not n-1, so it relies on the primes table built in addStandardFormulas, which
     * has -1 at position 0. n = 1 gives 2*(+1) = 2 and n = 2 gives 3*(-1) = -3. An n of 12 or more
     * runs past that twelve-entry table.
     */
    private static double reverseAlternatingPrime(int[] values, TermList terms, int n) {
        return values[n] * Math.pow(-1, n + 1);
    }

    /**
     * The a[n-1] operand of the second a[n-1] + (-1)^n*n*n fit, the one built with
     * secondAlternatingSquare.
     */
    private static double secondAlternatingSquarePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Seven-entry table with the same bounds as englishWeekdayLettersFromSunday. Its entries are
     * that table's entries shifted one place left, with the first entry moved to the end.
     */
    private static double englishWeekdayLettersFromMonday(TermList terms, int n) {
        final int[] values = new int[] { 13, 20, 23, 20, 6, 19, 19 };
        return values[n - 1];
    }

    /**
     * Middle factor of the (n+2)*(n+1)*(n+2) postfix list; for n = 1 the whole list comes to 3*2*3
     * = 18.
     */
    private static double productNPlusOne(TermList terms, int n) {
        return n + 1;
    }

    /**
     * k is fixed when the token is built in searchCubicAndRootFormulas; with a[n-1] = 2, k = 3 and
     * n = 2 it gives 2*5 = 10.
     */
    private static double prevTimesOffsetIndex(double d, TermList terms, int n) {
        return terms.get(n-1).getValue()*(d+n);
    }

    /**
     * The a[n-2] operand of c0*a[n-2] + c1*(-1)^(n+1)*a[n-1]. For n = 4 it reads terms.get(2).
     */
    private static double prevPrevPlusAlternatingPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    /**
     * Gives -9 at n = 3 and 16 at n = 4. The int product n*n stays exact below n = 46341.
     */
    private static double secondAlternatingSquare(TermList terms, int n) {
        return Math.pow(-1, n) * n * n;
    }

    /**
     * Twelve-entry table, valid for n from 1 to 12; it is offered only when config.enabled is
     * true.
     */
    private static double englishMonthLetters(TermList terms, int n) {
        final int[] values = new int[] { 10, 6, 13, 1, 13, 10, 10, 1, 19, 15, 14, 4 };
        return values[n - 1];
    }

    /**
     * Single operand of the a[n-1]*n + k fit; a[n-1] = 6 at n = 4 gives 24.
     */
    private static double prevTimesN(TermList terms, int n) {
        return terms.get(n-1).getValue()*n;
    }

    /**
     * Uses the same k as prevTimesOffsetIndex, so both operands of that fit share one offset: k =
     * 3 and n = 2 give 5.
     */
    private static double offsetIndex(double d, TermList terms, int n) {
        return d+n;
    }

    /**
     * Keeps the sign of a[n-1] on odd n and flips it on even n: a[n-1] = 7 gives 7 at n = 3 and -7
     * at n = 4.
     */
    private static double alternatingPrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue() * Math.pow(-1, n+1);
    }

    /**
     * First operand of the (a[n-1]*a[n-2])*4 postfix list. The 4.0 is a constant token, not a
     * fitted coefficient.
     */
    private static double productTimesFourPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Eleven-entry table, valid for n from 1 to 11.
     */
    private static double straightLineLetters(TermList terms, int n) {
        final int[] values = new int[] { 1, 5, 6, 8, 9, 11, 12, 13, 14, 20, 22 };
        return values[n - 1];
    }

    /**
     * Operand of the n^2 + k fit, computed in int arithmetic; n = 7 gives 49.
     */
    private static double indexSquared(TermList terms, int n) {
        return n * n;
    }

    /**
     * Same product as prevTimesOffsetIndex, but fed with the k solved for the alternating fit:
     * a[n-1] = 4, k = 3 and n = 2 give 20.
     */
    private static double prevTimesAlternatingOffsetIndex(double d, TermList terms, int n) {
        return terms.get(n-1).getValue()*(d+n);
    }

    /**
     * Squares by multiplication, so a[n-2] = -3 still gives 9.
     */
    private static double prevPrevSquared(TermList terms, int n) {
        return terms.get(n-2).getValue() * terms.get(n-2).getValue();
    }

    /**
     * The a[n-1] partner of secondAlternatingN in the second a[n-1] + (-1)^n*n fit.
     */
    private static double secondAlternatingNPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Eleven-entry table, valid for n from 1 to 11.
     */
    private static double curvedLetters(TermList terms, int n) {
        final int[] values = new int[] { 2, 3, 4, 7, 10, 15, 16, 17, 18, 19, 21 };
        return values[n - 1];
    }

    /**
     * The a[n-1] operand of the first a[n-1] + n fit.
     */
    private static double prevPlusNPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * With k = 3, n = 2 gives 5 and n = 3 gives -6, because the sign follows the parity of n.
     */
    private static double alternatingOffsetIndex(double d, TermList terms, int n) {
        return (d+n)*Math.pow(-1, n);
    }

    /**
     * Second operand of the a[n-2]^2 + a[n-1]^2 fit; a[n-1] = -4 gives 16.
     */
    private static double prevSquaredWithPrevPrev(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue();
    }

    /**
     * Same values as alternatingN, returned separately for the second a[n-1] + (-1)^n*n fit.
     */
    private static double secondAlternatingN(TermList terms, int n) {
        return Math.pow(-1, n) * n;
    }

    /**
     * Eight-entry table, valid for n from 1 to 8.
     */
    private static double englishNumberNameLetters(TermList terms, int n) {
        final int[] values = new int[] { 15, 20, 20, 6, 6, 19, 19, 5 };
        return values[n - 1];
    }

    private static double prevPlusNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * Operand of the first fit in addStandardFormulas, c0*a[n-1] + c1.
     */
    private static double linearPrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Computed in int arithmetic; n = 1 gives 16.
     */
    private static double nPlusThreeSquared(TermList terms, int n) {
        return (n+3)*(n+3);
    }

    /**
     * a[n-1]^2 for the a[n-1]*a[n-1] + (-1)^n fit; a[n-1] = 3 gives 9.
     */
    private static double prevSquaredForAlternatingSign(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue();
    }

    /**
     * Eleven-entry table, valid for n from 1 to 11.
     */
    private static double englishConsonantSoundLetters(TermList terms, int n) {
        final int[] values = new int[] { 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 14 };
        return values[n - 1];
    }

    private static double prevPlusNPlusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Operand of the second fit in addStandardFormulas; a[n-1] = 3 gives 9.
     */
    private static double squaredPrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue();
    }

    /**
     * Returns 1 for every n, so its coefficient c[1] works as a second constant beside c[2], as
     * the matching description spells out.
     */
    private static double constantForNPlusThree(TermList terms, int n) {
        return 1;
    }

    /**
     * The (-1)^n operand beside a[n-1]*a[n-1]: +1 on even n and -1 on odd n.
     */
    private static double alternatingSignForSquare(TermList terms, int n) {
        return Math.pow(-1, n);
    }

    /**
     * The a[n-2] operand of (a[n-1]-a[n-2])*5+10. The 5 and the 10 are constant tokens.
     */
    private static double differencePlusTenPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    private static double prevPlusNPlusOneIndex(TermList terms, int n) {
        return n + 1;
    }

    /**
     * Third factor of the (n-1)^3 product in the postfix list; n = 3 makes the product 2*2*2 = 8.
     */
    private static double cubeThirdNMinusOne(TermList terms, int n) {
        return n-1;
    }

    /**
     * Computed in int arithmetic; n = 2 gives 16.
     */
    private static double nPlusTwoSquared(TermList terms, int n) {
        return (n+2)*(n+2);
    }

    /**
     * The a[n-1] operand of the a[n-1] + (2n+3)^2 fit.
     */
    private static double prevPlusTwoNPlusThreeSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Six-entry table, valid for n from 1 to 6.
     */
    private static double englishVowelSoundLetters(TermList terms, int n) {
        final int[] values = new int[] { 1, 5, 9, 15, 21, 25 };
        return values[n - 1];
    }

    private static double prevPlusSquaredNPlusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevForN(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Constant 1 beside (n+2)^2; it plays the same role as constantForNPlusThree.
     */
    private static double constantForNPlusTwo(TermList terms, int n) {
        return 1;
    }

    /**
     * Computed with Math.pow on an int base; n = 1 gives 25.
     */
    private static double twoNPlusThreeSquared(TermList terms, int n) {
        return Math.pow(n * 2 + 3, 2);
    }

    /**
     * Twelve-entry table, valid for n from 1 to 12.
     */
    private static double alternatingLetterPairs(TermList terms, int n) {
        final int[] values = new int[] { 24, 23, 3, 4, 22, 21, 5, 6, 20, 19, 7, 8 };
        return values[n - 1];
    }

    /**
     * Computed with Math.pow; n = 2 gives 9.
     */
    private static double squaredNPlusOne(TermList terms, int n) {
        return Math.pow(n + 1, 2);
    }

    private static double shiftedIndexN(TermList terms, int n) {
        return n;
    }

    /**
     * Same value as squaredNPlusOne, but computed in int arithmetic and used by the (n+1)*(n+1) +
     * c[1] + c[2] fit.
     */
    private static double nPlusOneSquared(TermList terms, int n) {
        return (n + 1)*(n + 1);
    }

    private static double prevPlusTwoNPlusOneSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Twelve-entry table, valid for n from 1 to 12.
     */
    private static double russianMonthLetters(TermList terms, int n) {
        final int[] values = new int[] { 33, 22, 14, 1, 14, 10, 10, 1, 19, 16, 15, 5 };
        return values[n - 1];
    }

    /**
     * The factor n-1 makes this operand zero at n = 1 whatever a[0] is; a[n-1] = 5 at n = 3 gives
     * 10.
     */
    private static double prevTimesNMinusOneForAlternating(TermList terms, int n) {
        return terms.get(n-1).getValue()*(n-1);
    }

    private static double prevForNPlusOne(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The first eleven primes, for n from 1 to 11: n = 1 gives 2 and n = 5 gives 11. Unlike
     * primeAtIndex, it subtracts 1 from n, because this table has nothing before 2.
     */
    private static double primeNumber(TermList terms, int n) {
        final int[] values = new int[] { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31 };
        return values[n - 1];
    }

    /**
     * Computed with Math.pow; n = 2 gives 25.
     */
    private static double twoNPlusOneSquared(TermList terms, int n) {
        return Math.pow(n * 2 + 1, 2);
    }

    /**
     * Seven-entry table, valid for n from 1 to 7.
     */
    private static double russianWeekdayLetters(TermList terms, int n) {
        final int[] values = new int[] { 17, 3, 19, 25, 17, 19, 3 };
        return values[n - 1];
    }

    /**
     * n = 1 gives 0, n = 2 gives 1 and n = 3 gives -2.
     */
    private static double alternatingNMinusOne(TermList terms, int n) {
        return Math.pow(-1, n)*(n-1);
    }

    private static double shiftedIndexNPlusOne(TermList terms, int n) {
        return n + 1;
    }

    /**
     * Constant 1 beside (n+1)^2, so c[1] adds to the constant c[2].
     */
    private static double constantForNPlusOne(TermList terms, int n) {
        return 1;
    }

    private static double prevPlusTwoNMinusOneSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Ten-entry table, valid for n from 1 to 10.
     */
    private static double russianNumberNameLetters(TermList terms, int n) {
        final int[] values = new int[] { 16, 5, 20, 25, 17, 26, 19, 3, 5, 5 };
        return values[n - 1];
    }

    /**
     * Last factor of the (n+2)*(n+1)*(n+2) postfix list.
     */
    private static double productNPlusTwoSecond(TermList terms, int n) {
        return n + 2;
    }

    private static double prevForNPlusTwo(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Zero at n = 2. n = 1 gives 1, because squaring removes the sign of n-2.
     */
    private static double nMinusTwoSquared(TermList terms, int n) {
        return (n-2)*(n-2);
    }

    /**
     * Computed with Math.pow; n = 3 gives 25.
     */
    private static double twoNMinusOneSquared(TermList terms, int n) {
        return Math.pow(n * 2 - 1, 2);
    }

    /**
     * Eleven-entry table, valid for n from 1 to 11.
     */
    private static double russianVowelSoundLetters(TermList terms, int n) {
        final int[] values = new int[] { 1, 6, 7, 10, 11, 16, 21, 29, 31, 32, 33 };
        return values[n - 1];
    }

    private static double prevPlusAlternatingSignPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double shiftedIndexNPlusTwo(TermList terms, int n) {
        return n+2;
    }

    /**
     * Constant 1 beside (n-2)^2, in the same role as the other constant helpers.
     */
    private static double constantForNMinusTwo(TermList terms, int n) {
        return 1;
    }

    /**
     * Operand of the n + k fit. Since a[n] is terms.get(n), terms 2, 5, 8 at n = 0, 1, 2 would fit
     * c[0] = 3 and c[1] = 2.
     */
    private static double linearIndex(TermList terms, int n) {
        return n;
    }

    /**
     * Fourteen-entry table, valid for n from 1 to 14; it is the longest of the word tables.
     */
    private static double russianConsonantSoundLetters(TermList terms, int n) {
        final int[] values = new int[] { 2, 3, 4, 5, 8, 9, 12, 13, 14, 15, 17, 18, 19, 20 };
        return values[n - 1];
    }

    /**
     * Gives +1 on even n and -1 on odd n.
     */
    private static double alternatingSign(TermList terms, int n) {
        return Math.pow(-1,n);
    }

    private static double prevForNPlusThree(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The n^2 half of the n^2 + (n+1)^2 fit; n = 3 gives 9.
     */
    private static double consecutiveSquaresN(TermList terms, int n) {
        return n*n;
    }

    /**
     * The a[n-2] operand of the (a[n-1]*a[n-2])*4 postfix list.
     */
    private static double productTimesFourPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    /**
     * The a[n-1] of the a[n-1]^2 + a[n-2]^2 postfix list, which squares it with a constant 2.0
     * exponent token.
     */
    private static double sumOfSquaresPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * a[n-1] = 3 at n = 2 gives 3*3 = 9.
     */
    private static double prevTimesOddIndex(TermList terms, int n) {
        return terms.get(n-1).getValue() * (n * 2 - 1);
    }

    private static double shiftedIndexNPlusThree(TermList terms, int n) {
        return n+3;
    }

    /**
     * The (n+1)^2 half of n^2 + (n+1)^2; n = 2 gives 9.
     */
    private static double consecutiveSquaresNPlusOne(TermList terms, int n) {
        return (n+1)*(n+1);
    }

    private static double prevPlusThreeNPlusOneSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The a[n-2] that the 2.0 and ^ tokens after it square.
     */
    private static double sumOfSquaresPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    /**
     * Gives 8 at n = 4.
     */
    private static double doubleIndex(TermList terms, int n) {
        return n*2;
    }

    private static double prevForNPlusFour(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Single operand of the (n+1)^2 fit, kept apart from nPlusOneSquared.
     */
    private static double nPlusOneSquaredOnly(TermList terms, int n) {
        return (n+1)*(n+1);
    }

    /**
     * Computed with Math.pow; n = 1 gives 16.
     */
    private static double threeNPlusOneSquared(TermList terms, int n) {
        return Math.pow(n*3+1, 2);
    }

    /**
     * The a[n-1] of the a[n-1] + (n-1)^3 + 1 postfix list.
     */
    private static double cubeStepPlusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The double term promotes the int factors: a[n-1] = 1.5 at n = 2 gives 6.0.
     */
    private static double prevTimesDoubleIndex(TermList terms, int n) {
        return terms.get(n-1).getValue()*2*n;
    }

    private static double shiftedIndexNPlusFour(TermList terms, int n) {
        return n+4;
    }

    /**
     * Equals n^2 - 1; n = 3 gives 8.
     */
    private static double nPlusOneTimesNMinusOne(TermList terms, int n) {
        return (n+1)*(n-1);
    }

    private static double prevPlusFourNPlusOneSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Base n-1, which the exponent token that follows raises to 3.
     */
    private static double cubeStepPlusOneBase(TermList terms, int n) {
        return n-1;
    }

    /**
     * n = 1 gives 1 and n = 3 gives 5.
     */
    private static double oddIndex(TermList terms, int n) {
        return n*2 - 1;
    }

    /**
     * The a[n-1] added last in patternG, after the cube of n-1.
     */
    private static double cubePlusPrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * int arithmetic stays exact up to n = 1290; 1291^3 is past the int range.
     */
    private static double indexCubed(TermList terms, int n) {
        return n*n*n;
    }

    /**
     * Computed with Math.pow; n = 1 gives 25.
     */
    private static double fourNPlusOneSquared(TermList terms, int n) {
        return Math.pow(n*4+1, 2);
    }

    /**
     * Returns 3 as the value of an operand token; the ^ that follows in patternH1 uses it as the
     * exponent.
     */
    private static double cubeStepPlusOneExponent(TermList terms, int n) {
        return 3;
    }

    /**
     * The a[n-1] for the second c0*a[n-1] + c1 fit.
     */
    private static double affinePrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevForNPlusFive(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusShiftedSquarePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusFiveNPlusOneSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The factor 2n-3 is -1 at n = 1, so the operand starts as -a[0].
     */
    private static double prevTimesTwoNMinusThree(TermList terms, int n) {
        return terms.get(n-1).getValue() * (n * 2 - 3);
    }

    private static double prevPlusAlternatingOddPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double shiftedIndexNPlusFive(TermList terms, int n) {
        return n+5;
    }

    /**
     * n = 1 gives 1 and n = 3 gives 5.
     */
    private static double nMinusOneSquaredPlusOne(TermList terms, int n) {
        return (n-1)*(n-1)+1;
    }

    /**
     * Computed with Math.pow; n = 1 gives 36.
     */
    private static double fiveNPlusOneSquared(TermList terms, int n) {
        return Math.pow(n*5+1, 2);
    }

    /**
     * Constant 1 added after the cube in patternH1, supplied by a helper rather than a constant
     * token.
     */
    private static double cubeStepPlusOneConstant(TermList terms, int n) {
        return 1;
    }

    /**
     * n = 1 gives -1, n = 2 gives -1 and n = 3 gives 3.
     */
    private static double alternatingOddTerm(TermList terms, int n) {
        return Math.pow(-1, n - 1)*(n*2-3);
    }

    private static double prevForNSquared(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The a[n-1] that the 1.0, +, 0.5 and ^ tokens after it turn into (a[n-1]+1)^0.5; a[n-1] = 8
     * gives 3.
     */
    private static double sqrtPrevTerm(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Left operand of the a[n-1]*n + (n+1) fit; a[n-1] = 2 at n = 3 gives 6.
     */
    private static double prevTimesNPlusNPlusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue()*n;
    }

    /**
     * The a[n-1] of patternI1.
     */
    private static double cubeStepPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusNMinusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The n^2 operand of the a[n-1] + n^2 fit with shifted-index helpers.
     */
    private static double shiftedIndexNSquared(TermList terms, int n) {
        return n*n;
    }

    private static double prevPlusPronicPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * The n+1 partner of prevTimesNPlusNPlusOnePrev.
     */
    private static double nPlusOneForPrevTimesN(TermList terms, int n) {
        return n+1;
    }

    /**
     * Base n-1, which the exponent token that follows cubes in patternI1.
     */
    private static double cubeStepBase(TermList terms, int n) {
        return n - 1;
    }

    /**
     * First of the three n-1 factors in patternG.
     */
    private static double cubeFirstNMinusOne(TermList terms, int n) {
        return n - 1;
    }

    private static double prevForNTimesNMinusOne(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * n = 3 gives 12.
     */
    private static double pronicNumber(TermList terms, int n) {
        return n*(n+1);
    }

    private static double prevPlusTwoNMinusThreeSquaredPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Exponent value 3 for the ^ in patternI1.
     */
    private static double cubeStepExponent(TermList terms, int n) {
        return 3;
    }

    /**
     * The n-1 operand of the first a[n-1] + (n-1) fit.
     */
    private static double prevPlusNMinusOneIndex(TermList terms, int n) {
        return n - 1;
    }

    /**
     * Zero at n = 1; n = 4 gives 12.
     */
    private static double nTimesNMinusOne(TermList terms, int n) {
        return (n-1)*n;
    }

    /**
     * Double division: a[n-1] = 3 gives 2.25. a[n-1] = -1 divides by zero and yields Infinity
     * instead of throwing.
     */
    private static double prevSquaredOverPrevPlusOne(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue() / (terms.get(n-1).getValue() + 1);
    }

    /**
     * int arithmetic; n = 1 gives 1 and n = 3 gives 9.
     */
    private static double twoNMinusThreeSquared(TermList terms, int n) {
        return (2*n-3)*(2*n-3);
    }

    private static double cubeIndexStepPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Left operand of the c0*a[n-2] + c1*a[n-1] fit.
     */
    private static double twoTermPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    private static double prevTimesNMinusOneForAlternatingN(TermList terms, int n) {
        return terms.get(n-1).getValue()*(n-1);
    }

    /**
     * The term is a double, so a[n-1] = -1 gives Infinity rather than an exception; a[n-1] = 3
     * gives 0.5.
     */
    private static double twoOverPrevPlusOne(TermList terms, int n) {
        return 2/(terms.get(n-1).getValue() + 1);
    }

    /**
     * The a[n-1] of patternE.
     */
    private static double productPlusTenPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Base n, which patternJ1 cubes through its exponent token.
     */
    private static double cubeIndexStepBase(TermList terms, int n) {
        return n;
    }

    private static double twoTermPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * n = 3 gives -3 and n = 4 gives 4.
     */
    private static double alternatingIndex(TermList terms, int n) {
        return n*Math.pow(-1,n);
    }

    /**
     * a[n-1] = 2 gives (4+2)/3 = 2. a[n-1] = -1 makes the divisor zero.
     */
    private static double prevSquaredPlusTwoOverPrevPlusOne(TermList terms, int n) {
        return (terms.get(n-1).getValue() * terms.get(n-1).getValue()+2)/(terms.get(n-1).getValue() + 1);
    }

    /**
     * n = 2 gives 5.
     */
    private static double nSquaredPlusOne(TermList terms, int n) {
        return n*n+1;
    }

    private static double cubeIndexStepExponent(TermList terms, int n) {
        return 3;
    }

    /**
     * The sum is fitted as a single operand: a[n-1] = 4 at n = 3 gives 7.
     */
    private static double prevPlusIndex(TermList terms, int n) {
        return terms.get(n-1).getValue()+n;
    }

    /**
     * Left operand of the a[n-1]*(2n-3) + n*(2n-2) fit.
     */
    private static double prevTimesTwoNMinusThreeForQuadratic(TermList terms, int n) {
        return terms.get(n-1).getValue()*(n*2-3);
    }

    /**
     * a[n-1] = 3 gives 27/4 = 6.75; a[n-1] = -1 gives an infinite value.
     */
    private static double prevCubedOverPrevPlusOne(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue() * terms.get(n-1).getValue()/(terms.get(n-1).getValue() + 1);
    }

    /**
     * n^3 in int arithmetic, beside 1+n^2.
     */
    private static double nCubedWithSquare(TermList terms, int n) {
        return n * n * n;
    }

    /**
     * Base n of patternJ2.
     */
    private static double squareMinusDoublePrevBase(TermList terms, int n) {
        return n;
    }

    /**
     * Fitted as one operand: 3 and 5 give 8.
     */
    private static double sumOfPreviousTwo(TermList terms, int n) {
        return terms.get(n-1).getValue()+terms.get(n-2).getValue();
    }

    /**
     * Equals 2n(n-1); n = 3 gives 12.
     */
    private static double nTimesTwoNMinusTwo(TermList terms, int n) {
        return n*(2*n-2);
    }

    private static double twoOverPrevPlusOneForCube(TermList terms, int n) {
        return 2/(terms.get(n-1).getValue() + 1);
    }

    private static double prevPlusCubeAlternatingPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Exponent value 2 for the ^ in patternJ2.
     */
    private static double squareMinusDoublePrevExponent(TermList terms, int n) {
        return 2;
    }

    /**
     * With a[n-2] = 4 and a[n-1] = 10 it gives 6.
     */
    private static double prevMinusPrevPrev(TermList terms, int n) {
        return terms.get(n-1).getValue()-terms.get(n-2).getValue();
    }

    /**
     * The n^2 of patternU; n = 2 makes the list give 4 + 8 = 12.
     */
    private static double sumSquareN(TermList terms, int n) {
        return n*n;
    }

    /**
     * Double division: a[n-1] = 4 gives 0.25 and a[n-1] = 0 gives Infinity.
     */
    private static double reciprocalPrev(TermList terms, int n) {
        return 1/terms.get(n-1).getValue();
    }

    /**
     * n = 3 gives 8 - 2 = 6 and n = 4 gives 27 + 3 = 30.
     */
    private static double cubePlusAlternatingNMinusOne(TermList terms, int n) {
        return Math.pow(n-1,3)+(n-1)*Math.pow(-1,n);
    }

    /**
     * The a[n-1] that patternJ2 doubles before subtracting it from n^2.
     */
    private static double squareMinusDoublePrevPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Negation of prevMinusPrevPrev: a[n-2] = 4 and a[n-1] = 10 give -6.
     */
    private static double prevPrevMinusPrev(TermList terms, int n) {
        return terms.get(n-2).getValue()-terms.get(n-1).getValue();
    }

    private static double prevTimesNMinusOneForAlternatingProduct(TermList terms, int n) {
        return terms.get(n-1).getValue()*(n-1);
    }

    /**
     * a[n-2] = 0 gives Infinity; a[n-2] = 2 gives 0.5.
     */
    private static double reciprocalPrevPrev(TermList terms, int n) {
        return 1/terms.get(n-2).getValue();
    }

    private static double prevPlusEvenCubePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Zero at n = 1; n = 3 gives 4.
     */
    private static double twoTimesNMinusOne(TermList terms, int n) {
        return 2*(n-1);
    }

    /**
     * 1 and 2 give 9.
     */
    private static double sumOfPreviousTwoSquared(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue() + terms.get(n-2).getValue(), 2);
    }

    /**
     * n = 3 gives -6 and n = 2 gives 2.
     */
    private static double alternatingNMinusOneTimesN(TermList terms, int n) {
        return Math.pow(-1,n)*(n-1)*n;
    }

    /**
     * The 2.0 keeps the division in double, so n = 2 gives 4/9 rather than 0. The denominator
     * itself is still an int expression.
     */
    private static double twoNOverCubePlusOne(TermList terms, int n) {
        return (2.0*n)/(n*n*n+1);
    }

    /**
     * n = 2 gives 8 - 2 = 6 and n = 1 gives 0.
     */
    private static double evenCubeMinusEven(TermList terms, int n) {
        return Math.pow(2*(n-1),3)-2*(n-1);
    }

    /**
     * Factor value 2 for the * in patternJ2.
     */
    private static double squareMinusDoublePrevFactor(TermList terms, int n) {
        return 2;
    }

    /**
     * Same value as prevPrevMinusPrevSquared, since the square drops the sign: 10 and 4 give 36
     * either way.
     */
    private static double prevMinusPrevPrevSquared(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue() - terms.get(n-2).getValue(), 2);
    }

    /**
     * Zero at n = 1; a[n-1] = 3 at n = 2 gives 6.
     */
    private static double prevTimesTwoNMinusOneDecreasing(TermList terms, int n) {
        return terms.get(n-1).getValue()*2*(n-1);
    }

    /**
     * The a[n-1] of patternC.
     */
    private static double sumTimesFourPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double nPlusAlternatingSignIndex(TermList terms, int n) {
        return n;
    }

    /**
     * Base n of patternK.
     */
    private static double squareMinusPrevSumBase(TermList terms, int n) {
        return n;
    }

    /**
     * (a[n-2]-a[n-1])^2 via Math.pow; 4 and 10 give 36.
     */
    private static double prevPrevMinusPrevSquared(TermList terms, int n) {
        return Math.pow(terms.get(n-2).getValue() - terms.get(n-1).getValue(), 2);
    }

    /**
     * n = 3 gives -4.
     */
    private static double twoTimesOneMinusN(TermList terms, int n) {
        return 2*(1-n);
    }

    /**
     * Double numerator over an int denominator; n = 1 gives 2/3.
     */
    private static double twoNOverCubePlusTwo(TermList terms, int n) {
        return (2.0*n)/(n*n*n+2);
    }

    private static double alternatingSignForN(TermList terms, int n) {
        return Math.pow(-1,n);
    }

    /**
     * Exponent value 2 for the ^ in patternK.
     */
    private static double squareMinusPrevSumExponent(TermList terms, int n) {
        return 2;
    }

    /**
     * Second of the three n-1 factors in patternG.
     */
    private static double cubeSecondNMinusOne(TermList terms, int n) {
        return n - 1;
    }

    private static double prevTimesTwoNMinusOneIncreasing(TermList terms, int n) {
        return terms.get(n-1).getValue()*2*(n-1);
    }

    /**
     * n = 1 gives 1 and n = 2 gives 0.8.
     */
    private static double twoNOverSquarePlusOne(TermList terms, int n) {
        return (2.0*n)/(n*n+1);
    }

    private static double nPlusAlternatingNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * First of the two a[n-1] operands that patternK adds together.
     */
    private static double squareMinusPrevSumFirst(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Left operand of the (a[n-1]+a[n-2])^2 + n fit.
     */
    private static double sumSquaredPlusNSquare(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue() + terms.get(n-2).getValue(), 2);
    }

    /**
     * Equals 2(n-1); n = 3 gives 4.
     */
    private static double nMinusOneTimesTwo(TermList terms, int n) {
        return (n-1)*2;
    }

    /**
     * n^4 is an int product, which stays in range up to n = 215 and wraps from n = 216 on.
     */
    private static double twoNOverFourthPowerPlusOne(TermList terms, int n) {
        return (2.0*n)/(n*n*n*n+1);
    }

    private static double alternatingNForN(TermList terms, int n) {
        return n*Math.pow(-1,n);
    }

    /**
     * Second a[n-1] operand of patternK.
     */
    private static double squareMinusPrevSumSecond(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double sumSquaredPlusNIndex(TermList terms, int n) {
        return n;
    }

    private static double prevTimesTwoNMinusOneAlternating(TermList terms, int n) {
        return terms.get(n-1).getValue()*2*(n-1);
    }

    /**
     * The 2 is part of the operand, so c[0] scales twice the previous term.
     */
    private static double doublePrev(TermList terms, int n) {
        return terms.get(n-1).getValue()*2;
    }

    /**
     * The a[n-2] of patternE.
     */
    private static double productPlusTenPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    /**
     * Base n of patternL.
     */
    private static double squareMinusTwicePrevBase(TermList terms, int n) {
        return n;
    }

    /**
     * Left operand of the (a[n-1]-a[n-2])^2 + n fit.
     */
    private static double differenceSquaredPlusNSquare(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue() - terms.get(n-2).getValue(), 2);
    }

    /**
     * n = 3 gives 2*(-1)*(-2) = 4 and n = 1 gives 0.
     */
    private static double alternatingTwoTimesOneMinusN(TermList terms, int n) {
        return 2*Math.pow(-1,n)*(1-n);
    }

    /**
     * n = 2 gives 3 and n = 3 gives -3.
     */
    private static double alternatingThree(TermList terms, int n) {
        return 3*Math.pow(-1,n);
    }

    private static double squarePlusAlternatingNSquare(TermList terms, int n) {
        return n*n;
    }

    /**
     * Exponent value 2 for the ^ in patternL.
     */
    private static double squareMinusTwicePrevExponent(TermList terms, int n) {
        return 2;
    }

    private static double differenceSquaredPlusNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * 1^n is 1 for every n, so its coefficient acts as an extra constant beside 2^n.
     */
    private static double powerOfOne(TermList terms, int n) {
        return Math.pow(1,n);
    }

    /**
     * 2 and 3 give 6.
     */
    private static double productOfPreviousTwo(TermList terms, int n) {
        return terms.get(n-1).getValue()*terms.get(n-2).getValue();
    }

    private static double alternatingNForSquare(TermList terms, int n) {
        return n*Math.pow(-1,n);
    }

    private static double squareMinusTwicePrevPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * Left operand of the (a[n-2]-a[n-1])^2 + n fit.
     */
    private static double reverseDifferenceSquaredPlusNSquare(TermList terms, int n) {
        return Math.pow(terms.get(n-2).getValue() - terms.get(n-1).getValue(), 2);
    }

    /**
     * Returned as a double; n = 10 gives 1024.
     */
    private static double powerOfTwo(TermList terms, int n) {
        return Math.pow(2,n);
    }

    private static double prevTimesNMinusOnePlusNMinusOne(TermList terms, int n) {
        return terms.get(n-1).getValue()*(n-1);
    }

    private static double nPlusReverseAlternatingSignIndex(TermList terms, int n) {
        return n;
    }

    /**
     * Factor value 2 for the * in patternL.
     */
    private static double squareMinusTwicePrevFactor(TermList terms, int n) {
        return 2;
    }

    private static double reverseDifferenceSquaredPlusNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * The n^3 of patternU, in int arithmetic.
     */
    private static double sumCubeN(TermList terms, int n) {
        return n * n * n;
    }

    private static double nMinusOneForProduct(TermList terms, int n) {
        return n-1;
    }

    /**
     * +1 on odd n and -1 on even n, the opposite of alternatingSign.
     */
    private static double reverseAlternatingSign(TermList terms, int n) {
        return Math.pow(-1,n+1);
    }

    private static double prevPlusSquarePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusOneMinusNPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * n = 2 gives 1 + 4 + 9 = 14; n = 0 gives 3.
     */
    private static double sumOfPowers(TermList terms, int n) {
        return Math.pow(1,n) + Math.pow(2,n) + Math.pow(3,n);
    }

    private static double prevForPrevTimesN(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double squarePlusReverseAlternatingNSquare(TermList terms, int n) {
        return n * n;
    }

    /**
     * First factor of patternF; it is multiplied by the (n+1) that follows.
     */
    private static double productNPlusTwoFirst(TermList terms, int n) {
        return n + 2;
    }

    /**
     * n = 4 gives -3.
     */
    private static double oneMinusIndex(TermList terms, int n) {
        return 1 - n;
    }

    /**
     * a[n-1] = 6 at n = 3 gives 6*0.5*2 = 6.
     */
    private static double prevTimesHalfNMinusOne(TermList terms, int n) {
        return terms.get(n-1).getValue()*0.5*(n-1);
    }

    /**
     * The a[n-1]*n operand beside plain a[n-1] in the same fit; a[n-1] = 2 at n = 3 gives 6.
     */
    private static double prevTimesIndex(TermList terms, int n) {
        return terms.get(n-1).getValue()*n;
    }

    /**
     * n = 2 gives -2 and n = 3 gives 3.
     */
    private static double reverseAlternatingNForSquare(TermList terms, int n) {
        return n*Math.pow(-1,n+1);
    }

    /**
     * The n^2 operand beside a[n-1].
     */
    private static double prevPlusSquareN(TermList terms, int n) {
        return n*n;
    }

    private static double prevPlusIndexMinusOnePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * n = 3 gives -1 and n = 2 gives 0.5.
     */
    private static double alternatingHalfNMinusOne(TermList terms, int n) {
        return Math.pow(-1,n)*0.5*(n-1);
    }

    /**
     * The a[n-2] of patternC.
     */
    private static double sumTimesFourPrevPrev(TermList terms, int n) {
        return terms.get(n-2).getValue();
    }

    /**
     * The n^3 beside n*(-1)^n.
     */
    private static double cubePlusAlternatingNCube(TermList terms, int n) {
        return n*n*n;
    }

    /**
     * n = 5 with a[n-1] = 2 gives 9.
     */
    private static double indexMinusPrevSquared(TermList terms, int n) {
        return Math.pow(n - terms.get(n-1).getValue(), 2);
    }

    private static double indexMinusOne(TermList terms, int n) {
        return n-1;
    }

    /**
     * Reads primes[n] with the same position-0 entry as reverseAlternatingPrime; n = 2 gives 27.
     */
    private static double primeCubed(int[] primes, TermList terms, int n) {
        return Math.pow(primes[n], 3);
    }

    /**
     * The a[n-1]^2 operand beside plain a[n-1].
     */
    private static double prevSquaredPlusPrevSquare(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue(), 2);
    }

    private static double alternatingNForCube(TermList terms, int n) {
        return n*Math.pow(-1,n);
    }

    /**
     * The a[n-1] operand of the a[n-1] + n^3 fit.
     */
    private static double prevPlusCubePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * a[n-1] = 5 at n = 3 gives 10 - 4 = 6. searchQuadraticFormulas fits it next to a plain n-1
     * and then folds the -(n-1)^2 part into its label.
     */
    private static double prevTimesNMinusOneMinusSquare(TermList terms, int n) {
        return terms.get(n-1).getValue() * (n - 1) - (n - 1) * (n - 1);
    }

    /**
     * Reads primes[n]; n = 1 gives 4.
     */
    private static double primeSquared(int[] values, TermList terms, int n) {
        return Math.pow(values[n], 2);
    }

    private static double prevSquaredPlusPrevLinear(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double cubePlusReverseAlternatingNCube(TermList terms, int n) {
        return n * n * n;
    }

    /**
     * Uses Math.pow, so unlike the int cubes here it does not wrap for large n.
     */
    private static double prevPlusCubeN(TermList terms, int n) {
        return Math.pow(n, 3);
    }

    /**
     * Second operand of searchQuadraticFormulas; it is zero at n = 1.
     */
    private static double nMinusOneForQuadratic(TermList terms, int n) {
        return n - 1;
    }

    private static double prevPlusPrimePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevSquaredPlusNSquare(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue(), 2);
    }

    private static double reverseAlternatingNForCube(TermList terms, int n) {
        return n * Math.pow(-1,n+1);
    }

    private static double squaresPrevSquared(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue(), 2);
    }

    /**
     * X is values.get(index), read on each call. The derived offsets are all inserted before any
     * token is built, so each index stays tied to the offset it was built for. n = 2 with X = 3
     * gives 25.
     */
    private static double offsetIndexSquared(List<Double> values, int index, TermList terms, int n) {
        return (n + values.get(index)) * (values.get(index) + n);
    }

    /**
     * Reads primes[n]; n = 3 gives 5.
     */
    private static double primeAtIndex(int[] values, TermList terms, int n) {
        return values[n];
    }

    private static double prevSquaredPlusNIndex(TermList terms, int n) {
        return n;
    }

    /**
     * The a[n-1] of patternF1.
     */
    private static double differencePlusTenPrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double squaresIndexSquared(TermList terms, int n) {
        return n * n;
    }

    /**
     * Left operand of the c0*a[n-1] + c1*(n+X)^2 fits.
     */
    private static double prevForOffsetSquare(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusAlternatingPrimePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    private static double prevPlusAlternatingSquarePrev(TermList terms, int n) {
        return terms.get(n-1).getValue();
    }

    /**
     * a[n-1] = 7 at n = 4 gives 9.
     */
    private static double prevMinusIndexSquared(TermList terms, int n) {
        return Math.pow(terms.get(n-1).getValue() - n, 2);
    }

    /**
     * Left operand of the a[n-1]*n + n*n fit.
     */
    private static double prevTimesNPlusSquarePrev(TermList terms, int n) {
        return terms.get(n-1).getValue() * n;
    }

    /**
     * n = 2 with X = 1 gives 27. The offset is looked up the same way as in offsetIndexSquared.
     */
    private static double offsetIndexCubed(List<Double> values, int index, TermList terms, int n) {
        return (n + values.get(index))*(n + values.get(index))*(values.get(index) + n);
    }

    /**
     * Reads primes[n]; n = 1 gives -2 and n = 2 gives 3.
     */
    private static double alternatingPrime(int[] values, TermList terms, int n) {
        return values[n]*Math.pow(-1,n);
    }

    /**
     * Same values as secondAlternatingSquare, used by the first a[n-1] + (-1)^n*n*n fit.
     */
    private static double alternatingSquare(TermList terms, int n) {
        return Math.pow(-1, n) * n * n;
    }

    /**
     * The a[n-1]^2 for the last fit in addStandardFormulas.
     */
    private static double prevSquaredForIndex(TermList terms, int n) {
        return terms.get(n-1).getValue() * terms.get(n-1).getValue();
    }

    private static double prevTimesNPlusSquareN(TermList terms, int n) {
        return n * n ;
    }

    /**
     * Fits c0*(a[n-1]*(n-1)-(n-1)^2) + c1*(n-1) + c2 and keeps the result only when the
     * coefficients look simple. A kept solution gets a description and a label that fold the
     * (n-1)^2 part into the factor of n-1. Any exception thrown inside is caught and ignored, so a
     * failing fit adds nothing.
     */
    public void searchQuadraticFormulas() {
        try {
            Solution solution = guessFormula(new Token[]{
                    new Token(TokenType.OPERAND, "(a[n-1]*(n-1)-(n-1)^2)", "(a[n-1]*(n-1)-Math.pow(n-1, 2))" , (TermList terms, int n) -> prevTimesNMinusOneMinusSquare(terms, n)),
                    new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> nMinusOneForQuadratic(terms, n))
            }, false);
            // The null and size checks come first, so a missing or short coefficient list fails
            // the test instead of throwing on get. c[0] must exceed EPSILON in size, and each of
            // c[0], c[1] and c[2] must have at most one significant digit as ExpressionUtils
            // counts them.
            if (solution.coefficients != null && solution.coefficients.size() > 2 && Math.abs((double) solution.coefficients.get(0)) > ExpressionUtils.EPSILON &&
                    ExpressionUtils.countSignificantDigits((double) solution.coefficients.get(0)) <= 1 && ExpressionUtils.countSignificantDigits((double) solution.coefficients.get(1)) <= 1
                    && ExpressionUtils.countSignificantDigits((double) solution.coefficients.get(2)) <= 1) {
                // Rewrites c0*(a[n-1]*(n-1)-(n-1)^2) + c1*(n-1) as c0*a[n-1]*(n-1) + (n-1)*(c1 -
                // c0*(n-1)); the two forms are equal.
                solution.description = "{c[0]}*{a[n-1]}*{n-1}+{n-1}*{c[1]-c[0]*(n-1)}+{c[2]} = {a[n]}";
                // Writes c1 - c0*(n-1) as (c1+c0) - c0*n, with c1+c0 computed now. c0 = 2 and c1 =
                // 3 give (n-1)*(5-{c[0]}*n). Only the quoted placeholder is replaced; the brace
                // placeholders stay.
                solution.label = "{c[0]}*a[n-1]*(n-1)+(n-1)*('c[1]+c[0]'-{c[0]}*n)+{c[2]}".replace("'c[1]+c[0]'", ExpressionUtils.formatNumber((double) solution.coefficients.get(0) + (double) solution.coefficients.get(1)));
                addSolution("", solution, 2);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Runs six separate try blocks, each catching and ignoring its own exceptions, so a failure in
     * one does not stop the rest. The first four sweep an offset X over a fixed range plus offsets
     * solved from real terms, and fit once per X. The last two each solve one offset k from a pair
     * of known terms and fit once.
     */
    public void searchCubicAndRootFormulas() {

        /* c0*a[n-1] + c1*(n+X)^2; X taken from a fixed range and from square roots of known term differences */
        try {
            // Ten fixed offsets from -5 to 5, leaving out 0. Solved offsets are inserted at the
            // front below, so they are fitted first.
            List<Double> values = new ArrayList<>(Arrays.asList(-5.0, -4.0, -3.0, -2.0, -1.0, 1.0, 2.0, 3.0, 4.0, 5.0));
            // Start of the first pair of consecutive known terms: at least 1, or -1 when there is
            // none.
            int index = findValidPairStart();
            // True only when a pair was found, because findValidPairStart never returns 0.
            if (index + 1 > 1) {
                // If a[n] = a[n-1] + (n+X)^2 at n = index+1, then diff = (index+1+X)^2 and X =
                // ±sqrt(diff) - (index+1). Terms 10 then 35 at index 1 give diff 25, so X = 3,
                // which is already listed, and X = -7, which is added.
                double diff = terms.get(index + 1).getValue() - terms.get(index).getValue();
                if (diff >= 0.0) {
                    double val = Math.sqrt(diff) - (index + 1);
                    // List.contains compares Double values by equals, so an offset already present
                    // is not fitted twice.
                    if (!values.contains(val)) values.add(0, val);
                    double val2 = -Math.sqrt(diff) - (index + 1);
                    if (!values.contains(val2)) values.add(0, val2);
                }
                // Covers falling terms, a[n] = a[n-1] - (n+X)^2. When diff is 0 both branches run
                // but produce the same offset, and contains drops the repeat.
                double reverseDiff = terms.get(index).getValue() - terms.get(index + 1).getValue();
                if (reverseDiff >= 0.0) {
                    double val = Math.sqrt(reverseDiff) - (index + 1);
                    if (!values.contains(val)) values.add(0, val);
                    double val2 = -Math.sqrt(reverseDiff) - (index + 1);
                    if (!values.contains(val2)) values.add(0, val2);
                }
            }

            // One guessFormula and addSolution per offset, in list order.
            for (int i = 0; i < values.size(); i++) {
                // Effectively final copy of the loop counter, so the lambda can capture it; the
                // lambda reads values.get(v) when it is evaluated.
                int v = i;
                // func, javaFunc and desc all receive the same offset text. formatWithOffset
                // replaces every [+X], so both copies in desc agree.
                String func = formatWithOffset("(n[+X])^2", values.get(i));
                String javaFunc = formatWithOffset("Math.pow(n[+X], 2)", values.get(i));
                String desc = formatWithOffset("{c[0]}*{a[n-1]}+{c[1]}*{(n[+X])}*{(n[+X])} +{c[2]} = {a[n]}", values.get(i));
                Solution solution = guessFormula(new Token[]{
                        new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForOffsetSquare(terms, n)),
                        new Token(TokenType.OPERAND, func, javaFunc, (TermList terms, int n) -> offsetIndexSquared(values, v, terms, n))
                }, false);
                // Set after fitting. The operand display strings already carry the offset.
                solution.description = desc;
                addSolution("", solution, 2);
            }
        }
        catch (Exception e) {
        }

        /* c0*a[n-1] + c1*(n+X)^3; X taken from a fixed range and from cube roots of known term differences */
        try {
            // The same ten fixed offsets as in the squared block.
            List<Double> values = new ArrayList<>(Arrays.asList(-5.0, -4.0, -3.0, -2.0, -1.0, 1.0, 2.0, 3.0, 4.0, 5.0));
            int index = findValidPairStart();
            if (index + 1 > 1) {
                // Math.cbrt keeps the sign, so no sign check is needed. For a[n] = a[n-1] +
                // (n+X)^3 at n = index+1, X = cbrt(diff) - (index+1); diff 125 at index 1 gives X
                // = 3.
                double val = Math.cbrt(terms.get(index + 1).getValue() - terms.get(index).getValue()) - (index + 1);
                if (!values.contains(val)) values.add(0, val);
                // Covers a falling cube step. cbrt(-d) = -cbrt(d), so diff 125 at index 1 gives -5
                // - 2 = -7 here.
                double val2 = Math.cbrt(terms.get(index).getValue() - terms.get(index + 1).getValue()) - (index + 1);
                if (!values.contains(val2)) values.add(0, val2);
            }

            for (int i = 0; i < values.size(); i++) {
                // Effectively final copy of i for the lambda.
                int v = i;
                String func = formatWithOffset("(n[+X])^3", values.get(i));
                String javaFunc = formatWithOffset("Math.pow(n[+X], 3)", values.get(i));
                // Writes the cube as three factors; formatWithOffset replaces all three
                // placeholders.
                String desc = formatWithOffset("{c[0]}*{a[n-1]}+{c[1]}*{(n[+X])}*{(n[+X])}*{(n[+X])} +{c[2]} = {a[n]}", values.get(i));

                Solution solution = guessFormula(new Token[]{
                        new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForOffsetCube(terms, n)),
                        new Token(TokenType.OPERAND, func, javaFunc, (TermList terms, int n) -> offsetIndexCubed(values, v, terms, n))
                }, false);
                solution.description = desc;
                addSolution("", solution, 2);
            }
        }
        catch (Exception e) {
        }

        /* (a[n-2]-a[n-1]+X)^2 */
        try {
            List<Double> values = new ArrayList<>(Arrays.asList(-5.0, -4.0, -3.0, -2.0, -1.0, 1.0, 2.0, 3.0, 4.0, 5.0));
            // The triple search needs at least four terms; with fewer, this block adds nothing,
            // not even the fixed offsets.
            if (terms.size() >= 4) {
                // Start of the first three consecutive known terms: at least 1, or -1.
                int index = findValidTripleStart();
                // True only when a triple was found.
                if (index + 2 > 2) {
                    // Solving a[n] = (a[n-2]-a[n-1]+X)^2 at n = index+2 gives X = ±sqrt(a[n]) -
                    // a[n-2] + a[n-1]. Terms 3, 5, 16 give 4-3+5 = 6, which is added, and -4-3+5 =
                    // -2, which is already listed.
                    double val = Math.sqrt(terms.get(index + 2).getValue()) - terms.get(index).getValue() + terms.get(index + 1).getValue();
                    if (!values.contains(val)) values.add(0, val);
                    double val2 = -Math.sqrt(terms.get(index + 2).getValue()) - terms.get(index).getValue() + terms.get(index + 1).getValue();
                    if (!values.contains(val2)) values.add(0, val2);
                }

                // The fixed offsets are still fitted when no triple is found, as long as there are
                // four terms.
                for (int i = 0; i < values.size(); i++) {
                    // Effectively final index for the lambda.
                    int v = i;
                    String func = formatWithOffset("(a[n-2]-a[n-1][+X])^2", values.get(i));
                    // The Java form writes the square as a product, while func uses ^.
                    String javaFunc = formatWithOffset("(a[n-2]-a[n-1][+X])*(a[n-2]-a[n-1][+X])", values.get(i));

                    String desc = formatWithOffset("{c[0]}*({a[n-2]}-{a[n-1]}[+X])*({a[n-2]}-{a[n-1]}[+X]) +{c[1]} = {a[n]}", values.get(i));
                    Solution solution = guessFormula(new Token[]{
                            new Token(TokenType.OPERAND, func, javaFunc, (TermList terms, int n) -> differenceWithOffsetSquared(values, v, terms, n))
                    }, false);
                    solution.description = desc;
                    addSolution("", solution, 2);
                }
            }
        }
        catch (Exception e) {
        }


        /* (a[n-2]+a[n-1]+X)^2 */
        try {
            List<Double> values = new ArrayList<>(Arrays.asList(-5.0, -4.0, -3.0, -2.0, -1.0, 1.0, 2.0, 3.0, 4.0, 5.0));
            if (terms.size() >= 4) {
                int index = findValidTripleStart();
                if (index + 2 > 2) {
                    // Solving a[n] = (a[n-2]+a[n-1]+X)^2 gives X = ±sqrt(a[n]) - a[n-2] - a[n-1].
                    // Terms 1, 2, 36 give 6-3 = 3, which is listed, and -6-3 = -9, which is added.
                    double val = Math.sqrt(terms.get(index + 2).getValue()) - terms.get(index).getValue() - terms.get(index + 1).getValue();
                    if (!values.contains(val)) values.add(0, val);
                    double val2 = -Math.sqrt(terms.get(index + 2).getValue()) - terms.get(index).getValue() - terms.get(index + 1).getValue();
                    if (!values.contains(val2)) values.add(0, val2);
                }

                for (int i = 0; i < values.size(); i++) {
                    // Effectively final copy of i for the lambda.
                    int v = i;
                    String func = formatWithOffset("(a[n-2]+a[n-1][+X])^2", values.get(i));
                    String javaFunc = formatWithOffset("(a[n-2]+a[n-1][+X])*(a[n-2]+a[n-1][+X])", values.get(i));

                    String desc = formatWithOffset("{c[0]}*({a[n-2]}+{a[n-1]}[+X])*({a[n-2]}+{a[n-1]}[+X]) +{c[1]} = {a[n]}", values.get(i));
                    Solution solution = guessFormula(new Token[]{
                            new Token(TokenType.OPERAND, func, javaFunc, (TermList terms, int n) -> sumWithOffsetSquared(values, v, terms, n))
                    }, false);
                    solution.description = desc;
                    addSolution("", solution, 2);
                }
            }
        }
        catch (Exception e) {
        }

        /*
         *  c0*a[n-1]*(k+n) + c1*(k+n) + c2, with k estimated from two consecutive known terms
         */
        TermList originalTerms = this.terms;
        // Both k blocks below read term values from mutableTerms, a TermList built from
        // this.terms, while findValidPairEnd scans this.terms.
        TermList mutableTerms = new TermList(originalTerms);
        try {
            // Second position of the first pair of consecutive known terms: at least 2, or -1.
            int index = findValidPairEnd();
            // True only when a pair was found, so index-1 is at least 1.
            if (index > 1) {
                // Assumes a[n] = (a[n-1]+1)(k+n) at n = index, which solves to k = a[n]/(a[n-1]+1)
                // - n. Terms 2 then 15 at index 2 give k = (15 - 2*3)/3 = 3.
                double k = (mutableTerms.get(index).getValue() - index * (mutableTerms.get(index - 1).getValue() + 1.0)) / (mutableTerms.get(index - 1).getValue() + 1.0);
                // a[n-1] = -1 makes the divisor zero; an infinite k is not fitted.
                if (k != Double.NEGATIVE_INFINITY && k != Double.POSITIVE_INFINITY) {
                    // ks is spliced into the token text and the description by replacing the
                    // letter k, which appears in those strings only as the placeholder.
                    String ks = ExpressionUtils.formatNumber(k);
                    // Both operands capture the same k, so the fit only chooses c0, c1 and c2
                    // around that offset.
                    Solution solution = guessFormula(new Token[]{
                            new Token(TokenType.OPERAND, "a[n-1]*(k+n)".replace("k", ks), (TermList terms, int n) -> prevTimesOffsetIndex(k, terms, n)),
                            new Token(TokenType.OPERAND, "(k+n)".replace("k", ks), (TermList terms, int n) -> offsetIndex(k, terms, n))
                    }, false);
                    solution.description = "{c[0]}*{a[n-1]}*{k+n}+{c[1]}*{k+n}+{c[2]} = {a[n]}".replace("k", ks);
                    addSolution("", solution, 2);
                }
            }
        }
        catch (Exception e) {
        }

        /*
         *  c0*a[n-1]*(k+n) + c1*(k+n)*(-1)^n + c2, with k estimated from two consecutive known terms
         */
        try {
            // The same pair lookup as the previous block.
            int index = findValidPairEnd();
            if (index > 1) {
                // Assumes a[n] = (a[n-1]+(-1)^n)(k+n) at n = index, so k = a[n]/(a[n-1]+(-1)^n) -
                // n. Terms 4 then 25 at index 2 give (25 - 5*2)/5 = 3.
                double k = (mutableTerms.get(index).getValue() - (mutableTerms.get(index - 1).getValue() + Math.pow(-1, index)) * index) / (mutableTerms.get(index - 1).getValue() + Math.pow(-1, index));
                // The divisor is zero when a[n-1] equals -(-1)^n; an infinite k is not fitted.
                if (k != Double.NEGATIVE_INFINITY && k != Double.POSITIVE_INFINITY) {
                    String ks = ExpressionUtils.formatNumber(k);

                    // The first display string carries no sign factor; the alternation sits only
                    // in the second operand.
                    Solution solution = guessFormula(new Token[]{
                            new Token(TokenType.OPERAND, "a[n-1]*(k+n)".replace("k", ks) , (TermList terms, int n) -> prevTimesAlternatingOffsetIndex(k, terms, n)),
                            new Token(TokenType.OPERAND, "(k+n)*(-1)^n".replace("k", ks), "(k+n)*Math.pow(-1, n)".replace("k", ks), (TermList terms, int n) -> alternatingOffsetIndex(k, terms, n))
                    }, false);

                    solution.description = "{c[0]}*{a[n-1]}*{k+n}+{c[1]}*{k+n}*{(Math.pow(-1, n))}+{c[2]} = {a[n]}".replace("k", ks);

                    addSolution("", solution, 2);
                }
            }
        }
        catch (Exception e) {
        }


    }

    /**
     * Adds every fixed formula in a set order. Paired fits go through guessFormula and then
     * addSolution, and fixed postfix token lists go to addCandidate. After that come the two
     * search methods, then the word tables when config.enabled is true. Each description is
     * assigned to the solution before addSolution records it. Unlike the search methods, this
     * method wraps none of its fits in a try block.
     */
    public void addStandardFormulas() {
        /* a[n-1]+k */
        Solution solution = guessFormula(new Token[]{
                        new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> linearPrevTerm(terms, n))
                }, false);
        // As the description strings show, each operand gets its own coefficient and the last c
        // index is the constant: one operand uses c[1] as the constant, two operands use c[2].
        solution.description = "{c[0]}*{a[n-1]} +{c[1]} = {a[n]}";
        // Every fit in this method that reads a[n-2] passes 3 as the last argument; fits on a[n-1]
        // mostly pass 2, and fits on n alone mostly pass 1.
        addSolution("", solution, 2);

        /* a[n-1]*a[n-1]+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> squaredPrevTerm(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-1]} +{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* n+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> linearIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*{n} +{c[1]} = {a[n]}";
        // Index-only fit, passed 1.
        addSolution("", solution, 1);

        /* a[n-1]*(2n-3)+2*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(2*n-3)", (TermList terms, int n) -> prevTimesTwoNMinusThree(terms, n)),
                new Token(TokenType.OPERAND, "2*(n-1)", (TermList terms, int n) -> twoTimesNMinusOne(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{(2*n-3)}+{c[1]}*{2*(n-1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (n+2)*(n+1)*(n+2) */
        ArrayList<Token> patternF = new ArrayList<>();
        // Tokens are listed in postfix order, each operation after the two values it joins, so
        // this list is (n+2), (n+1), *, then (n+2), *.
        patternF.add(new Token(TokenType.OPERAND, "(n+2)", (TermList terms, int n) -> productNPlusTwoFirst(terms, n)));
        patternF.add(new Token(TokenType.OPERAND, "(n+1)", (TermList terms, int n) -> productNPlusOne(terms, n)));
        patternF.add(new Token(TokenType.OPERATION, "*"));
        patternF.add(new Token(TokenType.OPERAND, "(n+2)", (TermList terms, int n) -> productNPlusTwoSecond(terms, n)));
        patternF.add(new Token(TokenType.OPERATION, "*"));
        // addCandidate receives a finished token list with no fitted coefficients. -1 is also
        // passed for patternU, the prime table and the word tables.
        addCandidate("",patternF, -1);


        /* (n-1)^3+a[n-1] */
        ArrayList<Token> patternG = new ArrayList<>();
        // (n-1)^3 is built from three factors, each from its own helper, and then a[n-1] is added:
        // n = 3 with a[2] = 4 gives 8 + 4 = 12.
        patternG.add(new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> cubeFirstNMinusOne(terms, n)));
        patternG.add(new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> cubeSecondNMinusOne(terms, n)));
        patternG.add(new Token(TokenType.OPERATION, "*"));
        patternG.add(new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> cubeThirdNMinusOne(terms, n)));
        patternG.add(new Token(TokenType.OPERATION, "*"));
        patternG.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> cubePlusPrevTerm(terms, n)));
        patternG.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternG, 2);


        /* n^2+n^3 */
        ArrayList<Token> patternU = new ArrayList<>();
        // n = 2 gives 4 + 8 = 12.
        patternU.add(new Token(TokenType.OPERAND, "(n*n)", (TermList terms, int n) -> sumSquareN(terms, n)));
        patternU.add(new Token(TokenType.OPERAND, "(n*n*n)", (TermList terms, int n) -> sumCubeN(terms, n)));
        patternU.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternU, -1);


        /* Fibonacci sequence */
        ArrayList<Token> patternB = new ArrayList<>();
        // The table token uses its label as display text.
        patternB.add(new Token(TokenType.OPERAND, "Fibonacci Numbers", (TermList terms, int n) -> fibonacciNumber(terms, n)));
        // The first argument passes the recurrence text with this candidate; the other candidates
        // pass an empty string or their label.
        addCandidate("(a[n-1] + a[n-2])",patternB, 2);

        /* Prime sequence */
        ArrayList<Token> patternM = new ArrayList<>();
        // The label is used both as the token's display text and as the first addCandidate
        // argument.
        patternM.add(new Token(TokenType.OPERAND, "Prime Numbers", (TermList terms, int n) -> primeNumber(terms, n)));
        addCandidate("Prime Numbers", patternM, -1);

        /* (a[n-1]+1)^0.5 */
        ArrayList<Token> pattern = new ArrayList<>();
        pattern.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> sqrtPrevTerm(terms, n)));
        // Constant operand tokens carry a double and no helper.
        pattern.add(new Token(TokenType.OPERAND, 1.0));
        pattern.add(new Token(TokenType.OPERATION, "+"));
        pattern.add(new Token(TokenType.OPERAND, 0.5));
        pattern.add(new Token(TokenType.OPERATION, "^"));
        addCandidate("",pattern, 2);

        /* (a[n-1]+a[n-2])*4 */
        ArrayList<Token> patternC = new ArrayList<>();
        // With a[n-1] = 1 and a[n-2] = 2 the list gives (1+2)*4 = 12.
        patternC.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> sumTimesFourPrev(terms, n)));
        patternC.add(new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> sumTimesFourPrevPrev(terms, n)));
        patternC.add(new Token(TokenType.OPERATION, "+"));
        patternC.add(new Token(TokenType.OPERAND, 4.0));
        patternC.add(new Token(TokenType.OPERATION, "*"));
        addCandidate("",patternC, 3);

        /* (a[n-1]*a[n-2])*4 */
        ArrayList<Token> patternD = new ArrayList<>();
        // With a[n-1] = 2 and a[n-2] = 3 the list gives 24.
        patternD.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> productTimesFourPrev(terms, n)));
        patternD.add(new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> productTimesFourPrevPrev(terms, n)));
        patternD.add(new Token(TokenType.OPERATION, "*"));
        patternD.add(new Token(TokenType.OPERAND, 4.0));
        patternD.add(new Token(TokenType.OPERATION, "*"));
        addCandidate("",patternD, 3);

        /* (a[n-1]*a[n-2])*4+10 */
        ArrayList<Token> patternE = new ArrayList<>();
        // The same product with 10 added after the *: 2 and 3 give 34.
        patternE.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> productPlusTenPrev(terms, n)));
        patternE.add(new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> productPlusTenPrevPrev(terms, n)));
        patternE.add(new Token(TokenType.OPERATION, "*"));
        patternE.add(new Token(TokenType.OPERAND, 4.0));
        patternE.add(new Token(TokenType.OPERATION, "*"));
        patternE.add(new Token(TokenType.OPERAND, 10.0));
        patternE.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternE, 3);

        /* (a[n-1]-a[n-2])*5+10 */
        ArrayList<Token> patternF1 = new ArrayList<>();
        // With a[n-1] = 7 and a[n-2] = 4 the list gives (7-4)*5+10 = 25.
        patternF1.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> differencePlusTenPrev(terms, n)));
        patternF1.add(new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> differencePlusTenPrevPrev(terms, n)));
        patternF1.add(new Token(TokenType.OPERATION, "-"));
        patternF1.add(new Token(TokenType.OPERAND, 5.0));
        patternF1.add(new Token(TokenType.OPERATION, "*"));
        patternF1.add(new Token(TokenType.OPERAND, 10.0));
        patternF1.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternF1, 3);

        /* a[n-1]^2+a[n-2]^2 */
        ArrayList<Token> patternG1 = new ArrayList<>();
        // Each term is squared by a 2.0 and ^ pair before the final +: 3 and 4 give 25.
        patternG1.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> sumOfSquaresPrev(terms, n)));
        patternG1.add(new Token(TokenType.OPERAND, 2.0));
        patternG1.add(new Token(TokenType.OPERATION, "^"));
        patternG1.add(new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> sumOfSquaresPrevPrev(terms, n)));
        patternG1.add(new Token(TokenType.OPERAND, 2.0));
        patternG1.add(new Token(TokenType.OPERATION, "^"));
        patternG1.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternG1, 3);

        /* a[n-1]+(n-1)^3+1 */
        ArrayList<Token> patternH1 = new ArrayList<>();
        // With a[n-1] = 2 and n = 3 this gives 2 + 8 + 1 = 11. The exponent and the final 1 come
        // from helpers, not constant tokens.
        patternH1.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> cubeStepPlusOnePrev(terms, n)));
        patternH1.add(new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> cubeStepPlusOneBase(terms, n)));
        patternH1.add(new Token(TokenType.OPERAND, "3", (TermList terms, int n) -> cubeStepPlusOneExponent(terms, n)));
        patternH1.add(new Token(TokenType.OPERATION, "^"));
        patternH1.add(new Token(TokenType.OPERATION, "+"));
        patternH1.add(new Token(TokenType.OPERAND, "1", (TermList terms, int n) -> cubeStepPlusOneConstant(terms, n)));
        patternH1.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternH1, 2);

        /* a[n-1]+(n-1)^3 */
        ArrayList<Token> patternI1 = new ArrayList<>();
        // The same list without the +1: a[n-1] = 2 at n = 3 gives 10.
        patternI1.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> cubeStepPrev(terms, n)));
        patternI1.add(new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> cubeStepBase(terms, n)));
        patternI1.add(new Token(TokenType.OPERAND, "3", (TermList terms, int n) -> cubeStepExponent(terms, n)));
        patternI1.add(new Token(TokenType.OPERATION, "^"));
        patternI1.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternI1, 2);

        /* a[n-1]+n^3*/
        ArrayList<Token> patternJ1 = new ArrayList<>();
        // With a[n-1] = 2 and n = 3 this gives 29.
        patternJ1.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> cubeIndexStepPrev(terms, n)));
        patternJ1.add(new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> cubeIndexStepBase(terms, n)));
        patternJ1.add(new Token(TokenType.OPERAND, "3", (TermList terms, int n) -> cubeIndexStepExponent(terms, n)));
        patternJ1.add(new Token(TokenType.OPERATION, "^"));
        patternJ1.add(new Token(TokenType.OPERATION, "+"));
        addCandidate("",patternJ1, 2);

        /* n^2-a[n-1]*2 */
        ArrayList<Token> patternJ2 = new ArrayList<>();
        // With n = 4 and a[n-1] = 3 this gives 16 - 6 = 10.
        patternJ2.add(new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> squareMinusDoublePrevBase(terms, n)));
        patternJ2.add(new Token(TokenType.OPERAND, "2", (TermList terms, int n) -> squareMinusDoublePrevExponent(terms, n)));
        patternJ2.add(new Token(TokenType.OPERATION, "^"));
        patternJ2.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> squareMinusDoublePrevPrev(terms, n)));
        patternJ2.add(new Token(TokenType.OPERAND, "2", (TermList terms, int n) -> squareMinusDoublePrevFactor(terms, n)));
        patternJ2.add(new Token(TokenType.OPERATION, "*"));
        patternJ2.add(new Token(TokenType.OPERATION, "-"));
        addCandidate("",patternJ2, 2);

        /* n^2-(a[n-1]+a[n-1]) */
        ArrayList<Token> patternK = new ArrayList<>();
        // Same value as patternJ2, written as n^2 - (a[n-1]+a[n-1]).
        patternK.add(new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> squareMinusPrevSumBase(terms, n)));
        patternK.add(new Token(TokenType.OPERAND, "2", (TermList terms, int n) -> squareMinusPrevSumExponent(terms, n)));
        patternK.add(new Token(TokenType.OPERATION, "^"));
        patternK.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> squareMinusPrevSumFirst(terms, n)));
        patternK.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> squareMinusPrevSumSecond(terms, n)));
        patternK.add(new Token(TokenType.OPERATION, "+"));
        patternK.add(new Token(TokenType.OPERATION, "-"));
        addCandidate("",patternK, 2);

        /* n^2-a[n-1]*2 */
        ArrayList<Token> patternL = new ArrayList<>();
        // Same expression and token order as patternJ2, built from a separate set of helpers.
        patternL.add(new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> squareMinusTwicePrevBase(terms, n)));
        patternL.add(new Token(TokenType.OPERAND, "2", (TermList terms, int n) -> squareMinusTwicePrevExponent(terms, n)));
        patternL.add(new Token(TokenType.OPERATION, "^"));
        patternL.add(new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> squareMinusTwicePrevPrev(terms, n)));
        patternL.add(new Token(TokenType.OPERAND, "2", (TermList terms, int n) -> squareMinusTwicePrevFactor(terms, n)));
        patternL.add(new Token(TokenType.OPERATION, "*"));
        patternL.add(new Token(TokenType.OPERATION, "-"));
        addCandidate("",patternL, 2);

        /* a[n-1]+n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusSquarePrev(terms, n)),
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> prevPlusSquareN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (n-a[n-1])^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n-a[n-1])^2", "Math.pow(n-a[n-1], 2)", (TermList terms, int n) -> indexMinusPrevSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*({n}-{a[n-1]})*({n}-{a[n-1]}) +{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+n^3 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusCubePrev(terms, n)),
                new Token(TokenType.OPERAND, "n^3", "Math.pow(n, 3)", (TermList terms, int n) -> prevPlusCubeN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n}*{n}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*a[n-1]+n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> squaresPrevSquared(terms, n)),
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> squaresIndexSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-1]}+{c[1]}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*n+n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*n", (TermList terms, int n) -> prevTimesNPlusSquarePrev(terms, n)),
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> prevTimesNPlusSquareN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{n}+{c[1]}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*n+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*n", (TermList terms, int n) -> prevTimesNPlusNPrev(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> prevTimesNPlusNIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{n}+{c[1]}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);


        /* a[n-1]*n+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*n", (TermList terms, int n) -> prevTimesN(terms, n))

        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{n}+{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* n^2 + k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> indexSquared(terms, n))

        }, false);
        solution.description = "{c[0]}*{n}*{n}+{c[1]} = {a[n]}";
        addSolution("", solution, 1);

        /* a[n-1]+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusNPrev(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> prevPlusNIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusNPlusOnePrev(terms, n)),
                new Token(TokenType.OPERAND, "(n+1)", (TermList terms, int n) -> prevPlusNPlusOneIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n+1}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusSquaredNPlusOnePrev(terms, n)),
                new Token(TokenType.OPERAND, "(n+1)^2", "Math.pow(n+1, 2)", (TermList terms, int n) -> squaredNPlusOne(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n+1}*{n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*(n-1)+(-1)^n*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(n-1)", (TermList terms, int n) -> prevTimesNMinusOneForAlternating(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^n)*(n-1)", "Math.pow(-1,n)*(n-1)", (TermList terms, int n) -> alternatingNMinusOne(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{(n-1)}+{Math.pow(-1, n)*(n-1)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusAlternatingSignPrev(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^n) ", "Math.pow(-1,n)", (TermList terms, int n) -> alternatingSign(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{Math.pow(-1, n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*(2n-1) + 2n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(2*n-1)", (TermList terms, int n) -> prevTimesOddIndex(terms, n)),
                new Token(TokenType.OPERAND, "2*n", (TermList terms, int n) -> doubleIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2*n-1}+{c[1]}*{2*n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*2n + (2n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*2*n", (TermList terms, int n) -> prevTimesDoubleIndex(terms, n)),
                new Token(TokenType.OPERAND, "(2*n-1)", (TermList terms, int n) -> oddIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2*n}+{c[1]}*{2*n-1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> affinePrevTerm(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]} +{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^(n-1)*(2n-3) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusAlternatingOddPrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^(n-1) * (2n-3)", "Math.pow(-1, n-1)*(2*n-3)", (TermList terms, int n) -> alternatingOddTerm(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{Math.pow(-1, n-1)}*{2*n-3} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusNMinusOnePrev(terms, n)),
                new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> prevPlusNMinusOneIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n-1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-2]+a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> twoTermPrevPrev(terms, n)),
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> twoTermPrev(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-2]}+{c[1]}*{a[n-1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-1]+n)+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]+n)", (TermList terms, int n) -> prevPlusIndex(terms, n))
        }, false);
        solution.description = "{c[0]} * ({a[n-1]}+{n})+{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+a[n-2] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]+a[n-2])", (TermList terms, int n) -> sumOfPreviousTwo(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}+{a[n-2]})+{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* a[n-1]-a[n-2] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]-a[n-2])", (TermList terms, int n) -> prevMinusPrevPrev(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}-{a[n-2]})+{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* a[n-2]-a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-2]-a[n-1])", (TermList terms, int n) -> prevPrevMinusPrev(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-2]}-{a[n-1]}) +{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-1]+a[n-2])^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]+a[n-2])^2", "(a[n-1]+a[n-2])*(a[n-1]+a[n-2])", (TermList terms, int n) -> sumOfPreviousTwoSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}+{a[n-2]})*({a[n-1]}+{a[n-2]}) +{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-1]-a[n-2])^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]-a[n-2])^2", "(a[n-1]-a[n-2])*(a[n-1]-a[n-2])", (TermList terms, int n) -> prevMinusPrevPrevSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}-{a[n-2]})*({a[n-1]}-{a[n-2]}) +{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-2]-a[n-1])^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-2]-a[n-1])^2", "(a[n-2]-a[n-1])*(a[n-2]-a[n-1])", (TermList terms, int n) -> prevPrevMinusPrevSquared(terms, n))

        }, false);
        solution.description = "{c[0]}*({a[n-2]}-{a[n-1]})*({a[n-2]}-{a[n-1]}) +{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-1]+a[n-2])^2+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]+a[n-2])^2", "(a[n-1]+a[n-2])*(a[n-1]+a[n-2])", (TermList terms, int n) -> sumSquaredPlusNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> sumSquaredPlusNIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*{Math.pow(a[n-1]+a[n-2], 2)}+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-1]-a[n-2])^2+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]-a[n-2])^2", "(a[n-1]-a[n-2])*(a[n-1]-a[n-2])", (TermList terms, int n) -> differenceSquaredPlusNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> differenceSquaredPlusNIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}-{a[n-2]})*({a[n-1]}-{a[n-2]})+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* (a[n-2]-a[n-1])^2+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-2]-a[n-1])^2", "(a[n-2]-a[n-1])*(a[n-2]-a[n-1])", (TermList terms, int n) -> reverseDifferenceSquaredPlusNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> reverseDifferenceSquaredPlusNIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-2]}-{a[n-1]})*({a[n-2]}-{a[n-1]})+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* a[n-1]+(1-n) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusOneMinusNPrev(terms, n)),
                new Token(TokenType.OPERAND, "(1-n)", (TermList terms, int n) -> oneMinusIndex(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(1-n)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusIndexMinusOnePrev(terms, n)),
                new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> indexMinusOne(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n-1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+n+k */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForN(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> shiftedIndexN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNPlusOne(terms, n)),
                new Token(TokenType.OPERAND, "(n+1)", (TermList terms, int n) -> shiftedIndexNPlusOne(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n+1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+2) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNPlusTwo(terms, n)),
                new Token(TokenType.OPERAND, "(n+2)", (TermList terms, int n) -> shiftedIndexNPlusTwo(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n+2)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+3) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNPlusThree(terms, n)),
                new Token(TokenType.OPERAND, "(n+3)", (TermList terms, int n) -> shiftedIndexNPlusThree(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n+3)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);


        /* a[n-1]+(n+4) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNPlusFour(terms, n)),
                new Token(TokenType.OPERAND, "(n+4)", (TermList terms, int n) -> shiftedIndexNPlusFour(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n+4)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n+5) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNPlusFive(terms, n)),
                new Token(TokenType.OPERAND, "(n+5)", (TermList terms, int n) -> shiftedIndexNPlusFive(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n+5)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+n^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNSquared(terms, n)),
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> shiftedIndexNSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n*n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+n*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForNTimesNMinusOne(terms, n)),
                new Token(TokenType.OPERAND, "(n-1)*n", (TermList terms, int n) -> nTimesNMinusOne(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{(n-1)*n} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*(n-1)+n*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(n-1)", (TermList terms, int n) -> prevTimesNMinusOneForAlternatingN(terms, n)),
                new Token(TokenType.OPERAND, "n*(-1)^n", "n*Math.pow(-1, n)", (TermList terms, int n) -> alternatingIndex(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{(n-1)}+{n*Math.pow(-1,n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*(2*n-3)+n*(2*n-2) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(2*n-3)", (TermList terms, int n) -> prevTimesTwoNMinusThreeForQuadratic(terms, n)),
                new Token(TokenType.OPERAND, "n*(2*n-2)", (TermList terms, int n) -> nTimesTwoNMinusTwo(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{(2*n-3)}+{c[1]}*{n*(2*n-2)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*(n-1)+((-1)^n)*(n-1)*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(n-1)", (TermList terms, int n) -> prevTimesNMinusOneForAlternatingProduct(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^n)*(n-1)*n", "Math.pow(-1, n)*(n-1)*n", (TermList terms, int n) -> alternatingNMinusOneTimesN(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{(n-1)}+{Math.pow(-1, n)*(n-1)*n}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*2*(n-1)+2*(1-n) */

        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*2*(n-1)", (TermList terms, int n) -> prevTimesTwoNMinusOneDecreasing(terms, n)),
                new Token(TokenType.OPERAND, "2*(1-n)", (TermList terms, int n) -> twoTimesOneMinusN(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2*(n-1)}+{c[1]}*{2*(1-n)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*2*(n-1)+2*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*2*(n-1)", (TermList terms, int n) -> prevTimesTwoNMinusOneIncreasing(terms, n)),
                new Token(TokenType.OPERAND, "2*(n-1)", (TermList terms, int n) -> nMinusOneTimesTwo(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2*(n-1)} + {c[1]}*{(n-1)*2} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);


        /* a[n-1]*2*(n-1)+2*(1-n)*(-1)^(n) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*2*(n-1)", (TermList terms, int n) -> prevTimesTwoNMinusOneAlternating(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^n)*2*(1-n)", "Math.pow(-1, n)*2*(1-n)", (TermList terms, int n) -> alternatingTwoTimesOneMinusN(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2*(n-1)}+{Math.pow(-1, n)*2}*{(1-n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* 1^n+2^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "1^n", "Math.pow(1, n)", (TermList terms, int n) -> powerOfOne(terms, n)),
                new Token(TokenType.OPERAND, "2^n", "Math.pow(2, n)", (TermList terms, int n) -> powerOfTwo(terms, n))
        }, false);
        solution.description = "{c[0]}*{Math.pow(1, n)}+{c[1]}*2^{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 1);

        /* (1^n+2^n+3^n) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(1^n+2^n+3^n)", "(Math.pow(1, n)+Math.pow(2, n)+Math.pow(3, n))", (TermList terms, int n) -> sumOfPowers(terms, n))
        }, false);
        solution.description = "{c[0]}*({Math.pow(1, n)}+{Math.pow(2, n)}+{Math.pow(3, n)}) +{c[1]} = {a[n]}";
        addSolution("", solution, 1);

        /* a[n-1]*0.5*(n-1)+(-1)^n*0.5*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(0.5*(n-1))", "", (TermList terms, int n) -> prevTimesHalfNMinusOne(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n*(0.5*(n-1))", "Math.pow(-1, n)*(0.5*(n-1))", (TermList terms, int n) -> alternatingHalfNMinusOne(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{0.5*(n-1)}+{c[1]}*{Math.pow(-1, n)}*{0.5*(n-1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* powers of primes */
        int[] primes = new int[]{-1,2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31};
        // The lambdas capture the primes array, so all five prime fits below read the same table.
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(Prime Numbers)^3", (TermList terms, int n) -> primeCubed(primes,terms, n)),
        }, false);
        // Empty description; the label passed to addSolution names this fit.
        solution.description = "";
        addSolution("(Prime Numbers)^3", solution, 2);
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(Prime Numbers)^2", (TermList terms, int n) -> primeSquared(primes,terms, n)),
        }, false);
        solution.description = "";
        addSolution("(Prime Numbers)^2", solution, 2);

        /* a[n-1]+prime */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusPrimePrev(terms, n)),
                new Token(TokenType.OPERAND, "(Prime Numbers)", (TermList terms, int n) -> primeAtIndex(primes,terms, n)),
        }, false);
        // The prime-step fits pass an empty description and an empty first argument.
        solution.description = "";
        addSolution("", solution, 2);

        /* a[n-1]+prime*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusAlternatingPrimePrev(terms, n)),
                new Token(TokenType.OPERAND, "(Prime Numbers)*(-1)^n", (TermList terms, int n) -> alternatingPrime(primes, terms, n)),
        }, false);
        solution.description = "";
        addSolution("", solution, 2);

        /* a[n-1]+prime*(-1)^(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusReverseAlternatingPrimePrev(terms, n)),
                new Token(TokenType.OPERAND, "(Prime Numbers)*(-1)^(n+1)", (TermList terms, int n) -> reverseAlternatingPrime(primes, terms, n)),
        }, false);
        solution.description = "";
        addSolution("", solution, 2);

        /* a[n-2]+(-1)^(n+1)*a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-2]", (TermList terms, int n) -> prevPrevPlusAlternatingPrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^(n+1)*a[n-1]", "Math.pow(-1, n+1) * a[n-1]", (TermList terms, int n) -> alternatingPrevTerm(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-2]}+{a[n-1] * Math.pow(-1, n+1)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* a[n-2]^2+a[n-1]^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-2]*a[n-2]", (TermList terms, int n) -> prevPrevSquared(terms, n)),
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> prevSquaredWithPrevPrev(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-2]}*{a[n-2]}+{c[1]}*{a[n-1]}*{a[n-1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);


        /* (n+3)*(n+3), (n+2)*(n+2), (n+1)*(n+1), (n-2)*(n-2) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n+3)*(n+3)", (TermList terms, int n) -> nPlusThreeSquared(terms, n)),
                new Token(TokenType.OPERAND, "1", (TermList terms, int n) -> constantForNPlusThree(terms, n)),
        }, false);
        // c[1] multiplies the constant-1 operand, so c[1] and c[2] appear as two constants summed
        // in the description.
        solution.description = "{c[0]} * ({n}+{3})*({n}+{3}) + {c[1]} + {c[2]} = {a[n]}";
        addSolution("", solution, 1);
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n+2)*(n+2)", (TermList terms, int n) -> nPlusTwoSquared(terms, n)),
                new Token(TokenType.OPERAND, "1", (TermList terms, int n) -> constantForNPlusTwo(terms, n)),
        }, false);
        solution.description = "{c[0]} * ({n}+{2})*({n}+{2}) + {c[1]} + {c[2]} = {a[n]}";
        addSolution("", solution, 2);
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n+1)*(n+1)", (TermList terms, int n) -> nPlusOneSquared(terms, n)),
                new Token(TokenType.OPERAND, "1", (TermList terms, int n) -> constantForNPlusOne(terms, n)),
        }, false);
        solution.description = "{c[0]} * ({n}+{1})*({n}+{1}) + {c[1]} + {c[2]} = {a[n]}";
        addSolution("", solution, 1);
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n-2)*(n-2)", (TermList terms, int n) -> nMinusTwoSquared(terms, n)),
                new Token(TokenType.OPERAND, "1", (TermList terms, int n) -> constantForNMinusTwo(terms, n)),
        }, false);
        solution.description = "{c[0]} * ({n}-{2})*({n}-{2}) + {c[1]} + {c[2]} = {a[n]}";
        addSolution("", solution, 1);

        /* n^2+(n+1)^2*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> consecutiveSquaresN(terms, n)),
                new Token(TokenType.OPERAND, "(n+1)*(n+1)", (TermList terms, int n) -> consecutiveSquaresNPlusOne(terms, n)),
        }, false);
        solution.description = "{c[0]}*{n}*{n}+{c[1]}*{n+1}*{n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 1);

        /* (n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n+1)*(n+1)", (TermList terms, int n) -> nPlusOneSquaredOnly(terms, n)),
        }, false);
        solution.description = "{c[0]} * ({n}+{1})*({n}+{1}) + {c[1]} = {a[n]}";
        addSolution("", solution, 1);

        /* (n+1)*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(n+1)*(n-1)", (TermList terms, int n) -> nPlusOneTimesNMinusOne(terms, n)),
        }, false);
        solution.description = "{c[0]} * ({n+1})*({n-1}) + {c[1]} = {a[n]}";
        addSolution("", solution, 1);

        /* n^3 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n*n", (TermList terms, int n) -> indexCubed(terms, n)),
        }, false);
        solution.description = "{c[0]} * {n}*{n}*{n} + {c[1]} = {a[n]}";
        addSolution("", solution, 1);

        /* a[n-1]+((n-1)^2+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusShiftedSquarePrev(terms, n)),
                new Token(TokenType.OPERAND, "((n-1)^2+1)", "(Math.pow(n-1, 2)+1)", (TermList terms, int n) -> nMinusOneSquaredPlusOne(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*({(n-1)*(n-1)}+1) +{c[2]} = {a[n]}";
        addSolution("", solution, 2);
        /* a[n-1]+n*(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusPronicPrev(terms, n)),
                new Token(TokenType.OPERAND, "n*(n+1)", (TermList terms, int n) -> pronicNumber(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{n}*{n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]^2/(a[n-1]+1) + 2/(a[n-1]+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]^2)/(a[n-1]+1)", "Math.pow(a[n-1], 2)/(a[n-1]+1)", (TermList terms, int n) -> prevSquaredOverPrevPlusOne(terms, n)),
                new Token(TokenType.OPERAND, "2/(a[n-1]+1)", (TermList terms, int n) -> twoOverPrevPlusOne(terms, n))
                }, false);
        solution.description = "{c[0]}*{a[n-1]*a[n-1]/(a[n-1]+1)}+{c[1]}*{2/(a[n-1]+1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (a[n-1]^2+2)/(a[n-1]+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]^2+2)/(a[n-1]+1)", "(Math.pow(a[n-1], 2) + 2)/(a[n-1]+1)", (TermList terms, int n) -> prevSquaredPlusTwoOverPrevPlusOne(terms, n))
                }, false);
        solution.description = "{c[0]}*({a[n-1]*a[n-1]}+{2})/{(a[n-1]+1)}+{c[1]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]^3/(a[n-1]+1) + 2/(a[n-1]+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]^3)/(a[n-1]+1)", "Math.pow(a[n-1], 3)/(a[n-1]+1)", (TermList terms, int n) -> prevCubedOverPrevPlusOne(terms, n)),
                new Token(TokenType.OPERAND, "2/(a[n-1]+1)", (TermList terms, int n) -> twoOverPrevPlusOneForCube(terms, n))
                }, false);
        solution.description = "{c[0]}*{a[n-1]*a[n-1]*a[n-1]/(a[n-1]+1)}+{c[1]}*{2/(a[n-1]+1)} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (1 / a[n-1]) + (1 / a[n-2])*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "1/a[n-1]", (TermList terms, int n) -> reciprocalPrev(terms, n)),
                new Token(TokenType.OPERAND, "1/a[n-2]", (TermList terms, int n) -> reciprocalPrevPrev(terms, n))
        }, false);
        solution.description = "{c[0]}*{1/a[n-1]}+{c[1]}*{1/a[n-2]} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        /* 2n / (n^3 + 1)*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(2*n)/(n*n*n+1)", (TermList terms, int n) -> twoNOverCubePlusOne(terms, n))
        }, false);
        solution.description = "{c[0]}*{2*n}/{n*n*n+1}+{c[1]} = {a[n]}";
        addSolution("", solution, 1);
        /* 2n / (n^3 + 2)*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(2*n)/(n*n*n+2)", (TermList terms, int n) -> twoNOverCubePlusTwo(terms, n))
        }, false);
        solution.description = "{c[0]}*{2*n}/{n*n*n+2}+{c[1]} = {a[n]}";
        addSolution("", solution, 1);
        /* 2n / (n^2 + 1)*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(2*n)/(n*n+1)", (TermList terms, int n) -> twoNOverSquarePlusOne(terms, n))
        }, false);
        solution.description = "{c[0]}*{2*n}/{n*n+1}+{c[1]} = {a[n]}";
        addSolution("", solution, 1);
        /* 2n / (n^4 + 1)*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(2*n)/(n*n*n*n+1)", (TermList terms, int n) -> twoNOverFourthPowerPlusOne(terms, n))
        }, false);
        solution.description = "{c[0]}*{2*n}/{n*n*n*n+1}+{c[1]} = {a[n]}";
        addSolution("", solution, 1);


        /* 2*a[n-1]+3*(-1)^n*/
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*2", (TermList terms, int n) -> doublePrev(terms, n)),
                new Token(TokenType.OPERAND, "3*(-1)^n", "3*Math.pow(-1, n)", (TermList terms, int n) -> alternatingThree(terms, n)),
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{2}+{3*Math.pow(-1,n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-2]*a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-2]", (TermList terms, int n) -> productOfPreviousTwo(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-2]}+{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* (n-1)a[n-1] + (n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*(n-1)", "a[n-1]*(n-1)", (TermList terms, int n) -> prevTimesNMinusOnePlusNMinusOne(terms, n)),
                new Token(TokenType.OPERAND, "(n-1)", (TermList terms, int n) -> nMinusOneForProduct(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{n-1}+{c[1]}*{n-1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+n*a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevForPrevTimesN(terms, n)),
                new Token(TokenType.OPERAND, "a[n-1]*n", (TermList terms, int n) -> prevTimesIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{a[n-1]}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*a[n-1]+a[n-1] */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> prevSquaredPlusPrevSquare(terms, n)),
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevSquaredPlusPrevLinear(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-1]}+{c[1]}*{a[n-1]}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*a[n-1]+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> prevSquaredPlusNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> prevSquaredPlusNIndex(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-1]}+{c[1]}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^n*n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusAlternatingSquarePrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n*n*n", "Math.pow(-1, n)*n*n", (TermList terms, int n) -> alternatingSquare(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{Math.pow(-1, n)}*{c[1]}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusAlternatingNPrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n*n", "Math.pow(-1, n)*n", (TermList terms, int n) -> alternatingN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{Math.pow(-1, n)}*{c[1]}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^n*n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> secondAlternatingSquarePrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n*n*n", "Math.pow(-1, n)*n*n", (TermList terms, int n) -> secondAlternatingSquare(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{Math.pow(-1, n)}*{c[1]}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(-1)^n*n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> secondAlternatingNPrev(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n*n", "Math.pow(-1, n)*n", (TermList terms, int n) -> secondAlternatingN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{Math.pow(-1, n)}*{c[1]}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*a[n-1]+(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> prevSquaredForAlternatingSign(terms, n)),
                new Token(TokenType.OPERAND, "(-1)^n", "Math.pow(-1, n)", (TermList terms, int n) -> alternatingSignForSquare(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]*a[n-1]}+{c[1]}*{Math.pow(-1, n)}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(2n+3)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusTwoNPlusThreeSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(2*n+3)^2", "Math.pow(2*n+3, 2)", (TermList terms, int n) -> twoNPlusThreeSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{2*n+3}*{2*n+3} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(2n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusTwoNPlusOneSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(2*n+1)^2", "Math.pow(2*n+1, 2)", (TermList terms, int n) -> twoNPlusOneSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{2*n+1}*{2*n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(2n-1)*(2n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusTwoNMinusOneSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(2*n-1)^2", "Math.pow(2*n-1, 2)", (TermList terms, int n) -> twoNMinusOneSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{2*n-1}*{2*n-1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(3*n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusThreeNPlusOneSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(3*n+1)^2", "Math.pow(3*n+1, 2)", (TermList terms, int n) -> threeNPlusOneSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{3*n+1}*{3*n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(4*n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusFourNPlusOneSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(4*n+1)^2", "Math.pow(4*n+1, 2)", (TermList terms, int n) -> fourNPlusOneSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{4*n+1}*{4*n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(5*n+1)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusFiveNPlusOneSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(5*n+1)^2", "Math.pow(5*n+1, 2)", (TermList terms, int n) -> fiveNPlusOneSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{5*n+1}*{5*n+1} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]*n+(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*n", (TermList terms, int n) -> prevTimesNPlusNPlusOnePrev(terms, n)),
                new Token(TokenType.OPERAND, "n+1", "n+1", (TermList terms, int n) -> nPlusOneForPrevTimesN(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}*{n}+{c[1]}*{n+1}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(2n-3)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusTwoNMinusThreeSquaredPrev(terms, n)),
                new Token(TokenType.OPERAND, "(2*n-3)^2", "Math.pow(2*n-3, 2)", (TermList terms, int n) -> twoNMinusThreeSquared(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*{2*n-3}*{2*n-3}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (1+n*n)+n^3 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(1+n*n)", (TermList terms, int n) -> nSquaredPlusOne(terms, n)),
                new Token(TokenType.OPERAND, "n*n*n", "n*n*n", (TermList terms, int n) -> nCubedWithSquare(terms, n))
        }, false);
        solution.description = "{c[0]}*{1+n*n}+{c[1]}*{n}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(n-1)^3+(n-1)*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusCubeAlternatingPrev(terms, n)),
                new Token(TokenType.OPERAND, "(n-1)^3+(n-1)*(-1)^n", "Math.pow(n-1, 3)+(n-1)*Math.pow(-1, n)", (TermList terms, int n) -> cubePlusAlternatingNMinusOne(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*({Math.pow(n-1, 3)}+{(n-1)*(Math.pow(-1, n))})+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* a[n-1]+(2*(n-1))^3-2*(n-1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]", (TermList terms, int n) -> prevPlusEvenCubePrev(terms, n)),
                new Token(TokenType.OPERAND, "(2*(n-1))^3-2*(n-1)", "Math.pow(2*(n-1), 3)-2*(n-1)", (TermList terms, int n) -> evenCubeMinusEven(terms, n))
        }, true);
        solution.description = "{c[0]}*{a[n-1]}+{c[1]}*({Math.pow(2*(n-1), 3)}-{(n-1)*2})+{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n +(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> nPlusAlternatingSignIndex(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^n) ", "Math.pow(-1,n)", (TermList terms, int n) -> alternatingSignForN(terms, n))
        }, true);
        solution.description = "{c[0]}*{n}+{Math.pow(-1, n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n + n*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> nPlusAlternatingNIndex(terms, n)),
                new Token(TokenType.OPERAND, "n*((-1)^n) ", "n*Math.pow(-1,n)", (TermList terms, int n) -> alternatingNForN(terms, n))
        }, true);
        solution.description = "{c[0]}*{n}+{n*Math.pow(-1, n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n*n + n*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> squarePlusAlternatingNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n*((-1)^n) ", "n*Math.pow(-1,n)", (TermList terms, int n) -> alternatingNForSquare(terms, n))
        }, true);
        solution.description = "{c[0]}*{n*n}+{n*Math.pow(-1, n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n +(-1)^(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> nPlusReverseAlternatingSignIndex(terms, n)),
                new Token(TokenType.OPERAND, "((-1)^(n+1)) ", "Math.pow(-1,n+1)", (TermList terms, int n) -> reverseAlternatingSign(terms, n))
        }, true);
        solution.description = "{c[0]}*{n}+{Math.pow(-1, n+1)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n*n + n*(-1)^(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n", (TermList terms, int n) -> squarePlusReverseAlternatingNSquare(terms, n)),
                new Token(TokenType.OPERAND, "n*((-1)^(n+1)) ", "n*Math.pow(-1,n+1)", (TermList terms, int n) -> reverseAlternatingNForSquare(terms, n))
        }, true);
        solution.description = "{c[0]}*{n*n}+{n*Math.pow(-1, n+1)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);


        /* n*n*n + n*(-1)^n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n*n", (TermList terms, int n) -> cubePlusAlternatingNCube(terms, n)),
                new Token(TokenType.OPERAND, "n*((-1)^n) ", "n*Math.pow(-1,n)", (TermList terms, int n) -> alternatingNForCube(terms, n))
        }, true);
        solution.description = "{c[0]}*{n*n*n}+{n*Math.pow(-1, n)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* n*n*n + n*(-1)^(n+1) */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "n*n*n", (TermList terms, int n) -> cubePlusReverseAlternatingNCube(terms, n)),
                new Token(TokenType.OPERAND, "n*((-1)^(n+1)) ", "n*Math.pow(-1,n+1)", (TermList terms, int n) -> reverseAlternatingNForCube(terms, n))
        }, true);
        solution.description = "{c[0]}*{n*n*n}+{n*Math.pow(-1, n+1)}*{c[1]} +{c[2]} = {a[n]}";
        addSolution("", solution, 2);

        /* (a[n-1]-n)^2 */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "(a[n-1]-n)^2", "(a[n-1]-n)*(a[n-1]-n)", (TermList terms, int n) -> prevMinusIndexSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*({a[n-1]}-{n})*({a[n-1]}-{n}) +{c[1]} = {a[n]}";
        addSolution("", solution, 3);

        /* a[n-1]*a[n-1]+n */
        solution = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "a[n-1]*a[n-1]", (TermList terms, int n) -> prevSquaredForIndex(terms, n)),
                new Token(TokenType.OPERAND, "n", (TermList terms, int n) -> indexForPrevSquared(terms, n))
        }, false);
        solution.description = "{c[0]}*{a[n-1]}*{a[n-1]}+{c[1]}*{n} +{c[2]} = {a[n]}";
        addSolution("", solution, 3);

        // The searches run only after every fixed formula above has been added.
        searchQuadraticFormulas();
        searchCubicAndRootFormulas();

        /* letter-position sequences from words (days, months, number names, letter shapes and sounds) */
        if (config.enabled) {
            // Reached only when config.enabled is true. Each word table is one token holding 0.0,
            // its label and a table helper, and each is offered through addCandidate with -1. Each
            // helper throws once n passes its table length, which ranges from 6 for English vowel
            // sounds to 14 for Russian consonant sounds.
            ArrayList<Token> pattern1 = new ArrayList<>();
            pattern1.add(new Token(TokenType.OPERAND, 0.0, "Days of week (English)", (TermList terms, int n) -> englishWeekdayLettersFromSunday(terms, n)));
            // Both English weekday tables share this label; only the starting day of their tables
            // differs.
            addCandidate("Days of week (English)",pattern1, -1);
            ArrayList<Token> pattern2 = new ArrayList<>();
            // this.englishWeekdayLettersFromMonday calls a static method through the instance;
            // Java binds the call statically, the same as a plain call.
            pattern2.add(new Token(TokenType.OPERAND, 0.0, "Days of week (English)", (TermList terms, int n) -> this.englishWeekdayLettersFromMonday(terms, n)));
            addCandidate("Days of week (English)",pattern2, -1);
            ArrayList<Token> pattern3 = new ArrayList<>();
            pattern3.add(new Token(TokenType.OPERAND, 0.0, "Months (English)", (TermList terms, int n) -> this.englishMonthLetters(terms, n)));
            addCandidate("Months (English)",pattern3, -1);
            ArrayList<Token> pattern4 = new ArrayList<>();
            pattern4.add(new Token(TokenType.OPERAND, 0.0, "No curves, only straight lines (English)", (TermList terms, int n) -> this.straightLineLetters(terms, n)));
            addCandidate("No curves, only straight lines (English)", pattern4, -1);
            ArrayList<Token> pattern5 = new ArrayList<>();
            pattern5.add(new Token(TokenType.OPERAND, 0.0, "Letters with curves (English)", (TermList terms, int n) -> this.curvedLetters(terms, n)));
            addCandidate("Letters with curves (English)",pattern5, -1);
            ArrayList<Token> pattern6 = new ArrayList<>();
            pattern6.add(new Token(TokenType.OPERAND, 0.0, "Number names (one, two, ...)", (TermList terms, int n) -> this.englishNumberNameLetters(terms, n)));
            addCandidate("Number names (one, two, ...)", pattern6, -1);
            ArrayList<Token> pattern7 = new ArrayList<>();
            pattern7.add(new Token(TokenType.OPERAND, 0.0, "Consonants sounds (English)", (TermList terms, int n) -> this.englishConsonantSoundLetters(terms, n)));
            addCandidate("Consonants sounds (English)", pattern7, -1);
            ArrayList<Token> pattern8 = new ArrayList<>();
            pattern8.add(new Token(TokenType.OPERAND, 0.0, "Vowels sounds (English)", (TermList terms, int n) -> this.englishVowelSoundLetters(terms, n)));
            addCandidate("Vowels sounds (English)",pattern8, -1);
            ArrayList<Token> pattern9 = new ArrayList<>();
            pattern9.add(new Token(TokenType.OPERAND, 0.0, "Two letters are taken at a time, there are two separate sequences  X,W,V,U,T and C,D,E,F (English)", (TermList terms, int n) -> this.alternatingLetterPairs(terms, n)));
            addCandidate("Two letters are taken at a time, there are two separate sequences  X,W,V,U,T and C,D,E,F (English)", pattern9, -1);
            ArrayList<Token> pattern10 = new ArrayList<>();
            pattern10.add(new Token(TokenType.OPERAND, 0.0, "Months (Russian)", (TermList terms, int n) -> this.russianMonthLetters(terms, n)));
            addCandidate("Months (Russian)",pattern10, -1);
            ArrayList<Token> pattern11 = new ArrayList<>();
            pattern11.add(new Token(TokenType.OPERAND, 0.0, "Days of week (Russian)", (TermList terms, int n) -> this.russianWeekdayLetters(terms, n)));
            addCandidate("Days of week (Russian)",pattern11, -1);
            ArrayList<Token> pattern12 = new ArrayList<>();
            pattern12.add(new Token(TokenType.OPERAND, 0.0, "Number names (one, two, ...) (russian)", (TermList terms, int n) -> this.russianNumberNameLetters(terms, n)));
            addCandidate("Number names (one, two, ...) (russian)",pattern12, -1);
            ArrayList<Token> pattern13 = new ArrayList<>();
            pattern13.add(new Token(TokenType.OPERAND, 0.0, "Vowels sounds (Russian)", (TermList terms, int n) -> this.russianVowelSoundLetters(terms, n)));
            addCandidate("Vowels sounds (Russian)",pattern13, -1);
            ArrayList<Token> pattern14 = new ArrayList<>();
            pattern14.add(new Token(TokenType.OPERAND, 0.0, "Consonants sounds (Russian)", (TermList terms, int n) -> this.russianConsonantSoundLetters(terms, n)));
            addCandidate("Consonants sounds (Russian)",pattern14, -1);
        }
    }

    /** Returns the index of the first term of the first pair of known consecutive terms, or -1. */
    int findValidPairStart() {
        // Starts at i = 2, so position 0 is never checked. Unknown, known, known gives 1, and
        // terms known only at positions 0 and 1 give -1.
        for (int i = 2; i < this.terms.size(); i++) {
            if (!this.terms.get(i - 1).isUnknown() && !this.terms.get(i).isUnknown()) {
                return i - 1;
            }
        }
        // Also returned for fewer than three terms, because the loop never runs then.
        return -1;
    }

    /** Returns the index of the first term of the first triple of known consecutive terms, or -1. */
    int findValidTripleStart() {
        // Starts at i = 3, so the triple begins at position 1 or later; terms known at 1, 2 and 3
        // give 1.
        for (int i = 3; i < this.terms.size(); i++) {
            if (!this.terms.get(i - 2).isUnknown() && !this.terms.get(i - 1).isUnknown() && !this.terms.get(i).isUnknown()) {
                return i - 2;
            }
        }
        // Fewer than four terms always give -1, which matches the size check in
        // searchCubicAndRootFormulas.
        return -1;
    }

    /** Returns the index of the second term of the first pair of known consecutive terms, or -1. */
    int findValidPairEnd() {
        // Same scan as findValidPairStart but returns the later position, so it is one greater
        // when both find the pair: 2 instead of 1 for known positions 1 and 2.
        for (int i = 2; i < this.terms.size(); i++) {
            if (!this.terms.get(i).isUnknown() && !this.terms.get(i - 1).isUnknown()) {
                return i;
            }
        }
        // Returned for fewer than three terms, or when no known pair exists beyond position 0.
        return -1;
    }

    /** Replaces the "[+X]" placeholder with the signed number, or removes it when the number is zero. */
    String formatWithOffset(String text, double number) {
        // A negative number is inserted as formatNumber renders it, a positive one gets a + in
        // front, and zero removes the placeholder. With 0, (n[+X])^2 becomes (n)^2; with 3.0 it
        // becomes (n+ followed by formatNumber's text and )^2. String.replace changes every
        // placeholder in the text.
        return number < 0
                ? text.replace("[+X]", ExpressionUtils.formatNumber(number))
                : (number == 0 ? text.replace("[+X]", "") : text.replace("[+X]", "+" + ExpressionUtils.formatNumber(number)));
    }
}
