/*
 * Searches for recurrence formulas that reproduce a sequence of terms using a genetic search.
 * findFormulas calls search, which calls generateCandidates. That method builds a palette of
 * tokens (look-back terms a[n-j], integer constants taken from the sequence, and index terms),
 * seeds a random population through buildTerms and fillCandidates, and then runs generations. Each
 * generation keeps the exact formulas and breeds new ones in combineCandidates through tournament
 * selection, crossover, mutation and a linear refit. findFormulas then keeps only exact, valid
 * survivors, ranks them and caps the list at 1000. The static cancelled flag lets a caller stop
 * any phase, and a stopped phase returns an empty list.
 */
package app.sequence;

import app.sequence.function.ValueFunction;
import app.sequence.math.ConfigFlags;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.FormulaPair;
import app.sequence.math.ScoredValue;
import app.sequence.math.SolutionList;
import app.sequence.math.SolverNode;
import app.sequence.math.TermList;
import matcher.SequenceMatcher;

import java.util.ArrayList;
import java.util.Collections;

public class FormulaSearch {
    int maxGenerations;
    int populationSize;

    SequenceConstants.SequenceKind sequenceKind;

    /**
     * Static, so one flag is shared by every FormulaSearch. The search loops poll it between steps
     * and return an empty SolutionList once it is true; nothing in this class resets it.
     */
    public static boolean cancelled = false;
    TermList currentSequence;
    ConfigFlags searchContext;
    int maxTokens;
    /**
     * Positions in currentSequence that ExpressionUtils finds in the constructor. A startIndex of
     * -1 lets generateCandidates use every look-back term, and it makes hasExactMatch require a
     * full sequence match instead of a zero-error check.
     */
    int startIndex = -1;
    int endIndex = -1;
    /**
     * Position at which fillCandidates scores new random formulas; it is also the anchor that
     * search passes down to combineCandidates.
     */
    int pivotIndex;

    public FormulaSearch(int populationSize, int maxGenerations, TermList baseSequence,
                         int maxTokens, SequenceConstants.SequenceKind sequenceKind, ConfigFlags flags) {
        this.populationSize = populationSize;
        this.maxGenerations = maxGenerations;
        this.currentSequence = new TermList(baseSequence);
        // Works on a copy and inserts a placeholder item at position 0, which shifts every real
        // term up by one. The index fields below are computed after this shift, so they refer to
        // the shifted list.
        this.currentSequence.add(0, new SequenceItem(-11111.0, SequenceConstants.OperandType.ZERO_ITEM));
        this.sequenceKind = sequenceKind;
        this.searchContext = flags;
        this.startIndex = ExpressionUtils.findFirstUnknownIndex(currentSequence);
        this.endIndex = ExpressionUtils.findFirstKnownIndex(currentSequence);
        this.pivotIndex = ExpressionUtils.findStartIndex(currentSequence, startIndex);
        this.maxTokens = maxTokens;
    }

    /**
     * Index terms for (n-1) to (n-5). They return the position shifted back and ignore the list,
     * so a formula can use the index itself as a variable.
     */
    private static double indexMinus1(TermList terms, int i) {
        return i - 1;
    }

    private static double indexMinus2(TermList terms, int i) {
        return i - 2;
    }

    private static double indexMinus3(TermList terms, int i) {
        return i - 3;
    }

    private static double indexMinus4(TermList terms, int i) {
        return i - 4;
    }

    private static double indexMinus5(TermList terms, int i) {
        return i - 5;
    }

    /**
     * Tournament of size two: draws two positions at random, possibly the same one, and returns
     * the formula with the lower stored error, or the second one on a tie. generateCandidates
     * calls this inside a try block that skips the child on any exception.
     */
    static RecurrenceFormula pickBetterCandidate(SolutionList formulas) {
        int maxIndex = formulas.size() - 1;
        int firstIndex = ExpressionUtils.randomIntInRange(0, maxIndex);
        int secondIndex = ExpressionUtils.randomIntInRange(0, maxIndex);
        RecurrenceFormula first = formulas.get(firstIndex);
        RecurrenceFormula second = formulas.get(secondIndex);
        if (first.getError() < second.getError()) {
            return first;
        }
        return second;
    }

    /**
     * Look-back terms a[n-1] to a[n-5] return the value j places before position i.
     * generateCandidates creates them only when startIdx is -1 or at least j+1.
     */
    private static double valueAtOffset1(TermList terms, int i) {
        return terms.get(i - 1).getValue();
    }

    private static double valueAtOffset2(TermList terms, int i) {
        return terms.get(i - 2).getValue();
    }

    /**
     * Walks backwards so that removing an entry does not shift the ones still to be checked. A
     * formula is kept only if matchesSequence succeeds with its boolean argument false and this
     * search's kind and index range.
     */
    public void removeInvalid(SolutionList formulas, TermList exactSequence) {
        for (int i = formulas.size() - 1; i >= 0; i--) {
            if (!formulas.get(i).matchesSequence(exactSequence, false, sequenceKind, startIndex, endIndex)) {
                formulas.remove(i);
            }
        }
    }

    private static double indexTerm(TermList terms, int i) {
        return i;
    }

    private static double valueAtOffset3(TermList terms, int i) {
        return terms.get(i - 3).getValue();
    }

    private static double valueAtOffset4(TermList terms, int i) {
        return terms.get(i - 4).getValue();
    }

    private static double valueAtOffset5(TermList terms, int i) {
        return terms.get(i - 5).getValue();
    }

    /**
     * Tries to turn a near miss into an exact formula by appending *m and +c so that the result
     * passes through the known terms at positions sequenceLength-1 and sequenceLength. Example:
     * targets 5 and 9 with formula values 2 and 4 give m = 4/2 = 2 and c = 5 - 2*2 = 1, and then
     * 2*4 + 1 = 9. Candidates already marked valid, with more than five tokens, or already exact
     * at both positions are returned untouched. Otherwise the object is changed in place.
     */
    RecurrenceFormula refineCandidate(TermList exactSequence, int sequenceLength, int zeroIndex, RecurrenceFormula candidate) {
        boolean changed = false;
        int tokenCount = candidate.tokens.size();
        if (candidate.valid || tokenCount > 5) {
            return candidate;
        }
        int previousIndex = sequenceLength - 1;
        // Both target terms must be known values, or there is nothing to fit against.
        if (exactSequence.get(previousIndex).isUnknown() ||
                exactSequence.get(sequenceLength).isUnknown()) {
            return candidate;
        }
        double previousTerm = exactSequence.get(previousIndex).getValue();
        double lastTerm = exactSequence.get(sequenceLength).getValue();
        ScoredValue y1 = candidate.evaluateError(exactSequence,
                previousIndex, zeroIndex, sequenceKind);
        ScoredValue y2 = candidate.evaluateError(exactSequence, sequenceLength, zeroIndex, sequenceKind);
        if (y1.getError() == 0 && y2.getError() == 0) {
            return candidate;
        }
        // Skipped when the formula gives nearly the same value at both positions, since the slope
        // would then divide by about zero.
        if (Math.abs(y2.getValue() - y1.getValue()) > ExpressionUtils.EPSILON) {
            double m = (lastTerm - previousTerm) / (y2.getValue() - y1.getValue());

            double c = previousTerm - y1.getValue() * m;
            // m is appended only when it differs from 1 and from 0 and countSignificantDigits
            // reports 0 for it. c is appended only when c is nonzero and m is nonzero. Either one
            // alone still counts as a change.
            if (Math.abs(m - 1) > ExpressionUtils.EPSILON) {
                if (Math.abs(m) > ExpressionUtils.EPSILON) {
                    if (ExpressionUtils.countSignificantDigits(m) == 0) {
                        SolverNode vd3 = new SolverNode(m, "", null);
                        candidate.addConstant(vd3);
                        candidate.addOperation("*");
                        changed = true;
                    }
                }
            }
            if (Math.abs(c) > ExpressionUtils.EPSILON) {
                if (Math.abs(m) > ExpressionUtils.EPSILON) {
                    if (ExpressionUtils.countSignificantDigits(c) == 0) {
                        SolverNode vd3 = new SolverNode(c, "", null);
                        candidate.addConstant(vd3);
                        candidate.addOperation("+");
                        changed = true;
                    }
                }
            }
            // valid is set only when something was appended, and it makes later calls skip this
            // formula.
            if (changed) {
                candidate.valid = true;
                candidate.updateDisplayText();
            }
        }
        return candidate;
    }

    /**
     * Returns the last generation, deduplicated by display text. The terms argument only sizes the
     * palette and scores the seed population; constants, matching and breeding all use
     * currentSequence, and i is the anchor passed to combineCandidates.
     */
    public SolutionList generateCandidates(TermList terms, int i, int startIdx, int maxIterations, int populationSize, SequenceConstants.AddIndexMode indexMode) {
        RecurrenceFormula candidate;
        int maxIdx;
        SolutionList knownSolutions;
        SolutionList newKnownSolutions = new SolutionList(2000);
        ArrayList<SolverNode> candidates2 = new ArrayList<>();
        int lastIndex = terms.size();
        maxIdx = terms.maxIndex();
        int maxLookBackPrev = maxIdx + 1;
        int maxLookBack;
        // Look-back depth is min(3, maxIdx-1), forced to 2 when maxIdx+1 is 4 or 5. So maxIdx 10
        // gives 3, maxIdx 4 gives 2 and maxIdx 2 gives 1.
        maxLookBack = Math.min(3, (maxIdx - 1));
        if (maxLookBackPrev >= 4 && maxLookBackPrev <= 5) {
            maxLookBack = 2;
        }
        for (int j = 1; j < maxLookBack + 1; j++) {
            ValueFunction fun = null;
            if (j == 1) {
                // Each a[n-j] needs startIdx of at least j+1, or -1 for no limit. The first j that
                // fails ends the loop, so no deeper term is added after a shallower one is
                // refused.
                if (startIdx >= 2 || startIdx == -1) {
                    fun = (list, x) -> valueAtOffset1(list, x);
                } else {
                    break;
                }
            } else if (j == 2) {
                if (startIdx >= 3 || startIdx == -1) {
                    fun = (list, x) -> valueAtOffset2(list, x);
                } else {
                    break;
                }
            } else if (j == 3) {
                if (startIdx >= 4 || startIdx == -1) {
                    fun = (list, x) -> valueAtOffset3(list, x);
                } else {
                    break;
                }
            } else if (j == 4) {
                if (startIdx >= 5 || startIdx == -1) {
                    fun = (list, x) -> valueAtOffset4(list, x);
                } else {
                    break;
                }
            } else if (j == 5) {
                if (startIdx >= 6 || startIdx == -1) {
                    fun = (list, x) -> valueAtOffset5(list, x);
                } else {
                    break;
                }
            }
            SolverNode candidateToken = new SolverNode(0, "a[n-" + j + "]", fun);
            candidates2.add(candidateToken);

        }
        ArrayList<Integer> magics = collectIntegerConstants(currentSequence);

        for (Integer e : magics) {
            SolverNode st1 = new SolverNode(e, "", null);
            candidates2.add(st1);
        }

        // Adds at most (n-1), (n-2) and (n-3), because j runs from 1 to min(4, lastIndex)-1. Fewer
        // are added when terms has under four items.
        if (indexMode == SequenceConstants.AddIndexMode.ADD_I_MINUS_1) {
            for (int j = 1; j < Math.min(4, lastIndex); j++) {
                ValueFunction fun = null;
                if (j == 1) {
                    fun = (list, x) -> indexMinus1(list, x);
                } else if (j == 2) {
                    fun = (list, x) -> indexMinus2(list, x);
                } else if (j == 3) {
                    fun = (list, x) -> indexMinus3(list, x);
                } else if (j == 4) {
                    fun = (list, x) -> indexMinus4(list, x);
                } else if (j == 5) {
                    fun = (list, x) -> indexMinus5(list, x);
                } else {
                    break;
                }

                SolverNode vd = new SolverNode(0, "(n-" + j + ")", fun);
                candidates2.add(vd);
            }
        }
        // The plain index n is added in every mode.
        SolverNode candidateToken = new SolverNode(0, "n", (list, x) -> indexTerm(list, x));
        candidates2.add(candidateToken);
        knownSolutions = buildTerms(terms, candidates2, populationSize);
        if (cancelled) {
            return new SolutionList();
        }
        // The seed population is scored by a SequenceMatcher and then deduplicated. builtCount
        // then fixes how many children every later generation breeds.
        evaluateAll(knownSolutions);
        knownSolutions = dedupeByFormula(knownSolutions);
        int builtCount = knownSolutions.size();
        // once an exact match shows up, only a few more generations are run
        int exactLoopCount = 0;
        // Runs at most maxIterations+1 generations. If hasExactMatch first succeeds at generation
        // g (it is checked from generation 1 on), exactLoopCount becomes 1 and rises on each later
        // pass. The pass where it would reach 6 breaks, so generations g to g+4 run.
        for (int generation = 0; generation <= maxIterations; generation++) {
            if (exactLoopCount > 0 && ++exactLoopCount > 5) {
                break;
            }

            if (exactLoopCount == 0) {
                if (generation > 0) {
                    if (hasExactMatch(knownSolutions, currentSequence)) {
                        exactLoopCount++;
                    }
                }
            }
            // The same list object is reused every generation. Clearing it does not empty
            // knownSolutions, because dedupeByFormula always builds a new list.
            newKnownSolutions.clear();

            // Every formula with error at most EPSILON passes unchanged into the next generation.
            for (RecurrenceFormula r : knownSolutions) {
                if (r.getError() <= ExpressionUtils.EPSILON) {
                    newKnownSolutions.add(r);
                }
            }

            for (int k = 0; k < builtCount; k++) {
                // An exception while breeding one child is swallowed so the rest of the generation
                // still runs. A null child from combineCandidates likewise adds nothing.
                try {
                    // select two parents via tournament
                    RecurrenceFormula left = pickBetterCandidate(knownSolutions);
                    RecurrenceFormula right = pickBetterCandidate(knownSolutions);
                    candidate = combineCandidates(currentSequence, i,
                            startIdx, left, right, candidates2);
                    if (candidate != null) {
                        newKnownSolutions.add(candidate);
                    }
                    if (cancelled) {
                        return new SolutionList();
                    }
                } catch (Exception ignored) {
                }
            }

            knownSolutions = dedupeByFormula(newKnownSolutions);

        }
        return knownSolutions;
    }

    /**
     * Scores both children at anchorIndex and keeps the one with the lower error. On equal error
     * it keeps the one with fewer tokens, and on a full tie the right one. Returns null when both
     * errors equal 1000000, so neither child joins the population.
     */
    RecurrenceFormula pickBest(TermList exactSequence, int anchorIndex,
                               int zeroIndex,
                               RecurrenceFormula left, RecurrenceFormula right) {
        RecurrenceFormula child;
        int anchorIndexA = anchorIndex;
        ScoredValue scoreA = left.evaluateError(exactSequence, anchorIndexA, zeroIndex, sequenceKind);
        ScoredValue scoreB = right.evaluateError(exactSequence, anchorIndexA, zeroIndex, sequenceKind);
        double existingPastErrorA = scoreA.getError();
        double existingPastErrorB = scoreB.getError();
        if (existingPastErrorA == existingPastErrorB && existingPastErrorA == 1000000) {

            return null;
        }
        if (existingPastErrorA < existingPastErrorB) {
            child = left;
        } else if (existingPastErrorA > existingPastErrorB) {
            child = right;

        } else {
            if (left.getTokenCount() < right.getTokenCount()) {
                child = left;
            } else {
                child = right;
            }
        }
        return child;
    }

    /**
     * When startIndex is 0 or more, any formula with error at most EPSILON counts. Otherwise a
     * formula must pass matchesSequence with its boolean argument true.
     */
    public boolean hasExactMatch(SolutionList knownSolutions, TermList terms) {
        if (startIndex >= 0) {
            return hasValidCandidate(knownSolutions, terms);
        }
        for (int s = 0; s < knownSolutions.size(); s++) {
            if (knownSolutions.get(s).matchesSequence(terms, true, sequenceKind, startIndex, endIndex)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasValidCandidate(SolutionList knownSolutions, TermList terms) {
        for (int s = 0; s < knownSolutions.size(); s++) {
            if (knownSolutions.get(s).getError() <= ExpressionUtils.EPSILON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds a new SequenceMatcher over currentSequence, loads its standard formulas,
     * and then has it process the given list.
     */
    void evaluateAll(SolutionList children) {
        SequenceMatcher c;
        c = new SequenceMatcher(currentSequence, sequenceKind, searchContext);
        c.addStandardFormulas();
        c.buildResults(children);
    }

    /**
     * Sorting by text puts equal display texts next to each other, so comparing each entry with
     * the last kept one leaves one formula per text. The walk starts from the end, so the result
     * comes out in reverse sorted order.
     */
    SolutionList dedupeByFormula(SolutionList inputList) {
        SolutionList result = new SolutionList();
        SolutionList sorted = inputList.sortedByText();
        String lastText = "";
        for (int i = sorted.size() - 1; i >= 0; i--) {
            if (!(sorted.get(i)).displayText.equals(lastText)) {
                lastText = (sorted.get(i)).displayText;
                result.add(sorted.get(i));
            }
        }
        return result;
    }

    /**
     * Same walk as dedupeByFormula, but keyed on formula text, generation and note. An entry is
     * dropped only when all three equal those of the entry kept just before it.
     */
    SolutionList dedupeByValueAndIndex(SolutionList inputList) {
        SolutionList result = new SolutionList();
        SolutionList sorted = inputList.sortedByFormula();
        String lastText = "";
        String lastNote = "";
        int lastGeneration = -1;
        for (int i = sorted.size() - 1; i >= 0; i--) {
            if (!(sorted.get(i).getFormulaText().equals(lastText)) ||
                    (lastGeneration != (sorted.get(i)).generation ||
                            !(sorted.get(i)).note.equals(lastNote))) {
                lastText = (sorted.get(i)).getFormulaText();
                lastNote = (sorted.get(i)).note;
                lastGeneration = (sorted.get(i)).generation;
                result.add(sorted.get(i));
            }
        }
        return result;
    }

    /**
     * Appends howMany random formulas that RecurrenceFormula.generate builds from the given
     * palette, each scored at pivotIndex. On cancellation it stops early and leaves the partial
     * list in place.
     */
    public void fillCandidates(TermList exactSequence, SolutionList currentCandidates, int howMany, ArrayList<SolverNode> candidates0) {
        RecurrenceFormula candidate;
        for (int i = 0; i < howMany; i++) {
            candidate = new RecurrenceFormula();
            candidate.generate(maxTokens, candidates0);
            candidate.evaluateError(exactSequence, pivotIndex, startIndex, sequenceKind);
            currentCandidates.add(candidate);
            if (cancelled) {
                return;
            }
        }
    }

    /**
     * Crossover yields two children. Each is mutated from the palette at the shared
     * RecurrenceFormula.mutationRate and then refitted by refineCandidate against the terms just
     * before and at anchorIndex. The result of pickBest is returned as is and may be null.
     */
    RecurrenceFormula combineCandidates(TermList exactSequence, int anchorIndex,
                                        int zeroIndex, RecurrenceFormula left, RecurrenceFormula right,
                                        ArrayList<SolverNode> candidates0) {
        RecurrenceFormula c;
        RecurrenceFormula c1;
        RecurrenceFormula c2;
        FormulaPair children;
        children = RecurrenceFormula.crossover(left, right);
        c1 = children.first;
        c1.mutate(RecurrenceFormula.mutationRate, candidates0);
        c2 = children.second;
        c2.mutate(RecurrenceFormula.mutationRate, candidates0);
        c1 = refineCandidate(exactSequence, anchorIndex, zeroIndex, c1);
        c2 = refineCandidate(exactSequence, anchorIndex, zeroIndex, c2);
        c = pickBest(exactSequence, anchorIndex, zeroIndex, c1, c2);
        return c;
    }

    /**
     * Runs generateCandidates and tags every result with lastValue 0 and the range text n=1,2,3...
     */
    public SolutionList search(int maxGenerations, int howMany, SequenceConstants.AddIndexMode indexMode) {
        SolutionList allCandidates;
        allCandidates = generateCandidates(currentSequence, pivotIndex, startIndex, maxGenerations, howMany, indexMode);
        allCandidates.sortedByText();
        SolutionList filtered = new SolutionList();

        for (RecurrenceFormula f : allCandidates) {
            f.lastValue = 0;
            f.extraInfo = "n=1,2,3...";
        }

        if (filtered.size() > 0) {
            allCandidates.removeAll(filtered);
        }
        dedupeByFormula(allCandidates);

        return allCandidates;
    }

    /**
     * Both branches search in ADD_I_MINUS_1 mode. They keep results with error at most EPSILON and
     * a finite lastValue under 1e12, and drop any that removeInvalid rejects. Each survivor's
     * error is then recomputed, against a copy of currentSequence when startIndex is -1 and
     * otherwise against the terms the formula saved.
     */
    public SolutionList findFormulas() {
        SolutionList filteredSolutions;
        SolutionList actualSolutions = new SolutionList();
        currentSequence.size();
        if (startIndex == -1) {
            SolutionList solutions = search(maxGenerations, populationSize, SequenceConstants.AddIndexMode.ADD_I_MINUS_1);
            for (RecurrenceFormula f : solutions) {
                if (f.getError() <= ExpressionUtils.EPSILON && !Double.isInfinite(f.lastValue)) {
                    if ((f.lastValue < 1000000000000.0)) {
                        actualSolutions.add(f);
                    }
                }
            }
            removeInvalid(actualSolutions, currentSequence);

            TermList tlist = new TermList(currentSequence);
            for (RecurrenceFormula f : actualSolutions) {
                if (f.getError() <= ExpressionUtils.EPSILON) {
                    f.getFormula();
                    f.extraInfo = f.getIndexRange();
                    f.computeError(tlist, sequenceKind);
                    f.index = 5;
                }
            }

        } else {
            SolutionList solutions = search(maxGenerations, populationSize, SequenceConstants.AddIndexMode.ADD_I_MINUS_1);
            for (RecurrenceFormula f : solutions) {
                if (f.getError() <= ExpressionUtils.EPSILON && !Double.isInfinite(f.lastValue)) {
                    if ((f.lastValue < 1000000000000.0)) {
                        actualSolutions.add(f);
                    }
                }
            }
            removeInvalid(actualSolutions, currentSequence);

            for (RecurrenceFormula f : actualSolutions) {
                if (f.getError() <= ExpressionUtils.EPSILON) {
                    f.getFormula();
                    f.extraInfo = f.getIndexRange();
                    f.computeError(f.getSavedTerms(), sequenceKind);
                    f.index = 5;
                }
            }

        }
        // tokenIndex is 1 for formulas that use [n-2] or [n-3] without [n-1] and 0 for all others.
        // It is -1 whenever the note is non-empty, which overrides both.
        for (int i = 0; i < actualSolutions.size(); i++) {
            if (actualSolutions.get(i).getFormulaText().contains("[n-2]")
                    || actualSolutions.get(i).getFormulaText().contains("[n-3]")) {
                if (!actualSolutions.get(i).getFormulaText().contains("[n-1]")) {
                    actualSolutions.get(i).tokenIndex = 1;
                } else {
                    actualSolutions.get(i).tokenIndex = 0;
                }
            } else {
                actualSolutions.get(i).tokenIndex = 0;
            }
            if (!actualSolutions.get(i).note.equals("")) {
                actualSolutions.get(i).tokenIndex = -1;
            }
        }

        // After deduplication the list is ordered by sortResults and cut to at most 1000 entries.
        filteredSolutions = dedupeByValueAndIndex(actualSolutions);

        filteredSolutions.sortResults();
        filteredSolutions = filteredSolutions.limit(1000);

        return filteredSolutions;
    }

    /**
     * Derives integer constants from consecutive known terms: right-left, right/left and
     * right%left, each truncated to int and kept only when nonzero. It uses up to four pairs,
     * never the item at position 0 of the cleaned list. 1, 2 and 3 are always added and duplicates
     * removed. When more than six values remain, only the five smallest are returned.
     */
    ArrayList<Integer> collectIntegerConstants(TermList sequence) {
        ArrayList<Integer> magicNumbers = new ArrayList<>();
        int tmp = 0;
        TermList cleanedSequence = new TermList();
        for (int i = 0; i < sequence.size(); i++) {
            if (!((sequence.get(i))).isUnknown()) {
                cleanedSequence.add(sequence.get(i));
            }
        }
        // Example: when the items after position 0 are 2, 4, 8, 16, the pairs give differences 2,
        // 4 and 8, ratios of 2 and zero remainders. After adding 1, 2, 3 and removing repeats, the
        // result is 1, 2, 3, 4, 8.
        for (int i = 1, c = 0; i < cleanedSequence.size() - 1; i++) {
            if ((((cleanedSequence.get(i + 1)).getKind()) != SequenceConstants.OperandType.QUESTION_MARK) &&
                    (((cleanedSequence.get(i))).getKind() != SequenceConstants.OperandType.QUESTION_MARK)) {
                c++;
                if (c <= 3) {
                    tmp = (int) ((cleanedSequence.get(i + 1)).getValue() / 1 - (cleanedSequence.get(i)).getValue() / 1);
                }
                if (tmp != 0) {
                    magicNumbers.add(tmp);
                }
                // A zero left term skips the ratio. The remainder by zero is NaN, which the int
                // cast turns into 0, so it is skipped as well.
                if ((cleanedSequence.get(i)).getValue() != 0) {
                    tmp = (int) ((cleanedSequence.get(i + 1)).getValue() / 1 / ((cleanedSequence.get(i)).getValue()));
                }
                if (tmp != 0) {
                    magicNumbers.add(tmp);
                }
                tmp = (int) (((cleanedSequence.get(i + 1)).getValue() / 1) % ((cleanedSequence.get(i)).getValue() / 1));
                if (tmp != 0) {
                    magicNumbers.add(tmp);
                }
                if (c >= 4) {
                    break;
                }
            }
        }
        magicNumbers.add(1);
        magicNumbers.add(2);
        magicNumbers.add(3);
        Collections.sort(magicNumbers);
        // The list is sorted, so walking it from the end and comparing each value with the last
        // kept one removes every repeat.
        for (int i = magicNumbers.size() - 1, t = 12345; i >= 0; i--) {
            if (Math.abs(magicNumbers.get(i) - t) > ExpressionUtils.EPSILON) {
                t = magicNumbers.get(i);
            } else {
                magicNumbers.remove(i);
            }
        }
        Collections.sort(magicNumbers);
        if (magicNumbers.size() > 6) {
            return new ArrayList<Integer>(magicNumbers.subList(0, 5));
        } else
            return magicNumbers;
    }

    /**
     * Seeds the population in three rounds: populationSize formulas from the original palette,
     * then 200 after each of two shifts of the constants. The copy of candidates0 is shallow, so
     * setValue changes the same SolverNode objects that candidates0 holds, and generateCandidates
     * later mutates with that palette.
     */
    public SolutionList buildTerms(TermList terms, ArrayList<SolverNode> candidates0, int populationSize) {
        SolutionList knownSolutions;
        knownSolutions = new SolutionList();
        ArrayList<SolverNode> candidates2 = new ArrayList<>(candidates0);

        fillCandidates(terms, knownSolutions, populationSize, candidates0);

        if (cancelled) {
            return new SolutionList();
        }

        int wideCandidateCount = 200;
        // shift each constant by a random amount within half its size
        for (int j = 0; j < candidates2.size(); j++) {
            // Only nodes with empty text are shifted, by a random integer from
            // randomIntInRange(-|v/2|, |v/2|+1) with the halves truncated. A constant 6, for
            // example, can move by about 3 either way. The second round shifts the already shifted
            // values again.
            double te = (candidates2.get(j)).getValue();
            if ((candidates2.get(j)).getText().equals("")) {
                double pd = (((double) te) / 2);
                double dd = ExpressionUtils.randomIntInRange(-(int) Math.abs(pd), (int) Math.abs(pd) + 1);
                (candidates2.get(j)).setValue((candidates2.get(j).getValue() + dd));
            }
        }

        fillCandidates(terms, knownSolutions, wideCandidateCount, candidates2);

        if (cancelled) {
            return new SolutionList();
        }
        for (int j = 0; j < candidates2.size(); j++) {
            double te = (candidates2.get(j)).getValue();
            if ((candidates2.get(j)).getText().equals("")) {
                double pd = (((double) te) / 2);
                double dd = ExpressionUtils.randomIntInRange(-(int) Math.abs(pd), (int) Math.abs(pd) + 1);
                (candidates2.get(j)).setValue((candidates2.get(j).getValue() + dd));

            }
        }

        fillCandidates(terms, knownSolutions, wideCandidateCount, candidates2);

        if (cancelled) {
            return new SolutionList();
        }
        return knownSolutions;
    }
}
