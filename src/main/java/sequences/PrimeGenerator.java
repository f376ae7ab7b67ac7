/*
 * Supplies prime-based question makers. Position n maps to the nth prime through a fixed table,
 * and the shared builder scales it by coefficients drawn from a UnitStepBank. An alternating-sign
 * variant is added only at MEDIUM and HARD difficulty. One extra provider offers the scaled primes
 * with no constant term.
 */
package sequences;

import static app.sequence.SequenceConstants.TokenType.OPERAND;

import app.numberseries.UnitStepBank;

import app.sequence.Token;

import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class PrimeGenerator extends SequenceGenerator {

    /**
     * Index 0 is a placeholder so that primes[n] is the nth prime for 1-based n. Only positions 1
     * to 11 are covered, so series length must stay at or below 11.
     */
    static int[] primes = {-1, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31};

    ArrayList generators = new ArrayList();

    public PrimeGenerator(Difficulty d, int seriesLength) {
        super(d, seriesLength);
    }

    @Override
    public ArrayList createGenerators() {
        generators.clear();

        generators.add( new SeriesProvider() {

            final UnitStepBank bank = new UnitStepBank(difficulty);
            private static double primeValue(TermList terms, int position) {
                return primes[position]; // a(1) = p(1)
            }

            private static double unitValue(TermList terms, int position) {
                return 1;
            }


            @Override
            public SeriesItem getSeriesItem() {

                Token baseToken = new Token(OPERAND, "(Prime Numbers)", (terms, position) -> primeValue(terms, position));
                // The constant-1 token acts as the intercept. With two tokens the builder draws a
                // coefficient pair, so a(n) = c0·p(n) + c1; for example, c0 = 2 and c1 = 3 give 7,
                // 9, 13.
                Token coefToken = new Token(OPERAND, "1", (terms, position) -> unitValue(terms, position));

                Token[] tokens = {baseToken, coefToken};

                // The empty template leaves the formula's description blank.
                return buildSeriesWithOperands("", tokens, length, difficulty, this.bank);

            }

        } );


            if (difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {

                generators.add( new SeriesProvider() {

                    final UnitStepBank bank = new UnitStepBank(difficulty);

                    private static double unitValue(TermList terms, int position) {
                        return 1;
                    }

                    private static double primeValue(TermList terms, int position) {
                        // Odd n gives a negated prime: with c0 = 1 and c1 = 1 the terms are -1, 4,
                        // -4, 8.
                        return primes[position] * Math.pow((-1), position); // a(n) = p(n) * (-1)^n
                    }

                    @Override
                    public SeriesItem getSeriesItem() {

                        Token baseToken = new Token(OPERAND, "(Prime Numbers)*(-1)^n", (terms, position) -> primeValue(terms, position));
                        Token coefToken = new Token(OPERAND, "1", (terms, position) -> unitValue(terms, position));

                        Token[] tokens = {baseToken, coefToken};

                        return buildSeriesWithOperands("", tokens, length, difficulty, this.bank);

                    }

                });

            }


        return generators;

    }//createGenerators()

    @Override
    public ArrayList createExtraGenerators() {
        ArrayList generators = new ArrayList();

        generators.add( new SeriesProvider() {

            final UnitStepBank bank = new UnitStepBank(difficulty);

            private static double primeValue(TermList terms, int position) {
                return primes[position]; // a(1) = p(1)
            }

            @Override
            public SeriesItem getSeriesItem() {

                // One token means one coefficient from the bank's secondary draw, so a(n) =
                // c0·p(n) with no added constant.
                Token baseToken = new Token(OPERAND, "Prime Numbers", (terms, position) -> primeValue(terms, position));
                Token[] tokens = {baseToken};

                return buildSeriesWithOperands("", tokens, length, difficulty, this.bank);

            }

        } );

        return generators;
    }

}//PrimeGenerator
