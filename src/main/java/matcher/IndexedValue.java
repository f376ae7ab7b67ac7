/*
 * Pairs a term's index in the full list with its value.
 */
package matcher;

public class IndexedValue {
    public int index;
    public double value;

    IndexedValue(int i, double v) {index = i; value = v;}
}
