package matcher;

import app.sequence.function.SequenceFunction;

import java.util.ArrayList;

/**
 * Result of a coefficient fit. terms holds formula tokens in postfix order, and coefficients holds
 * the fitted values with the constant last.
 */
public class Solution {
    public ArrayList terms;
    public ArrayList coefficients;
    public String label = "";
    public String description;
    SequenceFunction evaluator;

    public Solution(ArrayList terms, ArrayList coefficients, String description) {
        this.terms = terms;
        this.coefficients = coefficients;
        this.description = description;
    }

    public Solution(ArrayList terms, ArrayList coefficients, String description, SequenceFunction evaluator) {
        this.terms = terms;
        this.coefficients = coefficients;
        this.description = description;
        this.evaluator = evaluator;
    }
}
