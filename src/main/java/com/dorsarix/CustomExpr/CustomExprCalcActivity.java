/*
 * Lets the user evaluate a sequence written as a JavaScript expression in n with the Rhino engine,
 * either as one term or as a stepped sum over a range of indices. onCreate reads the expression
 * and an algorithm code from the launching Intent and builds the editable expression text. It asks
 * ExpressionUtils.parseRecurrence to classify expressionJs and shows only the start-value rows
 * that this classification needs. The Calculate button checks the edited text with
 * isValidExpression, reads the indices and enters a Rhino Context. It then hands the work to
 * sumRecurrent or sumNonRecurrent, which both use the Context that is current on the calling
 * thread. The graph menu item forwards the expression and start values to GraphActivity.
 */
package com.dorsarix.CustomExpr;

import app.sequence.math.ExpressionUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorsarix.R;
import com.dorsarix.graph.GraphActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

public class CustomExprCalcActivity extends AppCompatActivity {

    /**
     * Compact form from the Intent; for algorithms 3 and 4 it holds two parts separated by the
     * first ';'.
     */
    String expressionSmall = "";
    /**
     * Text shown in and later read back from expressionInput; this is what the calculation
     * actually evaluates.
     */
    String recurrenceExpression = "";
    /**
     * Expression from the Intent; it alone decides recurrenceInfo and is what the graph screen
     * receives, even after the user edits expressionInput.
     */
    String expressionJs = "";
    EditText expressionInput;
    /**
     * Start-value fields indexed from 1 to operandCount; slot 0 stays null.
     */
    EditText[] operandInputs;
    EditText extraInputG;
    EditText extraInputH;
    EditText indexInput;
    EditText startInput;
    EditText endInput;
    EditText stepInput;
    LinearLayout simpleLayout;
    LinearLayout singleIndexLayout;
    LinearLayout seriesLayout;
    TextView resultView;
    Spinner modeSpinner;

    List modeOptions = new ArrayList();

    /**
     * Algorithm code from the Intent, -1 when the extra is absent.
     */
    int algorithm;
    /**
     * Number of start values the recurrence needs, copied from recurrenceInfo.interval.
     */
    int operandCount;

    /**
     * Set once in onCreate from expressionJs; selects the calculation branch and the keyboard
     * types.
     */
    RecurrenceInfo recurrenceInfo;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_expr_calc);


        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Mode 0 shows singleIndexLayout (one index), mode 1 shows seriesLayout (start, end,
        // step).
        singleIndexLayout = findViewById(R.id.linearSingleIndex);
        seriesLayout = findViewById(R.id.linearSeries);

        modeSpinner = findViewById(R.id.algorithmSpinner);

        modeOptions.add(0, "Calc n-th element");
        modeOptions.add(1, "Calc Sum of Series");

        final ArrayAdapter<String> adapter =new ArrayAdapter(this,R.layout.spinner_text_view, modeOptions);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener reads resultView and recurrenceInfo, which are assigned further down in
        // onCreate, so it must first run at layout (setSelection below does not call it at once).
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();

                // Position 0 is "Calc n-th element", position 1 is "Calc Sum of Series", matching
                // the order of modeOptions.
                if (position == 0) {
                    singleIndexLayout.setVisibility(View.VISIBLE);
                    seriesLayout.setVisibility(View.GONE);
                }
                else
                {
                    singleIndexLayout.setVisibility(View.GONE);
                    seriesLayout.setVisibility(View.VISIBLE);
                }

                // Each mode uses different fields, so their keyboard types are set again; the old
                // result is cleared because it belongs to the other mode.
                updateInputTypes();
                resultView.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        modeSpinner.setAdapter(adapter);
        // Passing false turns off the selection animation and leaves the spinner at position 0
        // before the defaults below are filled in.
        modeSpinner.setSelection(0, false);

        Intent intent = getIntent();

        expressionSmall = getIntent().getStringExtra("EXPRESSIONSMALL");
        algorithm = intent.getIntExtra("ALGORITHM", -1);
        expressionJs = intent.getStringExtra("EXPRESSIONJS");

        intent.getIntExtra("TYPE", -1);

        simpleLayout = findViewById(R.id.linearSimple);
        expressionInput = findViewById(R.id.etExpressionInput);
        extraInputG = findViewById(R.id.etExtraInputG);
        extraInputH = findViewById(R.id.etExtraInputH);
        resultView = findViewById(R.id.tvResultView);
        indexInput = findViewById(R.id.etIndexInput);
        startInput = findViewById(R.id.etStartInput);
        endInput = findViewById(R.id.etEndInput);
        stepInput = findViewById(R.id.etStepInput);


        // Algorithms 4 and 3 build the same text: "n;2*n" becomes "if (n%2==0) 2*n\r\n else n", so
        // even n uses the second part and odd n the first.
        if(algorithm==4)
        {
            int mIndex = expressionSmall.indexOf(';');
            // mIndex>0 needs a non-empty first part; with no ';' or a leading ';'
            // recurrenceExpression stays "" and the input shows empty.
            if(mIndex>0)
            {
                String expr1 = expressionSmall.substring(0, mIndex);
                String expr2 = expressionSmall.substring(mIndex+1);

                recurrenceExpression = "if (n%2==0) " + expr2 + "\r\n else " + expr1;
            }

        }
        else if(algorithm==3)
        {
            int mIndex = expressionSmall.indexOf(';');
            if(mIndex>0)
            {
                String expr1 = expressionSmall.substring(0, mIndex);
                String expr2 = expressionSmall.substring(mIndex+1);

                recurrenceExpression = "if (n%2==0) " + expr2 + "\r\n else " + expr1;
            }
        }
        else
        {
            // Any other algorithm code, including the -1 default, shows expressionJs unchanged.
            recurrenceExpression = expressionJs;
        }

        expressionInput.setText(recurrenceExpression);

        // Must run before updateInputTypes and before operandCount is read, since both dereference
        // recurrenceInfo.
        recurrenceInfo = ExpressionUtils.parseRecurrence(expressionJs);
        updateInputTypes();


        operandCount = recurrenceInfo.interval;

        // setSelection(0) above makes this the branch taken on first start; both branches prefill
        // the range 1 to 10 with step 1 so switching modes later finds values.
        if(modeSpinner.getSelectedItemPosition()==0)
        {
            startInput.setText(String.valueOf(1));
            endInput.setText(String.valueOf(10));
            stepInput.setText(String.valueOf(1));
            indexInput.setText(String.valueOf(1));

            indexInput.requestFocus();
            indexInput.selectAll();
        }
        else
        {
            startInput.setText(String.valueOf(1));
            endInput.setText(String.valueOf(10));
            stepInput.setText(String.valueOf(1));

            startInput.requestFocus();
            startInput.selectAll();
        }

        // One extra slot so indices 1..operandCount match the operands array built on each click.
        operandInputs = new EditText[operandCount + 1];

        // hide the rows of start values that the recurrence does not use
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < 4; i++) {
                    if (i > recurrenceInfo.interval) {

                        String rowName = "tr" + String.valueOf(i);
                        // The row id is resolved by name at runtime; a name not present in the
                        // layout gives an id that findViewById answers with null, which the check
                        // below skips.
                        int rowId = getResources().getIdentifier(rowName, "id", getPackageName());
                        TableRow tableRow = findViewById(rowId);
                        if (tableRow != null) {
                            tableRow.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


        // Binds eta1..eta3 up to the interval into operandInputs and lets them accept signed
        // decimals, since start values may be negative or fractional.
        for(int i=1; i<4; i++) {

            if(i<=recurrenceInfo.interval) {                    // show only fields which are needed

                String viewName = "eta" + String.valueOf(i);
                int viewId = getResources().getIdentifier(viewName, "id", getPackageName());
                EditText input = findViewById(viewId);

                if(input!=null)
                {
                    operandInputs[i] = findViewById(viewId);

                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }

            }
        }

        Button btn = findViewById(R.id.btnCalculate);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                try {

                    Object[] operands;


                    // Start values are parsed as doubles; an empty or non-numeric field throws
                    // NumberFormatException, which the outer catch reports as "Error !".
                    operands = new Object[operandCount + 1];  // index 0 is unused, start values begin at 1

                    // read from EditTexts
                    for (int i = 1; i < operandCount+1; i++) {
                        operands[i] = Double.valueOf(operandInputs[i].getText().toString());
                    }

                    // Validation runs before any index is read, so an invalid expression stops the
                    // click with a dialog and leaves the result unchanged.
                    if(isValidExpression(expressionInput.getText().toString())==false) {
                        String message = getString(R.string.expr_cannot_be_validated);
                        ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                        return;
                    }
                    // The checked text becomes the expression, so edits in expressionInput take
                    // effect even though recurrenceInfo keeps the type parsed from expressionJs.
                    recurrenceExpression = expressionInput.getText().toString();

                    if(recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE)
                    {
                        // Recurrences step through whole term numbers, so indices here are ints; a
                        // decimal entry fails Integer.valueOf and ends in the outer catch.
                        int startIndex = 0;
                        int endIndex = 0;
                        int step = 0;

                        org.mozilla.javascript.Context.enter();
                        try {
                            if(modeSpinner.getSelectedItemPosition()==0) {
                                // In n-th element mode start and end are both the index, so the
                                // sum holds exactly one term, the n-th.
                                startIndex = Integer.valueOf(indexInput.getText().toString());
                                endIndex = Integer.valueOf(indexInput.getText().toString());
                                step = 1;
                            }
                            else if(modeSpinner.getSelectedItemPosition()==1)
                            {
                                startIndex = Integer.valueOf(startInput.getText().toString());
                                endIndex =  Integer.valueOf(endInput.getText().toString());
                                step = Integer.valueOf(stepInput.getText().toString());
                            }

                            // Terms are numbered from 1, since sumRecurrent counts k from 1; index
                            // 0 or below is rejected.
                            if(startIndex<1)
                            {
                                String message = getString(R.string.calc_index_below_one);
                                ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                                return;
                            }
                            // A step of 0 passes this check; sumRecurrent then never advances
                            // nextSummedIndex, so only the start term is added.
                            if(step<0)
                            {
                                String message = getString(R.string.calc_bad_step);
                                ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                                return;
                            }
                            if(startIndex>endIndex)
                            {
                                String message = getString(R.string.calc_start_after_end);
                                ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                                return;
                            }

                            Double result = sumRecurrent(startIndex, endIndex, step, recurrenceExpression, operands, operandCount);

                            resultView.setText(ExpressionUtils.formatNumber(result));
                        }
                        finally {
                            // The summing methods run in the Context entered above; this exits it,
                            // also after an early return.
                            org.mozilla.javascript.Context.exit();
                        }
                    }
                    else if(recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.NON_RECURRENT)
                    {

                        org.mozilla.javascript.Context.enter();
                        try {
                            // Non-recurrent expressions are evaluated at any real n, so indices
                            // and step are doubles and may be negative or fractional.
                            double startIndex = 0;
                            double endIndex = 0;
                            double step = 1;

                            if(modeSpinner.getSelectedItemPosition()==0) {
                                startIndex = Double.valueOf(indexInput.getText().toString());
                                endIndex = Double.valueOf(indexInput.getText().toString());
                                step = 1;
                            }
                            else if(modeSpinner.getSelectedItemPosition()==1)
                            {
                                startIndex = Double.valueOf(startInput.getText().toString());
                                endIndex =  Double.valueOf(endInput.getText().toString());
                                step = Double.valueOf(stepInput.getText().toString());
                            }

                            // Zero is refused as well, since sumNonRecurrent adds step until n
                            // passes the end and would never stop with 0.
                            if(step<=0)
                            {
                                String message = getString(R.string.calc_bad_step);
                                ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                                return;
                            }
                            if(startIndex>endIndex)
                            {
                                String message = getString(R.string.calc_start_after_end);
                                ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                                return;
                            }

                            // operands is passed along but sumNonRecurrent never binds it to a
                            // name in the script scope, so the expression can only use n.
                            Double result = sumNonRecurrent(startIndex, endIndex, step, recurrenceExpression, operands);
                            resultView.setText(ExpressionUtils.formatNumber(result));
                        }
                        finally {
                            org.mozilla.javascript.Context.exit();
                        }

                    }
                    else if(recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_COMPLEX)
                    {
                        // No calculation is attempted for this type; the user only sees the
                        // message.
                        String message = getString(R.string.calc_recurrence_too_complex);
                        ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this, message);
                    }

                    // Refocusing and selecting the first field lets the user type the next value
                    // at once.
                    if(modeSpinner.getSelectedItemPosition()==0)
                    {
                        indexInput.requestFocus();
                        indexInput.selectAll();
                    }
                    else
                    {
                        startInput.requestFocus();
                        startInput.selectAll();
                    }

                }
                catch (Exception e)
                {
                    // Parse errors, script errors and failed casts of the script result all end
                    // here with the same generic dialog.
                    ExpressionUtils.showMessageDialog(CustomExprCalcActivity.this,"Error !");
                }
            }
        });

        try {

            // The "npa" extra set to "1" asks AdMob for non-personalized ads; any failure,
            // including a missing adView, is ignored so the calculator still opens.
            adView = findViewById(R.id.adView);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        }
        catch(Exception e){
            // Do nothing
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_expr_calc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_graph:
            // The graph receives expressionJs, not the edited text, plus the start values joined
            // with commas, for example "1,1" for two start values of 1.
            Intent intentGraph = new Intent(this, GraphActivity.class);
            intentGraph.putExtra("EXPRESSIONJS", expressionJs);
            String operands = "";

            // Starts at 1 because slot 0 of operandInputs is never filled.
            for(int i=1; i<operandInputs.length; i++)
            {
                if(operands.length()>0) {
                    operands = operands + "," + operandInputs[i].getText().toString();
                }
                else
                {
                    operands = operandInputs[i].getText().toString();
                }
            }
            intentGraph.putExtra("OPERANDS", operands);
            intentGraph.putExtra("ALGORITHM", algorithm);
            intentGraph.putExtra("EXPRESSIONSMALL", expressionSmall);

            startActivity(intentGraph);
            return true;

            case android.R.id.home:
                // The toolbar's up arrow closes this screen and returns to the previous one.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Adds the value of expression at n = n1, n1+step, ... while n stays at or below n2; for n1=1,
     * n2=2, step=0.5 it evaluates at 1, 1.5 and 2. Needs a Context already entered on this thread.
     */
    Double sumNonRecurrent(double n1, double n2, double step, String expression, Object[] operands) {
        Context c = Context.getCurrentContext();
        // Level -1 makes Rhino interpret the script instead of generating bytecode.
        c.setOptimizationLevel(-1);
        ScriptableObject scope = c.initStandardObjects();
        c.newObject(scope);
        c.newArray(scope, operands);

        // Compiled once and run on every pass; only the value bound to n changes between runs.
        Script script = c.compileString(expression, "script", 1, null);

        double sum=0;

        double i=n1;
        while (i<=n2) {

            ScriptableObject.putProperty(scope, "n", i);

            Object result = script.exec(c, scope);

            // The script result is cast to Double, so an expression that does not yield a number
            // throws and reaches the caller's catch.
            Double value = (Double)Context.jsToJava(result, Object.class);

            sum += value;

            i =i+step;
        }

        return sum;
    }

    /**
     * Computes terms of a recurrence from term 1 up to nEnd and adds those at nStart, nStart+step,
     * ... up to nEnd. Terms 1..operandCount are the start values, and each later term is the
     * script result on the newest operandCount values. Needs a Context already entered on this
     * thread.
     */
    Double sumRecurrent(int nStart, int nEnd, int step, String expression, Object[] operands, int operandCount) {

        int i = nStart;
        // Tracks the next term to add; with nStart=3, nEnd=9, step=3 the terms at k=3, 6 and 9 are
        // added.
        int nextSummedIndex = i;

        double sum = 0;
        Object term = 0.0;

        String replace1="";
        String replace2="";
        String replace3="";

        // The newest value always sits at operands[operandCount], so a[n-1] maps to that slot and
        // a[n-2], a[n-3] to the ones below; with operandCount=2, "a[n-1]+a[n-2]" becomes
        // "a[2]+a[1]".
        replace1 = "a[" + String.valueOf(operandCount) + "]";
        replace2 = "a[" + String.valueOf(operandCount-1) + "]";
        replace3 = "a[" + String.valueOf(operandCount-2) + "]";

        // Plain text replacement, so only the exact spellings "a[n-1]", "a[n-2]" and "a[n-3]" are
        // rewritten; a form like "a[n - 1]" stays as written.
        String expr = expression.replace("a[n-1]", replace1);
        expr = expr.replace("a[n-2]", replace2);
        expr = expr.replace("a[n-3]", replace3);

        Context c = Context.getCurrentContext();
        c.setOptimizationLevel(-1);
        ScriptableObject scope = c.initStandardObjects();
        Script script = c.compileString(expr, "script", 1, null);
        Object jsArr = c.newArray(scope, operands);

        // The script reads the previous values through the global name a.
        ScriptableObject.putProperty(scope, "a", jsArr);

        // The loop always starts at 1, whatever nStart is, because each term depends on the ones
        // before it.
        for (int k=1; k<= nEnd; k++) {

            // The first operandCount terms are the user's start values and are not computed.
            if(k<operandCount+1) {
                term = operands[k];
            }
            else {
                // n holds the current term number, so expressions such as the parity test built in
                // onCreate can use it.
                ScriptableObject.putProperty(scope, "n", k);

                Object result = script.exec(c, scope);

                term = Context.jsToJava(result, Object.class);

                // shift the window of previous values and append the new one
                for(int j=1; j<operandCount;j++)
                {
                    // Drops the oldest value from slot 1 and moves each later one down a slot, so
                    // slot operandCount is free for the new term.
                    operands[j] = operands[j+1];
                }

                operands[operandCount] = term;

            }

            if(k>=nStart && k<=nEnd) {
                if(k==nextSummedIndex) {
                    // Start values are Doubles from Double.valueOf and computed terms come from
                    // jsToJava; a non-Double result fails this cast and reaches the caller's
                    // catch.
                    sum += (Double) term;
                    nextSummedIndex = nextSummedIndex + step;
                }
            }
        }

        return sum;
    }

    /**
     * Returns false for blank text or for any exception raised while running it once; only the
     * error is checked, not the kind of value the text produces.
     */
    boolean isValidExpression(String expressionUi) {
        boolean success = true;

        if(expressionUi.trim().equalsIgnoreCase("") == true)
            return false;

        // Binds a and n first, so text that reads a[n-1] or n runs instead of failing on an
        // undefined name; here a[n-1] evaluates to 8.
        String expression ="var a = [1, 2, 3, 4, 5, 6, 7, 8]; \n" +
                            "var n = 8;\n" +
                expressionUi;

        // This method enters and exits its own Context, so it works whether or not the caller has
        // one.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try{
            ScriptableObject scope = cx.initStandardObjects();

            cx.setOptimizationLevel(-1);

            cx.evaluateString(scope, expression, "script", 1, null);

        }
        catch (Exception e) {
            // Only the log output remains of the failure; the caller just sees false.
            Log.e("ContentValues", "Exception: " + Log.getStackTraceString(e));
            e.printStackTrace();
            e.getMessage();

            success = false;
        } finally {
            // Exit from the context.
            org.mozilla.javascript.Context.exit();
        }
        return success;
    }

    /**
     * Reads the spinner position and recurrenceInfo, so it may only run after recurrenceInfo is
     * set; it is called from onCreate and from the spinner listener.
     */
    void updateInputTypes() {
        if (modeSpinner.getSelectedItemPosition() == 0) {
            if (recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE) {
                // Recurrent indices are whole term numbers, so only unsigned integers can be
                // typed.
                indexInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.NON_RECURRENT) {
                indexInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
        } else {
            // In recurrent series mode stepInput keeps the type from the layout; a
            // RECURRENT_COMPLEX type changes no field.
            if (recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE) {
                startInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                endInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            } else if (recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.NON_RECURRENT) {
                startInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                endInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // Non-recurrent series accept signed decimals for start, end and step, matching
                // the doubles parsed on click.
                stepInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
        }
    }
}
