/*
 * Pairs a display label with an int value; toString returns the label, which ArrayAdapter shows as
 * the spinner text.
 */
package com.dorsarix.numberseriestest;

public class SpinnerOption {
    public String label;
    public int value;

    // Constructor
    public SpinnerOption(int value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    // Getters
    public String getLabel() {

        return label;
    }

    public int getValue() {
        return value;
    }
}
