/*
 * Adds to the matcher a search that, on each call, asks the matcher to build its candidate
 * formulas. It keeps those whose text reads earlier terms when TYPE2 is asked for, or reads none
 * when TYPE1 is, and that match the padded target terms exactly. Repeated texts are dropped, and
 * each kept formula has its error computed before it is returned.
 */
package search;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceItem;
import app.sequence.math.ConfigFlags;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import matcher.SequenceMatcher;

import java.util.HashSet;

/**
 * Fits the matcher's formula templates to the terms and returns those that match every known
 * term exactly, split by type: formulas in n alone (TYPE1) or formulas that read earlier terms
 * (TYPE2). Results have index 9.
 */
public class TypeSearch extends SequenceMatcher {

    public TypeSearch(TermList terms) {
        super(withPlaceholder(terms), SequenceKind.SIMPLESEQUENCE, new ConfigFlags());
        // Adding the standard templates here means every later search builds its candidates from
        // them.
        addStandardFormulas();
    }

    // The matcher reads 1-based positions, so a placeholder goes at index 0.
    static TermList withPlaceholder(TermList terms) {
        TermList padded = new TermList(terms);
        padded.add(0, new SequenceItem(-11111.0, OperandType.ZERO_ITEM));
        return padded;
    }

    public SolutionList search(TermList targetTerms, SearchType type) {
        SolutionList formulas = new SolutionList();
        // Candidates come from the matcher's own state set up by the constructor; targetTerms
        // serve only for the match check and the error below.
        buildResults(formulas);
        TermList padded = withPlaceholder(targetTerms);
        SolutionList matched = new SolutionList();
        HashSet<String> texts = new HashSet<>();
        for (RecurrenceFormula formula : formulas) {
            // A formula reads earlier terms when its text contains "a[n-": "a[n-1]+2" belongs to
            // TYPE2 and "n*n" to TYPE1.
            boolean readsTerms = formula.getFormulaText().contains("a[n-");
            // texts.add comes last, so a text is recorded only once a formula with it has matched;
            // a later formula with the same text is then skipped.
            if (readsTerms == (type == SearchType.TYPE2) && formula.isExactMatch(padded)
                    && texts.add(formula.getFormulaText())) {
                TermList saved = formula.getSavedTerms();
                // The error is measured against the formula's saved terms when it has any,
                // otherwise against the padded target.
                formula.computeError(saved != null ? saved : padded, sequenceType);
                formula.index = 9;
                matched.add(formula);
            }
        }
        return matched;
    }
}
