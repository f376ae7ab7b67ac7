/*
 * Carries the two strings built by polynomialSolution; both fields are package-visible and
 * mutable.
 */
package app.sequence.solver;

/**
 * A polynomial's factored form (may be empty) and its expanded form.
 */
class FormulaForms {
    String factoredForm, polynomialForm;

    FormulaForms(String factoredForm, String polynomialForm) {
        this.factoredForm = factoredForm;
        this.polynomialForm = polynomialForm;
    }
}
