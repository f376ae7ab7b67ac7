/*
 * Carries one accepted fit from addSolution or addCandidate until buildResults or
 * generateSequences copies its fields into a scored result step. The title becomes the step's note
 * and the description its template.
 */
package matcher;

import app.sequence.function.SequenceFunction;

import java.util.ArrayList;

public class Candidate {
    public String title;
    public ArrayList tokens;
    public ArrayList coefficients;
    public String description;
    /**
     * Stays empty unless a constructor sets it, and an empty label makes buildResults build a
     * RecurrenceFormula instead of a text step.
     */
    public String label = "";
    public SequenceFunction evaluator;

    Candidate(String title, ArrayList tokens, ArrayList coefficients, String description) {
        this.title = title;
        this.tokens = tokens;
        this.coefficients = coefficients;
        this.description = description;
    }

    Candidate(String title, ArrayList tokens, ArrayList coefficients, String description, String label) {
        this.title = title;
        this.tokens = tokens;
        this.coefficients = coefficients;
        this.description = description;
        this.label = label;
    }

    Candidate(String title, ArrayList tokens, ArrayList coefficients, String description, String label, SequenceFunction evaluator) {
        this.title = title;
        this.tokens = tokens;
        this.coefficients = coefficients;
        this.description = description;
        this.label = label;
        this.evaluator = evaluator;
    }
}
