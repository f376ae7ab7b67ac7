/*
 * Builds recurrence questions from a list of SeriesProvider templates. Each template holds its own
 * SparseQuestionBank and calls the inherited buildSeriesWithOperands with a format string, operand
 * tokens and a series length. Four templates are always added, and six more only for MEDIUM or
 * HARD. Several templates fix the length at 5, 6 or 7 instead of using the generator's length.
 * Token lambdas compute operand values from the position pos and from earlier terms.
 */
package sequences;

import app.numberseries.SparseQuestionBank;

import app.sequence.SequenceConstants.TokenType;
import app.sequence.Token;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

public class RecurrenceSeriesGenerator extends SequenceGenerator {
    ArrayList<SeriesProvider> templates = new ArrayList<>();

    public RecurrenceSeriesGenerator(Difficulty difficulty, int length)
    {
        super(difficulty, length);
    }

    @Override
    public ArrayList<SeriesProvider> createGenerators() {
        // Cleared first so that repeated calls rebuild the list rather than append to it.
        templates.clear();

        // Only for MEDIUM and HARD. The second token scales the previous term by its position: a
        // previous term of 4 at pos 3 gives 12.
        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider() {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);

                @Override
                public SeriesItem getSeriesItem() {
                       return buildSeriesWithOperands("{c[0]}*{(a[n-2])}+{c[1]}*{(a[n-1])}*{n} +{c[2]} = {a[n]}", new Token[]{
                    new Token(TokenType.OPERAND, "a[n-2]", (arrayList, pos) -> arrayList.get(pos - 2).getValue()),
                    new Token(TokenType.OPERAND,"a[n-1]*n",(arrayList, pos) -> arrayList.get(pos-1).getValue()* pos)},
                            5,difficulty,bank) ;

                }
            });
        }

        // Tokens with two strings carry a display form and a separate Math.pow expression form.
        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider() {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);

                @Override
                public SeriesItem getSeriesItem() {
                    // The sign alternates with pos: pos 3 gives -9 and pos 4 gives 16.
                    return buildSeriesWithOperands("{c[0]}*{a[n-1]}+{c[1]}*{Math.pow(-1, n)}*{n}*{n}+{c[2]} = {a[n]}", new Token[]{
                            new Token(TokenType.OPERAND, "a[n-1]", (arrayList, pos) -> arrayList.get(pos-1).getValue()),
                            new Token(TokenType.OPERAND, "(-1)^n*n*n", "Math.pow(-1, n)*n*n", (arrayList, pos) -> Math.pow(-1,pos)*pos*pos)},
                            5,difficulty,bank) ;

                }
            });
        }


        templates.add(new SeriesProvider() {
            SparseQuestionBank bank = new SparseQuestionBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                // Both operands depend only on pos, not on earlier terms; pos 3 gives operands 3
                // and 8.
                return buildSeriesWithOperands("{c[0]}*{n}+{c[1]}*2^{n} +{c[2]} = {a[n]}", new Token[]{
                        new Token(TokenType.OPERAND,"n",(arrayList, pos) -> pos),
                new Token(TokenType.OPERAND, "2^n", "Math.pow(2, n)", (arrayList, pos) -> Math.pow(2, pos))},
                        length,difficulty,bank) ;

            }
        });

        // The second operand is the product of consecutive integers; pos 4 gives 12.
        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider() {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);

                @Override
                public SeriesItem getSeriesItem() {
                    return buildSeriesWithOperands("{c[0]}*{a[n-1]}+{c[1]}*{(n-1)*n} +{c[2]} = {a[n]}", new Token[]{
                            new Token(TokenType.OPERAND, "a[n-1]", (arrayList, pos) -> arrayList.get(pos-1).getValue()),
                            new Token(TokenType.OPERAND, "(n-1)*n", (arrayList, pos) -> (pos-1)*pos)},
                            5,difficulty,bank) ;

                }
            });
        }


        templates.add(new SeriesProvider() {
            SparseQuestionBank bank = new SparseQuestionBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                // Uses the previous term and the position with a fixed length of 5, and is added
                // at every difficulty.
                return buildSeriesWithOperands("{c[0]}*{a[n-1]}+{c[1]}*{n} +{c[2]} = {a[n]}", new Token[]{
                        new Token(TokenType.OPERAND, "a[n-1]", (arrayList, pos) -> arrayList.get(pos-1).getValue()),
                        new Token(TokenType.OPERAND, "n", (arrayList, pos) -> pos)},
                        5,difficulty,bank) ;

            }
        });
        templates.add(new SeriesProvider() {
            SparseQuestionBank bank = new SparseQuestionBank(difficulty);
            @Override
            public SeriesItem getSeriesItem() {
                // Has only two coefficients and one operand, the difference of the last two terms;
                // terms 5 then 9 give 4.
                return buildSeriesWithOperands("{c[0]}*({a[n-1]}-{a[n-2]})+{c[1]} = {a[n]}",new Token[] {
                        new Token(TokenType.OPERAND,"(a[n-1]-a[n-2])",(arrayList, pos) -> arrayList.get(pos-1).getValue() - arrayList.get(pos - 2).getValue())
                },7, difficulty,bank);
            }
        });
        templates.add(new SeriesProvider()
        {
            SparseQuestionBank bank = new SparseQuestionBank(difficulty);
            @Override
            public SeriesItem getSeriesItem() {
                // The difference is taken the other way round, so terms 5 then 9 give -4.
                return buildSeriesWithOperands("{c[0]}*({a[n-2]}-{a[n-1]})+{c[1]} = {a[n]}",
                        new Token[] {
                                new Token(TokenType.OPERAND,"(a[n-2]-a[n-1])", (arrayList, pos) -> arrayList.get(pos - 2).getValue() - arrayList.get(pos-1).getValue())
                        }, 7,difficulty, bank);
            }
        });


        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider()
            {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);
                @Override
                public SeriesItem getSeriesItem() {
                    // The factor (-1)^(n+1) keeps the previous term's sign at odd positions and
                    // flips it at even ones; a[1]=6 at pos 2 gives -6.
                    return buildSeriesWithOperands("{c[0]}*{a[n-2]}+{a[n-1] * Math.pow(-1, n+1)}*{c[1]} +{c[2]} = {a[n]}",
                            new Token[] {
                                    new Token(TokenType.OPERAND,"a[n-2]",(arrayList, pos) -> arrayList.get(pos -2).getValue()),
                                    new Token(TokenType.OPERAND,"(-1)^(n+1)*a[n-1]", "Math.pow(-1, n+1) * a[n-1]", (arrayList, pos) -> Math.pow(-1, pos+1) * arrayList.get(pos-1).getValue())

                            },length ,  difficulty, bank);
                }
            });
        }

        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider() {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);

                @Override
                public SeriesItem getSeriesItem() {
                    // The alternating operand is pos with a sign: pos 3 gives -3 and pos 4 gives
                    // 4. The length is fixed at 6.
                    return buildSeriesWithOperands("{c[0]}*{a[n-1]}+{c[1]}*{Math.pow(-1, n)}*{n}+{c[2]} = {a[n]}", new Token[]{
                            new Token(TokenType.OPERAND, "a[n-1]", (arrayList, pos) -> arrayList.get(pos-1).getValue()),
                            new Token(TokenType.OPERAND, "(-1)^n*n", "Math.pow(-1, n)*n", (arrayList, pos) -> Math.pow(-1,pos)*pos)},
                            6,difficulty,bank) ;

                }
            });
        }

        if(difficulty == Difficulty.HARD || difficulty == Difficulty.MEDIUM) {
            templates.add(new SeriesProvider() {
                SparseQuestionBank bank = new SparseQuestionBank(difficulty);

                @Override
                public SeriesItem getSeriesItem() {
                    // Both operands come from pos alone; at pos 5 they are 5 and -5, and at pos 6
                    // they are 6 and 6.
                    return buildSeriesWithOperands("{c[0]}*{n}+{c[1]}*{Math.pow(-1, n)}*{n}+{c[2]} = {a[n]}", new Token[]{
                            new Token(TokenType.OPERAND, "n", (arrayList, pos) -> pos),
                            new Token(TokenType.OPERAND,"(-1)^n*n","Math.pow(-1, n)*n",(arrayList, pos) -> Math.pow(-1,pos)*pos)},
                            6,difficulty,bank) ;

                }
            });
        }
        return templates;
    }

    @Override
    public ArrayList<SeriesProvider> createExtraGenerators() {
        // No extra generators; a new empty list is returned on each call.
        return new ArrayList<>();
    }
}
