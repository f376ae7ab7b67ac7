/*
 * Supplies polynomial-style question makers, all of which hand term generation to
 * SequenceGenerator's builders. Each provider wraps a position function in an OPERAND Token and
 * pairs it with a brace template describing the formula. The builder takes coefficients and any
 * seed terms from the provider's own PolynomialParams bank. Two providers are closed forms in n,
 * and two add the previous term, which makes the builder seed a first term. The extra provider
 * shifts n by a drawn offset.
 */
package sequences;

import static app.sequence.SequenceConstants.TokenType.OPERAND;

import app.numberseries.ConsecutiveBank;
import app.numberseries.ParamValues;
import app.numberseries.PolynomialParams;

import app.sequence.Token;

import app.sequence.math.TermList;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class PolynomialGenerator extends SequenceGenerator {

    ArrayList generators = new ArrayList();


    public PolynomialGenerator(Difficulty d, int seriesLength) {
        super(d, seriesLength);
    }

    @Override
    public ArrayList createGenerators() {
        generators.clear();

        generators.add( new SeriesProvider() {

            final PolynomialParams bank = new PolynomialParams(difficulty);

            private static double cubic(TermList terms, int position) {
                return position * position * position;
            }

            @Override
            public SeriesItem getSeriesItem() {

                // No token name contains a[n-…], so the builder uses order 1, seeds nothing and
                // draws a single coefficient: with c0 = 2 the terms are 2, 16, 54.
                Token baseToken = new Token(OPERAND, "n*n*n", (terms, position) -> cubic(terms, position));
                Token[] tokens = {baseToken} ;
                return SequenceGenerator.buildSeriesWithOperands(
                                                                            "{c[0]} * {n}*{n}*{n} + {c[1]} = {a[n]}",
                                                                             tokens, length, difficulty, this.bank);

            }
        }
        );

        generators.add( new SeriesProvider() {

            final PolynomialParams bank = new PolynomialParams(difficulty);

            private static double quadratic(TermList terms, int position) {
                return position * position;
            }

            @Override
            public SeriesItem getSeriesItem() {
                // Same shape as the cubic provider; with c0 = 3 the terms are 3, 12, 27.
                Token baseToken = new Token(OPERAND, "n*n", (terms, position) -> quadratic(terms, position));
                Token[] tokens = {baseToken} ;
                return SequenceGenerator.buildSeriesWithOperands(
                        "{c[0]} * {n}*{n} + {c[1]} = {a[n]}",
                           tokens, length, difficulty, this.bank);

            }

        });


        generators.add( new SeriesProvider() {

            final PolynomialParams bank = new PolynomialParams(difficulty);

            private static double previous(TermList terms, int position) {
                // Reads series index position - 1, which the builder keeps equal to a(n-1) because
                // index 0 holds a placeholder.
                return terms.get(position - 1).getValue(); // a(position - 1)
            }

            private static double cube(TermList terms, int position) {
                return Math.pow(position, 3); // position^3
            }

            @Override
            public SeriesItem getSeriesItem() {

                // The a[n-1] name sets order 2, so the builder seeds a1 from the bank, and two
                // tokens draw a non-zero coefficient pair. With a1 = 1, c0 = 2 and c1 = 1, a2 =
                // 2·1 + 8 = 10 and a3 = 2·10 + 27 = 47.
                Token prevToken = new Token(OPERAND, "a[n-1]", (terms, position) -> previous(terms, position));
                Token cubeToken = new Token(OPERAND, "n^3", "Math.pow(n, 3)", (terms, position) -> cube(terms, position));

                Token[] tokens = {prevToken, cubeToken};
                return SequenceGenerator.buildSeriesWithOperands (
                        "{c[0]}*{a[n-1]}+{c[1]}*{n}*{n}*{n} +{c[2]} = {a[n]}",
                        tokens, length, difficulty, this.bank);

            }

        });


        generators.add( new SeriesProvider() {

            final PolynomialParams bank = new PolynomialParams(difficulty);

            private static double previous(TermList terms, int position) {
                return terms.get(position - 1).getValue(); // a(position - 1)
            }

            private static double square(TermList terms, int position) {
                return Math.pow(position, 2); // position^2
            }

            @Override
            public SeriesItem getSeriesItem() {

                // Order 2 again: a1 = 1, c0 = 1 and c1 = 2 give a2 = 1 + 8 = 9 and a3 = 9 + 18 =
                // 27.
                Token prevToken = new Token(OPERAND, "a[n-1]", (terms, position) -> previous(terms, position));
                Token powToken = new Token(OPERAND, "n^2", "Math.pow(n, 2)", (terms, position) -> square(terms, position));

                Token[] tokens = {prevToken, powToken};
                return SequenceGenerator.buildSeriesWithOperands(
                        "{c[0]}*{a[n-1]}+{c[1]}*{n}*{n} +{c[2]} = {a[n]}",
                        tokens, length, difficulty, this.bank);

            }

        });


        return generators;

    }//createGenerators()


    @Override
    public ArrayList createExtraGenerators() {
        // A fresh local list, separate from the generators field, so building extras leaves the
        // main providers untouched.
        ArrayList generators = new ArrayList();

        generators.add( new SeriesProvider() {

            final ConsecutiveBank bank = new ConsecutiveBank(difficulty);

            private static double shiftedSquare(int shift, TermList terms, int position) {
                return (position + shift)*(position + shift);
            }

            @Override
            public SeriesItem getSeriesItem() {

                bank.fillPrimary();
                ParamValues params = bank.pollPrimary();
                // The drawn shift goes into both the template text and the lambda, which captures
                // it, so the shown formula and the computed values agree for that call.
                int shift = params.getFirst();

                String formula = String.format(
                    "{c[0]} * ({n}+{%s})*({n}+{%s}) + {c[1]} = {a[n]}",
                        shift, shift
                );

                Token quadraticToken = new Token(OPERAND,
                        String.format("(n+%s)*(n+%s)", shift, shift),
                        (terms, position) -> shiftedSquare(shift, terms, position)); //(n + k)*(n + k)


                Token[] tokens = {quadraticToken};

                // buildSimpleSeries applies no coefficient, so each term is exactly (n + shift)²:
                // shift 2 gives 9, 16, 25.
                return SequenceGenerator.buildSimpleSeries(formula, tokens, length);


            }

        });


        return generators;
    }

}
