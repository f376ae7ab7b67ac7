/*
 * Runs a sequence-solving search on a background thread. doInBackground passes the term list to
 * runSearch, which calls searchCandidates to run the terms through a fixed series of solvers and
 * merge their formulas into one SolutionList. After each stage, publishProgress sends a snapshot
 * of the whole list so far to onProgressUpdate, which refills the ResultAdapter on the UI thread.
 * Many candidates are checked by running their formula as JavaScript in a Rhino context that
 * searchCandidates enters and runSearch's finally block leaves. onPreExecute sets the static
 * isRunning flag and deliverResult clears it, then reports the outcome through SearchCallback.
 */
package com.dorsarix;

import app.ads.FormulaInfo;

import app.sequence.AlternatingPairSolver;
import app.sequence.FormulaSearch;
import app.sequence.InterleavedSequenceSolver;
import app.sequence.OperatorPatternSolver;
import app.sequence.ProgressionSolver;
import app.sequence.RecurrenceFormula;
import matcher.RecurrenceSolver;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.SolveMethod;
import app.sequence.SequenceFitter;
import app.sequence.SequenceItem;
import app.sequence.math.ConfigFlags;
import app.sequence.math.ExpressionSolver;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SearchResult;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.sequence.solver.HeuristicSolver;
import app.sequence.solver.PolynomialSolver;
import search.SearchType;
import search.TypeSearch;
import app.adapter.ResultAdapter;

import matcher.SumOfDigitsSolver;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Raw AsyncTask: the params arrive as Object[] with a TermList at index 0, progress values are
 * ArrayList arrays whose first element holds FormulaInfo entries, and the result is a SearchResult
 * or null.
 */
public class LocalSearchTask extends AsyncTask
{

    /**
     * Used for digit names, the custom-expression checks, display building and the Toast;
     * deliverResult sets it to null once a null or normal result has been handled.
     */
    Context context;
    ResultAdapter resultAdapter;
    /**
     * When true, searchCandidates also tries partial-sum formulas and puts any it finds at the
     * front of the list.
     */
    boolean usePartialSums;
    SearchCallback callback;
    /**
     * Handed to SolutionList.fetchCustomExpressions when ExpressionUtils.isCustomExprEnabled
     * reports true.
     */
    ArrayList customExpressions;
    /**
     * options.enabled selects the short solver path in searchCandidates, and the same flags go to
     * every FormulaSearch.
     */
    ConfigFlags options;
    /**
     * Static, so every instance shares it: true from onPreExecute until deliverResult returns, on
     * each of its exit paths.
     */
    public static boolean isRunning;

    /**
     * Population size, generation count and token limit for every FormulaSearch built by
     * runSequenceSearch.
     */
    int populationSize = 2500;
    int maxGenerations = 20;
    int maxTokens = 3;

    public LocalSearchTask(Context appContext, ResultAdapter adapter, boolean usePartialSums, SearchCallback searchCallback, ArrayList customExpressions, ConfigFlags options)
    {
        context = appContext;
        resultAdapter = adapter;
        this.usePartialSums = usePartialSums;
        callback = searchCallback;
        this.customExpressions = customExpressions;
        this.options = options;
    }

    /**
     * Keeps the candidates whose terms pass ExpressionUtils.isWholeInRange for the digit count,
     * and sets predicted values that fail it to -1. firstSpecial and lastNonspecial are the
     * one-based positions from findFirstSpecial and findLastNonSpecial. Returns an empty list when
     * there are no digit names.
     */
    SolutionList filterCandidates(SolutionList candidates, Context appContext, TermList tokens,
                                  int firstSpecial, int lastNonspecial)
    {
        SolutionList filterlist = new SolutionList();
        int digits = ExpressionUtils.getDigitNames(appContext).length;
        if (digits <= 0)
        {
            return filterlist;
        }
        for (RecurrenceFormula candidate : candidates)
        {
            TermList candidateRangeList = candidate.getSavedTerms();
            if (candidateRangeList != null )
                {
                    if (candidate.index == 5)
                    {
                        candidateRangeList = candidateRangeList.drop(1);
                    }
                }
            // A null result means a term at or before the last known position failed the range
            // check, so the candidate is skipped.
            TermList terms = selectMatching(tokens, candidateRangeList, firstSpecial, lastNonspecial, digits);
            if (terms == null)
            {
                continue;
            }
            else
            {
                // Index-3 candidates carry a range in rangeLow and rangeHigh instead of a single
                // next value; each bound that fails the range check becomes -1, the marker for no
                // value.
                if (candidate.index == 3)
                {
                    if (tokens.size() != terms.size() || !ExpressionUtils.isWholeInRange(candidate.rangeLow, digits) || !ExpressionUtils.isWholeInRange(candidate.rangeHigh, digits))
                    {
                        if (!ExpressionUtils.isWholeInRange(candidate.rangeLow, digits))
                            {
                                candidate.rangeLow = -1;
                            }
                        if (!ExpressionUtils.isWholeInRange(candidate.rangeHigh, digits))
                            {
                                candidate.rangeHigh = -1;
                            }
                    }
                }
                else
                {
                    // Other candidates have lastValue set to -1 when it fails the range check or
                    // when the matched terms differ in count from the input.
                    if (tokens.size() != terms.size() || !ExpressionUtils.isWholeInRange(candidate.lastValue, digits))
                    {
                        candidate.lastValue = -1;
                    }
                }
                // && binds before ||, so a candidate is kept either when it still has a next value
                // and at least one range bound, or whenever the input has an unknown after
                // position 0 (firstSpecial != -1), whatever its values.
                if (candidate.lastValue != -1 && (candidate.rangeLow != -1 || candidate.rangeHigh != -1) || firstSpecial != -1)
                {
                    filterlist.add(candidate);
                }
            }
        }
        return filterlist;
    }

    /**
     * Keeps the candidates whose formula, run as JavaScript, reproduces the known terms. Each
     * candidate is checked against its saved terms minus the first, or against the input when it
     * has none. A candidate also stays when evaluation failed (status -2) or its note is
     * non-empty. An exception outside evaluateScript ends the loop, and only the candidates kept
     * so far are returned.
     */
    SolutionList filterByScript(SolutionList terms, TermList sequence, org.mozilla.javascript.Context cx, ScriptableObject scope)
    {
        SolutionList filterlist = new SolutionList();
        Object[] jsargs;
        Scriptable jsArray;

        try
        {
            for (RecurrenceFormula candidate : terms)
            {
                TermList candidateRangeList;
                if (candidate.getSavedTerms() == null)
                {
                    candidateRangeList = sequence;
                }
                else
                {
                    candidateRangeList = candidate.getSavedTerms().drop(1);
                }
                // Both arrays carry a padding value at index 0, so the script can read term n as
                // a[n] with n starting at 1.
                jsargs = toValueArray(candidateRangeList);
                jsArray = cx.newArray(scope, jsargs);
                Object[] indexArray = buildIndexArray(candidateRangeList);
                Scriptable indexJsArray = cx.newArray(scope, indexArray);
                int status = evaluateScript(candidate, jsargs, jsArray, indexArray, indexJsArray, cx, scope);
                if (status == 0 || status == -2 || candidate.note.length() > 0)
                    {
                        filterlist.add(candidate);
                    }
            }
        }
        catch (Exception e)
        {
            Log.e("ContentValues", "Exception: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return filterlist;
    }

    /**
     * Returns 0 when every checked position matches within ExpressionUtils.EPSILON, -1 on the
     * first mismatch or when no position can be checked, and -2 when the formula fails to compile
     * or throws while running, which includes a result or target that is not a Double.
     */
    int evaluateScript(RecurrenceFormula candidate, Object[] targets, Scriptable targetArray, Object[] indexArr,
                       Scriptable indexJsArray,
                       org.mozilla.javascript.Context cx, ScriptableObject scope)
    {
        int k;
        Script script;
        try
        {
            String expr = candidate.getFormulaText();
            // The formula text is run as JavaScript source, where ^ is bitwise XOR, so formulas
            // containing it are replaced by the form from toJavaExpression.
            if (expr.contains("^"))
            {
                expr = candidate.toJavaExpression();
            }
            // The start n is the first position where each back-reference lands on a real term:
            // with [n-3], n=4 reads a[1], the first value after the padding. Only the deepest
            // reference counts, so [n-3] wins over [n-1].
            if (expr.contains("[n-3]"))
            {
                k = 4;
            }
            else if (expr.contains("[n-2]"))
            {
                k = 3;
            }
            else if (expr.contains("[n-1]"))
            {
                k = 2;
            }
            else
            {
                k = 1;
            }
            script = cx.compileString(expr, "script", 1, null);
            // Positions run only up to targets.length-2, so the last term is never checked. When
            // the start is already there or past it, the candidate is rejected.
            if (k >= targets.length - 1)
            {
                return -1;
            }
            ScriptableObject.putProperty(scope, "a", targetArray); // "a" referenced in script
        }
        catch (Exception e)
        {
            return -2;
        }
        // Example: five terms give targets a length of 6, so a formula that uses only [n-1] starts
        // at k=2 and checks n=2, 3 and 4.
        for (; k < targets.length - 1; k++)
        {
            try
            {
                ScriptableObject.putProperty(scope, "n", k); //"n" referenced in script

                Object result = cx.jsToJava(script.exec(cx, scope), Object.class);
                // An unknown term is not compared; the computed value takes its place in targets.
                if (targets[k].toString().equalsIgnoreCase("?"))
                    {
                        targets[k] = result;
                    }
                else
                {
                    // The first difference larger than EPSILON in either direction rejects the
                    // candidate, and later positions are not evaluated.
                    if (Math.abs((Double) result - (Double) targets[k]) > ExpressionUtils.EPSILON)
                    {
                        return -1;
                    }
                }
            }
            catch (Exception e)
            {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Builds a one-based array in which index i holds the value of term i; a list of four terms
     * gives length 5.
     */
    Object[] toValueArray(TermList sequence)
    {
        int i;

        Object[] jsargs = new Object[1 + sequence.size()];
        jsargs[0] = -123d; // padding
        for (i = 1; i < jsargs.length; i++)
            {
                jsargs[i] = sequence.get(i - 1).getValue();
            }
        return jsargs;
    }

    /**
     * Runs on the worker thread; objects[0] must be the TermList given to execute.
     */
    @Override
    protected Object doInBackground(Object[] objects)
    {
        return runSearch((TermList) objects[0]);
    }

    /**
     * Returns eleven entries whatever the term list: the padding value at index 0, then 2.0
     * through 11.0 at indexes 1 to 10, since each entry is its index plus one.
     */
    Object[] buildIndexArray(TermList terms)
    {
        Object[] indexes = new Object[11];
        indexes[0] = -123d;
        int i, k;
        for (i = 1; i < 11; i++)
        {
            k = i + 1;
            indexes[i] = (double) k;
        }
        return indexes;
    }

    /**
     * Returns null when cancelled before starting or when any Throwable escapes searchCandidates,
     * and deliverResult then shows the not-found message. Otherwise status and message hold fixed
     * strings and results holds the merged list.
     */
    protected SearchResult runSearch(TermList... values)
    {
        SearchResult searchResult = new SearchResult();

        TermList terms = values[0];

        if (isCancelled())
            {
                return null;
            }
        try
        {
            searchResult.status = "ok status";
            searchResult.message = "ok message";
            searchResult.results = searchCandidates(terms);
        }
        catch (Throwable e)
        {
            return null;
        }
        finally
        {
            // Leaves the Rhino context that searchCandidates entered on this pool thread.
            org.mozilla.javascript.Context.exit();
        }

        return searchResult;
    }

    /**
     * Treats the input as a grid from ExpressionSolver.toMatrix. Each row that starts with a
     * number or '?' is solved alone, first by ProgressionSolver and, if that finds nothing, by
     * PolynomialSolver, and the row is rewritten with the solver's terms and next value. Each
     * column then becomes an infix expression. The result is one index-6 formula whose text joins
     * the row formulas with ",\r\n" and whose errorMessage holds the last column's expression.
     * Fewer than three rows, an unsolved row, an unknown first token or any exception all give an
     * empty list.
     */
    SolutionList searchByTable(TermList tokens)
    {
        SolutionList result = new SolutionList();
        String formula = "";

        boolean ok = true;

        if (tokens.get(0).isUnknown())
        { return result;}

        try
        {
            String[][] grid = ExpressionSolver.toMatrix(tokens);
            int rows  = grid.length;
            int cols = 0;
            if (rows < 3)
            {
                return result;
            }
            ArrayList<String> solvedExprs = new ArrayList<> ();

            for (int i = 0; i < rows; i++) // iterate rows
                {
                // The column after the last token gets a copy of the last one, giving each row a
                // slot for its predicted value; a grid without that column throws, and the catch
                // returns the empty list.
                grid[i][tokens.size()] = grid[i][tokens.size()-1];
                    if (ExpressionUtils.isNumeric(grid[i][0]) || grid[i][0].equals("?"))
                    {
                        TermList rowTokens = ExpressionSolver.tokensFromRow(grid, i);
                        SolutionList solutionList = new SolutionList();
                        SolutionList pList = new ProgressionSolver(true).solve(rowTokens);
                        solutionList.addAll(pList);
                        if (pList.size() > 0)
                        {
                            if (formula.length() > 0)
                            {
                                formula += ",\r\n";
                            }
                            formula += pList.get(0).getFormulaText();
                        }
                        if (solutionList.size() <= 0)
                            {
                                SolutionList sList = new PolynomialSolver(true).solveSequence(rowTokens);
                                solutionList.addAll(sList);
                                if (sList.size() > 0)
                                {
                                    if (formula.length() > 0)
                                    {
                                        formula += ",\r\n";
                                    }
                                    formula += sList.get(0).getFormulaText();
                                }
                            }
                        if (solutionList.size() > 0)
                            {
                                // The saved terms overwrite the row from column 0, and lastValue
                                // goes into the column right after them.
                                for (int k = 0; k < solutionList.get(0).getSavedTerms().size(); k++)
                                {
                                    grid[i][k] = ExpressionUtils.formatNumber(solutionList.get(0).getSavedTerms().get(k).getValue());
                                }
                                grid[i][solutionList.get(0).getSavedTerms().size()] = ExpressionUtils.formatNumber(solutionList.get(0).lastValue);
                            }
                        else
                        {
                            ok = false;
                            break;
                        }
                    }
                }
            if (ok)
                {
                    rows = grid.length;
                    cols = grid[0].length;
                    for (int i = 0; i < cols; i++) // iterate columns
                    {
                        String[] colArray = new String[rows];
                        for (int n = 0; n < rows; n++)
                        {
                            colArray[n] = grid[n][i];
                        }
                        String expr = ExpressionSolver.toInfix(colArray);
                        solvedExprs.add(expr);
                    }
                    RecurrenceFormula tableFormula = new RecurrenceFormula();
                    tableFormula.setFormulaText("");
                    tableFormula.extraInfo = "n=1,2,3...";
                    tableFormula.setFormulaText("");
                    tableFormula.setError(0);
                    tableFormula.errorMessage = solvedExprs.get(solvedExprs.size() - 1);
                    tableFormula.setFormulaText(formula);
                    tableFormula.index = 6;
                    tableFormula.details = "";
                    // The other columns' expressions go into details, separated by ", ", only when
                    // the input has an unknown or a '?' label before its trailing unknowns.
                    if (hasWildcard(tokens))
                        {
                            for (int a = 0; a < solvedExprs.size() - 1; a++)
                            {
                                if (tableFormula.details.length() > 0)
                                    {
                                        tableFormula.details += ", ";
                                    }
                                tableFormula.details += solvedExprs.get(a);
                            }
                        }
                    result.add(tableFormula);
                }
        }
        catch (Exception e)
        {
        }
        return result;
    }


    /**
     * Returns the one-based position of the first unknown, skipping index 0, because x is
     * incremented before it is returned: for [1, 2, ?, 4] it checks index 1, then index 2, and
     * returns 3. Returns -1 when no unknown follows the first term.
     */
    int findFirstSpecial(TermList terms)
    {
        // ignore term at position 0
        int sz = terms.size();
        int x = 1;
        while (x < sz)
            {
                if (terms.get(x++).isUnknown())
                    {
                        return x;
                    }
            }
        return -1;
    }

    /**
     * Scans backwards and returns the one-based position of the last known term; x is decremented
     * inside the test, so x + 2 is the matched index plus one. For [1, 2, ?, ?] the match is at
     * index 1 and the result is 2; returns -1 when every term is unknown.
     */
    int findLastNonSpecial(TermList tokens)
    {
        int x = tokens.size() - 1;
        while (x >= 0)
            {
                if (!tokens.get(x--).isUnknown())
                    {
                        return x + 2;
                    }
            }
        return -1;
    }

    /**
     * Collects the candidate's leading terms that pass the range check. A failing term at index x
     * <= lastNonspecial rejects the candidate, while a later one only ends the collection. The
     * list is accepted when its count is above lastNonspecial, or equal to it while firstSpecial <
     * lastNonspecial. With no saved terms the input itself is returned, so the size checks in
     * filterCandidates pass.
     */
    TermList selectMatching(TermList tokens, TermList candidateRangeList, int firstSpecial, int lastNonspecial, int digits)
    {
        TermList confirmed = new TermList();
        int x;
        if (candidateRangeList == null)
            {
                return tokens;
            }
        for (x = 0; x < candidateRangeList.size(); x++)
            {
                if (ExpressionUtils.isWholeInRange(candidateRangeList.get(x).getValue(), digits))
                    {
                        confirmed.add(candidateRangeList.get(x));
                    }
                else if (x <= lastNonspecial)
                    {
                        return null;
                    }
                else
                {
                    break;
                }
            }

        // Example: for 3, 5, ?, 9, firstSpecial is 3 and lastNonspecial is 4; four passing terms
        // meet the count and 3 < 4, so they are returned.
        if (confirmed.size() == lastNonspecial)
            {
                if (firstSpecial < lastNonspecial)
                    {
                        return confirmed;
                    }
                return null;
            }
        if (confirmed.size() > lastNonspecial)
            {
                return confirmed;
            }

        return null;
    }

    /**
     * Chooses among three solver paths and merges their results. With options.enabled a short path
     * filters each solver's output through filterCandidates and returns early. Otherwise custom
     * expressions and the table search come first, and then the path depends on where the unknowns
     * sit. Each publishProgress sends the whole merged list, never a delta.
     */
    SolutionList searchCandidates(TermList tokens)
    {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        cx.setOptimizationLevel(-1); // interpreted mode
        // cx and scope are shared by every script check and solver below, so the properties a and
        // n set by evaluateScript stay in this scope from one candidate to the next.
        ScriptableObject scope = cx.initStandardObjects();
        SolutionList filterlist;
        SolutionList solutions = new SolutionList();
        SolutionList progressionSolutions;
        SolutionList cdSolutions;

        // The filtered polynomial result decides whether the heavier solvers run; they run only
        // when no polynomial candidate survived. Display entries come from buildDisplayEntries
        // here, not from convertToResults as on the other paths.
        if (options.enabled)
        {
            int firstSpecial = findFirstSpecial(tokens);
            int lastNonspecial = findLastNonSpecial(tokens);

            SolutionList firstSolutions = new PolynomialSolver(false).solveSequence(tokens);
            SolutionList firstFiltered = filterCandidates(firstSolutions, context, tokens, firstSpecial, lastNonspecial);
            solutions.addAll(firstFiltered);

            publishProgress(new ArrayList[]{ExpressionUtils.buildDisplayEntries(tokens, solutions, context)});
            SolutionList progressions = new ProgressionSolver(false).solve(tokens);
            filterlist = filterCandidates(progressions, context, tokens, firstSpecial, lastNonspecial);
            solutions.addAll(filterlist);

            publishProgress(new ArrayList[]{ExpressionUtils.buildDisplayEntries(tokens, solutions, context)});
            if (firstFiltered.size() <= 0)
            {
                SolutionList interleaved = InterleavedSequenceSolver.solveInterleaved(tokens, SolveMethod.COMMONDIFF_METHOD);
                filterlist = filterCandidates(interleaved, context, tokens, firstSpecial, lastNonspecial);
                solutions.addAll(filterlist);
                publishProgress(new ArrayList[]{ExpressionUtils.buildDisplayEntries(tokens, solutions, context)});

                // The fitter runs only when the interleaved common-difference solver left nothing
                // after filtering.
                if (filterlist.size() <= 0)
                {
                    SolutionList fit = filterCandidates(SequenceFitter.fitAll(tokens).toList(), context, tokens, firstSpecial, lastNonspecial);
                    if (fit.size() > 0)
                    {
                        solutions.addAll(fit);
                        publishProgress(new ArrayList[]{ExpressionUtils.buildDisplayEntries(tokens, solutions, context)});
                    }
                }
                SolutionList formulas = runSequenceSearch(
                        populationSize, maxGenerations, tokens, maxTokens, SequenceKind.SIMPLESEQUENCE, options, cx, scope);
                filterlist = filterCandidates(formulas, context, tokens, firstSpecial, lastNonspecial);
                solutions.addAll(filterlist);
                publishProgress(new ArrayList[]{ExpressionUtils.buildDisplayEntries(tokens, solutions, context)});
            }
            return solutions;
        }

        // The list is still empty here, so custom expressions end up at its head.
        boolean customExprEnabled = ExpressionUtils.isCustomExprEnabled(context);
        if (customExprEnabled)
        {
            SolutionList custlist = SolutionList.fetchCustomExpressions(
                    context, tokens, ExpressionUtils.CUSTOM_EXPR_FILE, cx, scope, customExpressions);
            solutions.addAll(custlist);
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
        }

        // Table results are appended unconditionally; searchByTable returns an empty list in every
        // case it cannot solve.
        solutions.addAll(searchByTable(tokens));

        // A term whose label mixes '?' with other characters stops the search: only the custom and
        // table results are published and returned.
        for (SequenceItem s : tokens)
        {
            String v = s.getLabel();
            if (v.contains("?") && !v.equals("?"))
            {
                publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                return solutions;
            }
        }
        int lastNum = ExpressionUtils.findLastKnownIndex(tokens);
        int firstSpecial = ExpressionUtils.findFirstUnknownIndex(tokens);

        // With no unknown, the sentinel 1000000 is larger than any index, so the test below fails
        // and the else branch runs.
        if (firstSpecial < 0)
        { firstSpecial = 1000000; }

        // This branch runs when the first unknown index comes before the last known one; the else
        // branch covers every other input.
        if (firstSpecial < lastNum)
        {
            progressionSolutions = new ProgressionSolver(false).solve(tokens);
            solutions.addAll(progressionSolutions);

            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            SolutionList firstSolutions = new PolynomialSolver(false).solveSequence(tokens);

            solutions.addAll(firstSolutions);

            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
            // HeuristicSolver runs only when PolynomialSolver found nothing.
            if (firstSolutions.size() == 0)
                {
                    SolutionList heuristics = new HeuristicSolver(false, cx, scope).solveSequence(tokens);
                    solutions.addAll(heuristics);
                    publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                }
            SolutionList fittings = SequenceFitter.fitAll(tokens);
            SolutionList foundList = fittings.toList();
            if (foundList.size() > 0)
            {
                solutions.addAll(foundList);
                publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
            }

            // Operator patterns are tried only while the list is still empty.
            if (solutions.size() <= 0)
                {
                    SolutionList patterns = OperatorPatternSolver.solveOperatorPatterns(tokens);
                    SolutionList opList = patterns.toList();
                    if (opList.size() > 0)
                        {
                            solutions.addAll(opList);
                            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                        }
                }
            SolutionList recList = AlternatingPairSolver.solve(tokens);
            if (recList.size() > 0)
                {
                    solutions.addAll(recList);
                    publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                }

            solutions.addAll(InterleavedSequenceSolver.solveInterleaved(tokens, SolveMethod.SEVEN_ITEMS));
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            TypeSearch typeSearch = new TypeSearch(tokens);
            SolutionList nSolutions = typeSearch.search(tokens, SearchType.TYPE2);
            filterlist = filterByScript(nSolutions, tokens, cx, scope);
            solutions.addAll(filterlist);
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            nSolutions = typeSearch.search(tokens, SearchType.TYPE1);
            filterlist = filterByScript(nSolutions, tokens, cx, scope);
            solutions.addAll(filterlist);
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            // Size before the next stages, compared below so that progress is published only when
            // something was added or inserted.
            int beforeListSize = solutions.size();

            // When progressions exist and getMinimumOrder of the list is below 1, only the first
            // five genetic-search formulas are added, and the common-difference and geometric
            // stages are skipped.
            if (progressionSolutions.size() != 0 && ExpressionUtils.getMinimumOrder(solutions) < 1)
                {
                    SolutionList formulas = runSequenceSearch(
                            populationSize, maxGenerations, tokens, maxTokens, SequenceKind.SIMPLESEQUENCE, options, cx, scope);
                    solutions.addAll(formulas.head(5));
                }
            else
            {
                cdSolutions = new SolutionList();

                // The common-difference pass needs at least eight terms whose first eight have no
                // missing tail; shorter inputs get a second try below.
                if (tokens.size() >= 8 && !tokens.take(8).hasMissingTail())
                {
                    cdSolutions = InterleavedSequenceSolver.solveInterleaved(
                            tokens, SolveMethod.COMMONDIFF_METHOD);

                    solutions.addAll(cdSolutions);
                }

                SolutionList formulas = runSequenceSearch(
                        populationSize, maxGenerations, tokens, maxTokens, SequenceKind.SIMPLESEQUENCE, options, cx, scope);
                solutions.addAll(formulas);

                // Each fitting is inserted at position 3, putting them near the top rather than
                // after the genetic results.
                if (fittings.size() > 0)
                {
                    for (RecurrenceFormula element : fittings.items())
                    {
                        solutions.insert(3, element);
                    }
                }

                SolutionList cdSolutions2 = new SolutionList();
                // The second common-difference pass runs only for fewer than eight terms and only
                // if the first pass produced nothing; only its top result is added, at the end,
                // and only when its depth is below 3.
                if (cdSolutions.size() == 0 && tokens.size() < 8)
                {
                    cdSolutions2 = InterleavedSequenceSolver.solveInterleaved(
                            tokens, SolveMethod.COMMONDIFF_METHOD);
                    if (cdSolutions2.size() > 0 && cdSolutions2.get(0).getDepth() < 3)
                    {
                        solutions.insert(solutions.size(), cdSolutions2.get(0));
                    }
                }

                // A geometric result of depth below 3 goes to position 3, unless its formula text
                // matches the second common-difference result ignoring case, which keeps the same
                // formula from being listed twice.
                SolutionList gpSolutions = InterleavedSequenceSolver.solveInterleaved(tokens, SolveMethod.GEOMETRIC_PROGRESSION_METHOD);
                if (gpSolutions.size() > 0 && cdSolutions2.size() == 0)
                {
                    if (gpSolutions.get(0).getDepth() < 3)
                    {
                        solutions.insert(3, gpSolutions.get(0));
                    }
                }
                else if (gpSolutions.size() > 0 && cdSolutions2.size() > 0)
                {
                    if (gpSolutions.get(0).getDepth() < 3 && !gpSolutions.get(0).getFormulaText().equalsIgnoreCase(
                            cdSolutions2.get(0).getFormulaText()))
                    {
                        solutions.insert(3, gpSolutions.get(0));
                    }
                }

                if (beforeListSize != solutions.size())
                {
                    publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                }
            }

            // Sum-of-digits matches are script-checked like generated formulas, then placed at
            // position 5 when the list holds more than five entries, so the top five stay first.
            SolutionList digiList = new SumOfDigitsSolver(tokens).matchingSequences(tokens);
            filterlist = filterByScript(digiList, tokens, cx, scope);

            if (solutions.size() > 5)
            {
                solutions.addAll(5, filterlist);
            }
            else
            {
                solutions.addAll(filterlist);
            }
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            // Partial sums go to the front: PolynomialSolver's summed results if there are any,
            // otherwise up to three partial-sum formulas from the genetic search.
            if (usePartialSums)
            {
                SolutionList partialSums = new PolynomialSolver(false).solveSummed(tokens);
                if (partialSums.size() > 0)
                {
                    solutions.addAll(0, partialSums);
                    publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                }
                else
                {
                    SolutionList formulas = runSequenceSearch(populationSize, maxGenerations, tokens,
                            maxTokens, SequenceKind.PARTIALSUM, options, cx, scope);
                    if (formulas.size() > 0)
                    {
                        solutions.addAll(0, formulas.head(3));
                        publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                    }
                }
            }
        }
        else
        {
            // Same stages as the branch above, with different order and conditions: progressions
            // are added after polynomials, and the common-difference pass depends on what has been
            // found so far.
            progressionSolutions = new ProgressionSolver(false).solve(tokens);

            SolutionList firstSolutions = new PolynomialSolver(false).solveSequence(tokens);

            solutions.addAll(firstSolutions);
            solutions.addAll(progressionSolutions);

            if (firstSolutions.size() == 0)
            {
                SolutionList heuristics = new HeuristicSolver(false, cx, scope).solveSequence(tokens);
                solutions.addAll(heuristics);
                publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
            }

            SolutionList fittings = SequenceFitter.fitAll(tokens);
            SolutionList foundList = fittings.toList();

            if (foundList.size() > 0)
                {
                    solutions.addAll(foundList);
                }

            if (solutions.size() <= 0)
                {
                    SolutionList patterns = OperatorPatternSolver.solveOperatorPatterns(tokens);
                    SolutionList opList = patterns.toList();

                    if (opList.size() > 0)
                        {
                            solutions.addAll(opList);
                            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                        }
                }
            SolutionList recList = AlternatingPairSolver.solve(tokens);
            if (recList.size() > 0)
                {
                    solutions.addAll(recList);
                    publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                }

            solutions.addAll(InterleavedSequenceSolver.solveInterleaved(tokens, SolveMethod.SEVEN_ITEMS));
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});


            // The eight-term common-difference pass runs when neither progressions nor polynomials
            // were found, or when getMinimumOrder of the list exceeds 1.
            if ((progressionSolutions.size() == 0 && firstSolutions.size() == 0) || ExpressionUtils.getMinimumOrder(solutions) > 1)
            {
                if (tokens.size() >= 8)
                    {
                        cdSolutions = InterleavedSequenceSolver.solveInterleaved(
                                tokens, SolveMethod.COMMONDIFF_METHOD);
                        solutions.addAll(cdSolutions);
                        publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                    }
                else
                    {
                        cdSolutions = new SolutionList();
                    }
            }
            else
                {
                    cdSolutions = new SolutionList();
                }

            TypeSearch typeSearch = new TypeSearch(tokens);
            SolutionList nSolutions = typeSearch.search(tokens, SearchType.TYPE2);
            filterlist = filterByScript(nSolutions, tokens, cx, scope);
            solutions.addAll(filterlist);
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});

            nSolutions = typeSearch.search(tokens, SearchType.TYPE1);
            filterlist = filterByScript(nSolutions, tokens, cx, scope);
            solutions.addAll(filterlist);
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});


             // The genetic search runs unless progression and polynomial solutions both exist and
             // getMinimumOrder is below 1.
             if (progressionSolutions.size() == 0 || firstSolutions.size() == 0 || ExpressionUtils.getMinimumOrder(solutions) >= 1)
             {
                 int listSize = solutions.size();
                 SolutionList formulas = runSequenceSearch(
                        populationSize, maxGenerations, tokens, maxTokens, SequenceKind.SIMPLESEQUENCE, options, cx, scope);
                 solutions.addAll(formulas);
                 if (fittings.size() > 0)
                     {
                         for (RecurrenceFormula element : fittings.items())
                         {
                             solutions.insert(3, element);
                         }
                     }

                 SolutionList cdSolutions2 = new SolutionList();

                 if (cdSolutions.size() == 0 && tokens.size() < 8)
                 {
                     cdSolutions2 = InterleavedSequenceSolver.solveInterleaved(
                             tokens, SolveMethod.COMMONDIFF_METHOD);
                     if (cdSolutions2.size() > 0 && cdSolutions2.get(0).getDepth() < 3)
                     {
                         solutions.insert(solutions.size(), cdSolutions2.get(0));
                     }
                 }
                 SolutionList gpSolutions = InterleavedSequenceSolver.solveInterleaved(tokens, SolveMethod.GEOMETRIC_PROGRESSION_METHOD);
                 // Unlike the branch above, the geometric result here is inserted with no depth
                 // limit.
                 if (gpSolutions.size() > 0 && cdSolutions2.size() == 0)
                 {
                     solutions.insert(3, gpSolutions.get(0));
                 }
                 else if (gpSolutions.size() > 0 && cdSolutions2.size() > 0)
                 {
                     if (!gpSolutions.get(0).getFormulaText().equalsIgnoreCase(
                             cdSolutions2.get(0).getFormulaText()))
                     {
                         solutions.insert(3, gpSolutions.get(0));
                     }
                 }

                 if (listSize != solutions.size())
                    {
                        publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                    }
             }
            SolutionList digiList = new SumOfDigitsSolver(tokens).matchingSequences(tokens);
            filterlist = filterByScript(digiList, tokens, cx, scope);

            if (solutions.size() > 5)
            {
                solutions.addAll(5, filterlist);
            }
            else
            {
                solutions.addAll(filterlist);
            }
            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
            if (usePartialSums)
            {
                SolutionList partialSums = new PolynomialSolver(false).solveSummed(tokens);
                if (partialSums.size() > 0)
                    {
                        solutions.addAll(0, partialSums);
                        publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                    }
                else
                    {
                        SolutionList formulas = runSequenceSearch(populationSize, maxGenerations, tokens,
                                maxTokens, SequenceKind.PARTIALSUM, options, cx, scope);
                        if (formulas.size() > 0)
                        {
                            solutions.addAll(0, formulas.head(3));
                            publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
                        }
                    }
            }
        }

        // When the input ends in unknowns and every solution has index 3 or -1, forced polynomial
        // solutions are put at the front of the list.
        if (tokens.hasMissingTail())
        {
            int count = 0;
            for (RecurrenceFormula s : solutions)
            {
                if (s.index != 3 && s.index != -1)
                {
                    count++;
                }
            }

            if (count == 0)
            {
                SolutionList sa = new PolynomialSolver(false).solveForced(tokens);
                solutions.addAll(0, sa);
                publishProgress(new ArrayList[]{ExpressionUtils.convertToResults(solutions, tokens)});
            }
        }
        return solutions;
    }

    /**
     * Skips trailing unknowns and reports whether any earlier term is unknown or has a label
     * containing '?'. The backward scan needs a known term to stop at, and searchByTable calls
     * this only after checking that the first term is known.
     */
    boolean hasWildcard(TermList tokens)
    {
        int k = tokens.size() - 1;
        while (tokens.get(k).isUnknown())
            {
                k--;
            }
        for (int i = 0; i <= k; i++)
            {
                if (tokens.get(i).isUnknown() || (tokens.get(i).getLabel().contains("?")))
                    {
                        return true;
                    }
            }
        return false;
    }


    /**
     * Runs from onPostExecute, or onCancelled, on the UI thread. The Toast needs context, so
     * context is cleared only after it is shown.
     */
    protected void deliverResult(SearchResult result)
    {
        // A cancelled task reports CANCEL with no result, even when onCancelled passed one in.
        if (isCancelled())
            {
                callback.onFinished("CANCEL", null);
                isRunning = false;
                return;
            }

        // A null result comes from runSearch after its cancel check or a caught Throwable; the
        // user sees a toast and the callback receives ERROR.
        if (result == null)
            {
                Toast.makeText(context, "Not found !!!", Toast.LENGTH_SHORT).show();
                if (callback != null)
                    {
                        callback.onFinished("ERROR", result);
                    }
                isRunning = false;
                context = null;
                return;
            }
        context = null;

        if (callback != null)
            {
                // A status of ERROR, compared ignoring case, goes to showError, and onFinished is
                // not called.
                if (result.status.equalsIgnoreCase("ERROR"))
                    {
                        callback.showError(result.message);
                        isRunning = false;
                        return;
                    }
            }

        if (callback != null)
            {
                callback.onFinished("", result);
            }
        isRunning = false;
    }

    /**
     * Replaces the adapter's contents with the snapshot in progress[0], each element of which must
     * be a FormulaInfo; each snapshot holds the full merged list, so clearing first loses nothing.
     */
    protected void updateAdapter(ArrayList... progress)
    {
        resultAdapter.clear();

        for (Object formulaInfo : progress[0])
            {
                resultAdapter.add((FormulaInfo) formulaInfo);
            }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Runs FormulaSearch with the given limits and keeps only the formulas that filterByScript
     * accepts against the input terms.
     */
    SolutionList runSequenceSearch(int populationSize, int maxGenerations, TermList tokens,
                                   int maxTokens, SequenceKind seqKind, ConfigFlags options,
        org.mozilla.javascript.Context cx, ScriptableObject scope)
    {
        FormulaSearch fsearch = new FormulaSearch(populationSize, maxGenerations, tokens,
                maxTokens, seqKind, options);
        SolutionList fsearchList = fsearch.findFormulas();

        return filterByScript(fsearchList, tokens, cx, scope);
    }

    @Override
    protected void onPostExecute(Object o)
    {
        deliverResult((SearchResult) o);
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled; the argument is
     * what doInBackground returned, and deliverResult ignores it after cancellation.
     */
    @Override
    protected void onCancelled(Object o)
    {
        deliverResult((SearchResult) o);
    }

    @Override
    protected void onPreExecute()
    {
        isRunning = true;
    }

    /**
     * Receives the ArrayList[] given to publishProgress and runs on the UI thread.
     */
    @Override
    protected void onProgressUpdate(Object[] progress)
    {
        updateAdapter((ArrayList[]) progress);
    }
}
