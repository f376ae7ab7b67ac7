/*
 * Runs a formula search off the UI thread and delivers the outcome to a list adapter and an
 * optional callback. onPreExecute shows a progress dialog, doInBackground hands the term lists to
 * runSearch, and both onPostExecute and onCancelled route to showResults, which dismisses the
 * dialog and then fills the adapter or reports a failure. A null result stands for an early cancel
 * or a caught failure. showResults clears context on every path except cancellation.
 */
package com.dorsarix;

import app.ads.FormulaInfo;

import app.sequence.RecurrenceFormula;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SearchResult;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.adapter.ResultAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.AbstractCollection;
import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

/**
 * Background task that searches for expressions and fills the result adapter.
 */
public class ExpressionSearchTask extends AsyncTask<TermList, Integer, SearchResult> {
    Context context;
    ResultAdapter adapter;
    int searchType;
    String expression;
    /**
     * When null, showResults makes no callback calls.
     */
    SearchCallback listener = null;
    ArrayList customExpressions;
    org.mozilla.javascript.Context jsContext;
    ScriptableObject jsScope;

    // ProgressDialog
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public ExpressionSearchTask(Context context, ResultAdapter resultArrayAdapter, int searchType, String expression,
            SearchCallback listener, org.mozilla.javascript.Context jsContext, ScriptableObject jsScope,
            ArrayList customExpressions) {
        this.context = context;
        this.adapter = resultArrayAdapter;
        this.searchType = searchType;
        this.expression = expression;
        // The dialog is built here so onPreExecute can show it and showResults can dismiss it.
        progressDialog = new ProgressDialog(context);

        this.listener = listener;

        this.jsContext = jsContext;
        this.jsScope = jsScope;
        this.customExpressions = customExpressions;
    }

    /**
     * Executes the task
     */
    protected SearchResult runSearch(TermList... terms) {
        SearchResult searchResult = new SearchResult();
        // rs stays an empty result unless the custom branch replaces it with the fetched result.
        SearchResult rs = new SearchResult();

        Log.d("+++++++++++++++++++", "START");

        AbstractCollection<RecurrenceFormula> customMatches;

        try {
            TermList key = null;
            // Only the first TermList is used; with none, key stays null and the custom search is
            // skipped.
            if (terms != null && terms.length > 0) {
                key = terms[0];
            }

            // A cancel seen here returns null before any search; AsyncTask then calls onCancelled
            // instead of onPostExecute, and showResults only dismisses the dialog.
            if (isCancelled()) {
                return null;
            }

            // Custom matches come first and fetched items are appended after them, so two custom
            // matches plus three fetched items give five items, custom ones first; message and
            // status come only from the fetch.
            if (ExpressionUtils.isCustomExprEnabled(context) && (key != null)) {
                customMatches = SolutionList.findSolutions(context, key, ExpressionUtils.CUSTOM_EXPR_FILE, jsContext, jsScope,
                        customExpressions);

                searchResult.items = new ArrayList<FormulaInfo>();

                for (RecurrenceFormula m : customMatches) {
                    // The description joins the formula text and a "Method: Custom Expression"
                    // line with CR LF, and the key's terms string is stored with each item.
                    searchResult.items.add(new FormulaInfo(m.getFormulaText(), m.label, //
                            m.getFormulaText() + "\r\n" + "Method" + ": " + "Custom Expression", //
                            m.order, 0.0, ExpressionUtils.formatNumber(m.lastValue), key.getTermsString(), "",
                            m.methodName, m.getFormulaText(), m.index));
                }

                rs = ExpressionUtils.fetchExpressions(context, expression);
                searchResult.items.addAll(rs.items);
                searchResult.message = rs.message;
                searchResult.status = rs.status;
            }
            else {
                // With custom expressions disabled or no key, the fetched result is returned
                // unchanged.
                searchResult = ExpressionUtils.fetchExpressions(context, expression);
            }
        }
        catch (Exception e) {
            Log.e("ContentValues", "Exception: " + Log.getStackTraceString(e));
            e.printStackTrace();
            searchResult = null;
        }
        catch (Throwable t) {
            Log.e("ContentValues", "Error: " + Log.getStackTraceString(t));
            searchResult = null;
        }

        return searchResult;
    }

    /**
     * Shows The search result.
     */
    protected void showResults(SearchResult result) {
        // Dismissing before the cancel check closes the dialog on both the finished and cancelled
        // paths.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (isCancelled()) {
            return;
        }

        if (result == null) {
            Toast.makeText(
                    context,
                    "Not found ! Please, switch application to LOCALE mode because the Server is on the preventive maintenance !",
                    Toast.LENGTH_SHORT).show();

            context = null;
            return;
        }

        // status is compared case-insensitively and must be non-null whenever a listener is set.
        if (listener != null && result.status.equalsIgnoreCase("ERROR")) {
            listener.showError(result.message);
            context = null;
            return;
        }

        // Replaces whatever the adapter held from a previous search.
        adapter.clear();

        for (FormulaInfo item : result.items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();

        if (listener != null) {
            // The first item's sequence is passed on; an empty list yields an empty string.
            if (result.items.size() > 0) {
                listener.onFinished(result.items.get(0).sequence, null);
            }
            else {
                listener.onFinished("", null);
            }
        }

        context = null;
    }

    @Override
    protected SearchResult doInBackground(TermList... params) {
        return runSearch(params);
    }

    @Override
    protected void onPostExecute(SearchResult result) {
        showResults(result);
    }

    @Override
    protected void onCancelled(SearchResult result) {
        showResults(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
    }
}
