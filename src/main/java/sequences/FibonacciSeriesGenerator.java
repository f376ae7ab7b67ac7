/*
 * Builds Fibonacci-style questions. Two main providers pass a format string and operand tokens to
 * the inherited buildSeriesWithOperands, together with a per-provider ConstantSeriesBank. Each
 * token's lambda computes an operand from earlier terms at position pos. The extra provider calls
 * buildSimpleSeries, which reads each value straight from the fixed fibonacciNumbers table.
 */
package sequences;

import app.numberseries.ConstantSeriesBank;

import app.sequence.SequenceConstants.TokenType;
import app.sequence.Token;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;
import com.dorsarix.numberseriestest.SeriesItem;
import com.dorsarix.numberseriestest.SeriesProvider;

import java.util.ArrayList;

/**
 * Fibonacci-style questions.
 */
public class FibonacciSeriesGenerator extends SequenceGenerator {
    ArrayList<SeriesProvider> templates = new ArrayList<>();
    public FibonacciSeriesGenerator(Difficulty difficulty, int length)
    {
        super(difficulty, length);
    }
    /**
     * Indexed directly by position, so any pos passed to the extra provider's lambda must lie
     * between 0 and 11.
     */
    static int[] fibonacciNumbers = new int[]{-1, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89};
    @Override
    public ArrayList<SeriesProvider> createGenerators() {
        templates.clear();
        templates.add(new SeriesProvider()
        {
            ConstantSeriesBank bank = new ConstantSeriesBank(difficulty);
            @Override
            public SeriesItem getSeriesItem() {
                // Placeholders c[0] to c[2] mark coefficients; the two tokens read the terms at
                // pos-2 and pos-1, so they can only be evaluated from pos 2 onward.
                return buildSeriesWithOperands("{c[0]}*{a[n-2]}+{c[1]}*{a[n-1]} +{c[2]} = {a[n]}", new Token[]{
                        new Token(TokenType.OPERAND, "a[n-2]", (arrayList, pos) -> arrayList.get(pos - 2).getValue()),
                        new Token(TokenType.OPERAND, "a[n-1]", (arrayList, pos) -> arrayList.get(pos - 1).getValue())},
                        length,difficulty,bank) ;
            }
        });

        templates.add(new SeriesProvider()
        {
            ConstantSeriesBank bank = new ConstantSeriesBank(difficulty);

            @Override
            public SeriesItem getSeriesItem() {
                // An empty format string with one combined token whose value is the sum of the two
                // previous terms; previous terms 3 and 5 give 8.
                return buildSeriesWithOperands("", new Token[] {
                        new Token(TokenType.OPERAND,"(a[n-1]+a[n-2])",(arrayList, pos) -> arrayList.get(pos-1).getValue() + arrayList.get(pos - 2).getValue())
                },length, difficulty,bank);
            }
        });

        return templates;
    }

    @Override
    public ArrayList<SeriesProvider> createExtraGenerators() {
        // A new list on each call, unlike templates, which is cleared and reused.
        ArrayList<SeriesProvider> extraGens = new ArrayList<>();
        extraGens.add(new SeriesProvider() {
            @Override
            public SeriesItem getSeriesItem() {
                // No bank is passed, and the token ignores earlier terms: its value at pos is just
                // fibonacciNumbers[pos].
                return buildSimpleSeries("", new Token[]{
                        new Token(TokenType.OPERAND,"Fibonacci Numbers (a[n-1]+a[n-2])", (arrayList, pos) -> fibonacciNumbers[pos])
                },length);
            }
        });
        return extraGens;
    }
}
