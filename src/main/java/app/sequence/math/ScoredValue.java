/*
 * Pairs a formula's error at one position with the value it produced there; both are fixed by the
 * constructor and read through getters.
 */
package app.sequence.math;

/**
 * A formula's error at one position and the value it gave there.
 */
public class ScoredValue {
    private final double error;
    private final double value;

    public ScoredValue(double error, double value) {
        this.error = error;
        this.value = value;
    }

    public double getError() {
        return error;
    }

    public double getValue() {
        return value;
    }
}
