/*
 * Holds three ints. Code outside the package reads them through the getters; PolynomialParams, in
 * the same package, reads first and second directly.
 */
package app.numberseries;

/**
 * Up to three drawn values of one question; pools that hold fewer leave the rest 0.
 */
public class ParamValues {
    int first;
    int second;
    int third;

    public ParamValues(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
