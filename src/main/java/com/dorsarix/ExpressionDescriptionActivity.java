/*
 * Displays the details of one solved sequence, taken entirely from the launching Intent's extras,
 * and offers links to a calculator screen and a graph screen. onCreate fills the text views, then
 * either shows the explanation as plain text or, for integer sequences with a COMMON_DIFF_TREE
 * extra, builds a table in which createValueRow and createSeparatorRow turn each "\r\n" line into
 * cells split on ";". For algorithm 12 it then shows three recurrence formulas and recolors that
 * table. The fields set in onCreate are read later by the menu and button handlers, so onCreate
 * must have run before them.
 */
package com.dorsarix;

import app.sequence.math.ExpressionUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorsarix.CustomExpr.CustomExprCalcActivity;
import com.dorsarix.graph.GraphActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExpressionDescriptionActivity extends AppCompatActivity {
    AdView adView;
    Context context;
    ImageButton imageButton = null;
    /**
     * Expression handed to the calculator and graph screens; onCreate swaps it for the display
     * expression when it starts with "seq:" and replaces the text "Fibonacci Numbers".
     */
    String expressionJs = "";
    int expressionId;
    int type;
    /**
     * Operands sent to the graph screen: the OPERANDS extra when non-empty, else OPERANDS_INPUT.
     */
    String operands = "";
    String expressionSmall = "";
    String expressionSmall2 = "";
    boolean isLetters = false;
    /**
     * Algorithm id from the ALGORITHM extra, -1 when the extra is absent; it selects auto-fitting
     * (5, 8, 9), the formula view (12) and whether the graph item is shown.
     */
    int algorithm;
    boolean fromLocalDb = false;
    /**
     * defaultColor marks the rightmost filled cell of every value row; altRowColor and
     * otherRowColor are used only by the algorithm 12 recoloring.
     */
    int defaultColor = 0, altRowColor = 0, otherRowColor = 0;
    String method = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.expression_description_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns non-null here because the toolbar was installed as the
        // action bar just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adView = findViewById(R.id.admobBanner);
        // The "npa" value "1" in the AdMob network extras asks for non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);


        context = getBaseContext();


        defaultColor = getResources().getColor(R.color.cyanfg);
        altRowColor = getResources().getColor(R.color.draw_rectangle_color);
        otherRowColor = getResources().getColor(R.color.black);

        Intent intent = getIntent();
        expressionId = intent.getIntExtra("Id", 0);
        fromLocalDb = intent.getBooleanExtra("FromLocalDB", false);
        isLetters = intent.getBooleanExtra("ISLETTERS", false);

        String explanation = "";
        String diff_common_terms_explanation = "";
        String expression = intent.getStringExtra("EXPRESSION");
        expressionJs = intent.getStringExtra("EXPRESSIONJS");
        // startsWith throws if the EXPRESSIONJS extra is missing; for a "seq:" value the displayed
        // expression is used instead.
        if (expressionJs.startsWith("seq:"))
            expressionJs = expression;
        // The other screens then receive the recurrence text rather than the label.
        expressionJs = expressionJs.replace("Fibonacci Numbers", "(a[n-1] + a[n-2])");
        type = intent.getIntExtra("TYPE", 0);
        algorithm = intent.getIntExtra("ALGORITHM", -1);
        expressionSmall = intent.getStringExtra("EXPRESSIONSMALL");
        expressionSmall2 = intent.getStringExtra("EXPRESSIONSMALL2");
        method = intent.getStringExtra("METHOD");
        String nextNumber = intent.getStringExtra("NEXTNUMBER");
        explanation = intent.getStringExtra("EXPLANATION");
        String explanation2 = intent.getStringExtra("DESCR");
        // A non-empty DESCR replaces EXPLANATION; like the other string extras read here, it must
        // be present, since equalsIgnoreCase on a null value throws.
        if (!explanation2.equalsIgnoreCase(""))
            explanation = explanation2;
        String operandsInput;
        isLetters = intent.getBooleanExtra("ISLETTERS", false);
        TextView sub_title = findViewById(R.id.textView_sub_title);
        if (isLetters)
            sub_title.setText(getString(R.string.sequence_of_letters));
        else
            sub_title.setText(getString(R.string.integer_sequence));
        diff_common_terms_explanation = intent.getStringExtra("COMMON_DIFF_TREE");
        // For integer sequences a non-empty COMMON_DIFF_TREE takes precedence over both, and later
        // decides that the table is built instead of plain text.
        if (!isLetters && !diff_common_terms_explanation.equalsIgnoreCase(""))
            explanation = diff_common_terms_explanation;
        TextView textViewMethod = findViewById(R.id.textViewMethod);
        TextView textViewExpression = findViewById(R.id.textViewExpression);
        LinearLayout linLayoutExplanation = findViewById(R.id.linLayoutExplanation);
        operandsInput = intent.getStringExtra("OPERANDS_INPUT");
        String operandsDetails = intent.getStringExtra("OPERANDS");
        TextView textViewOperands = findViewById(R.id.textViewOperands);
        if (operandsDetails.equalsIgnoreCase(""))
            textViewOperands.setVisibility(View.GONE);
        else
            textViewOperands.setText(operandsDetails);
        // Example: OPERANDS "" and OPERANDS_INPUT "1,2,3" give operands "1,2,3", while the
        // operands view stays hidden.
        if (operandsDetails.length() > 0)
            operands = operandsDetails;
        else
            operands = operandsInput;


        TextView textViewNextNumber = findViewById(R.id.textViewNextNumber);
        // An empty METHOD hides both the method text and its header; the value "AI" also hides the
        // calculator button and the graph menu item.
        if (method.equalsIgnoreCase("")) {
            textViewMethod.setVisibility(View.GONE);
            TextView textViewHeader2 = findViewById(R.id.textViewHeader2);
            textViewHeader2.setVisibility(View.GONE);
        } else
            textViewMethod.setText(method);
        HorizontalScrollView horScroll = findViewById(R.id.horScroll);
        LinearLayout linearLayoutHorScroll = findViewById(R.id.linearLayoutHorScroll);
        // With no explanation the header and the scrolling table area are hidden, and the posted
        // centering step is skipped.
        if (explanation.equalsIgnoreCase("")) {
            TextView textViewHeader3 = findViewById(R.id.textViewHeader3);
            textViewHeader3.setVisibility(View.GONE);
            horScroll.setVisibility(View.GONE);
        } else {
            TextView textViewExplanation = findViewById(R.id.textViewExplanation);
            // The table is built only for integer sequences and when the explanation is non-empty;
            // otherwise the algorithm 12 recoloring below finds no rows.
            if (!isLetters && !diff_common_terms_explanation.equalsIgnoreCase("")) {
                // Cell text size in sp comes from the layout's tag: 14, 16 or 30.
                float fontSizeTable = getTextSizeForLayout();
                TableLayout tableLayoutReadings = findViewById(R.id.diffCommon_table);
                // Rows are split on "\r\n" only. The first line becomes a value row; each later
                // line adds a separator row and then its value row, so value rows sit at even
                // child indexes. Example: "1;3;6\r\n2;3" gives child 0 values 1,3,6, child 1 a
                // separator, child 2 values 2,3.
                String[] rows = diff_common_terms_explanation.split("\r\n");
                TableRow rowValues = createValueRow(rows[0], fontSizeTable);
                tableLayoutReadings.addView(rowValues, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                for (int i = 1; i < rows.length; i++) {
                    TableRow rowDescription = createSeparatorRow(rows[i]);
                    tableLayoutReadings.addView(rowDescription, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    TableRow rowValues1 = createValueRow(rows[i], fontSizeTable);
                    tableLayoutReadings.addView(rowValues1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // Plain-text path, taken for letter sequences or when COMMON_DIFF_TREE is empty.
                textViewExplanation.setVisibility(View.VISIBLE);
                textViewExplanation.setText(explanation);
                horScroll.setVisibility(View.GONE);
                // Only algorithms 5, 8 and 9 run ExpressionUtils.autoFitText on the explanation.
                if (algorithm == 5 || algorithm == 8 || algorithm == 9)
                    ExpressionUtils.autoFitText(textViewExplanation, explanation, null, 0);
            }
            // Posting defers the check until after the first layout pass, when getRight and
            // getWidth hold measured sizes; read directly in onCreate both would still be 0.
            horScroll.post(new Runnable() {
                @Override
                public void run() {
                    int linearLayoutWidth = linearLayoutHorScroll.getRight();
                    int screenWidth = horScroll.getWidth();
                    // center the content when it does not need scrolling
                    if (linearLayoutWidth == screenWidth) {
                        // FrameLayout.LayoutParams fits because HorizontalScrollView is a
                        // FrameLayout subclass; WRAP_CONTENT with CENTER_HORIZONTAL lets the inner
                        // layout shrink to its content and sit in the middle.
                        FrameLayout.LayoutParams paramsCentered = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        paramsCentered.gravity = Gravity.CENTER_HORIZONTAL;
                        linearLayoutHorScroll.setLayoutParams(paramsCentered);
                    }
                }
            });


        }
        textViewExpression.setText(expression);
        textViewNextNumber.setText(nextNumber);


        // This replaces the text set above.
        if (expressionSmall2.isEmpty())
            textViewExpression.setText(intent.getStringExtra("EXPRESSION"));
        else {
            // The second short form, when present, appears on its own line under the expression.
            String compoundExpression = intent.getStringExtra("EXPRESSION") + "\n" + expressionSmall2;
            textViewExpression.setText(compoundExpression);
        }

        Button buttonCustomCalc = findViewById(R.id.buttonCalc);
        if (method.equalsIgnoreCase("AI"))
            buttonCustomCalc.setVisibility(View.GONE);
        // The click passes the substituted expressionJs plus expressionSmall, type and algorithm
        // to the calculator screen.
        buttonCustomCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoCustomCalc = new Intent(ExpressionDescriptionActivity.this, CustomExprCalcActivity.class);
                gotoCustomCalc.putExtra("EXPRESSIONJS", expressionJs);
                gotoCustomCalc.putExtra("EXPRESSIONSMALL", expressionSmall);
                gotoCustomCalc.putExtra("TYPE", type);
                gotoCustomCalc.putExtra("ALGORITHM", algorithm);
                startActivity(gotoCustomCalc);
            }
        });
        // Whatever the method, the button stays visible only when SHOWCALCDIALOG is true.
        boolean bShowCalcDialog = intent.getBooleanExtra("SHOWCALCDIALOG", false);
        if (bShowCalcDialog == false)
            buttonCustomCalc.setVisibility(View.GONE);


        // Algorithm 12 swaps the single expression for three recurrence formulas and recolors the
        // difference table.
        if (algorithm == 12) {
            TextView textViewHeader1 = findViewById(R.id.textViewHeader1);
            // The null check means that, if the layout has no textViewHeader1, the expression view
            // stays visible too.
            if (textViewHeader1 != null) {
                textViewHeader1.setVisibility(View.GONE);
                textViewExpression.setVisibility(View.GONE);
            }
            if (expressionSmall != null) {
                String[] recurrenceFormulas = expressionSmall.split(";");
                // Anything other than exactly three ";"-separated parts, e.g. "a;b", leaves the
                // formula views hidden and the table colors unchanged.
                if (recurrenceFormulas.length == 3) {
                    TextView textViewBasicFormula1 = findViewById(R.id.textViewBasicFormula1);
                    TextView textViewBasicFormula2 = findViewById(R.id.textViewBasicFormula2);
                    TextView textViewRecurrenceFormula = findViewById(R.id.textViewRecurrenceFormula);

                    textViewBasicFormula1.setText(recurrenceFormulas[0]);
                    textViewBasicFormula2.setText(recurrenceFormulas[1]);
                    textViewRecurrenceFormula.setText(recurrenceFormulas[2]);
                    LinearLayout linLayoutRecurrenceFormulas = findViewById(R.id.linLayoutRecurrenceFormulas);
                    linLayoutRecurrenceFormulas.setVisibility(View.VISIBLE);
                    TableLayout tableLayoutReadings = findViewById(R.id.diffCommon_table);
                    if (tableLayoutReadings != null) {
                        // Starts at 1 but acts only on even indexes, so the first value row (index
                        // 0) and every separator row keep their colors; only value rows of the
                        // second and later input lines change.
                        for (int i = 1; i < tableLayoutReadings.getChildCount(); i++) {
                            if (i % 2 == 0) {
                                View row = tableLayoutReadings.getChildAt(i);
                                if (row instanceof TableRow) {
                                    TableRow rowInstance = (TableRow) row;
                                    TextView tv;
                                    int rowTextColor = otherRowColor;
                                    // The first derived value row (index 2) gets altRowColor;
                                    // deeper rows get otherRowColor.
                                    if (i == 2)
                                        rowTextColor = altRowColor;
                                    boolean found = false;
                                    // Scanning right to left, the first non-empty cell is skipped
                                    // so it keeps defaultColor from createValueRow, and every
                                    // non-empty cell to its left gets rowTextColor. Example: cells
                                    // "2", "", "3" recolor "2" and leave "3".
                                    for (int k= rowInstance.getChildCount() - 1; k >= 0; k--) {
                                        tv = (TextView) rowInstance.getChildAt(k);
                                        if (tv.getText().toString().trim().length() > 0) {
                                            if (found == true) {
                                                tv.setTextColor(rowTextColor);
                                            } else
                                                found = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_description_view, menu);

        // Algorithm ids for which the graph item is shown; -1 is the value onCreate stores when
        // ALGORITHM was absent.
        Integer[] IdsGraphSupported = new Integer[] { -1, 0, 1, 2, 3, 4, 41, 5, 9 };
        Set<Integer> algorithmsWithGraphSupport = new HashSet<Integer>(Arrays.asList(IdsGraphSupported));

        // Hidden for AI results, letter sequences, ids outside the set (e.g. 12) and any
        // expression containing "Prime"; these fields come from onCreate.
        if (method.equalsIgnoreCase("AI") || isLetters || algorithmsWithGraphSupport.contains(algorithm) == false || expressionJs.contains("Prime"))
            menu.findItem(R.id.menu_item_graph).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_graph:
                // Carries operands and expressionSmall in addition to what the calculator screen
                // gets.
                Intent graphIntent = new Intent(ExpressionDescriptionActivity.this, GraphActivity.class);
                graphIntent.putExtra("EXPRESSIONJS", expressionJs);
                graphIntent.putExtra("TYPE", type);
                graphIntent.putExtra("OPERANDS", operands);
                graphIntent.putExtra("ALGORITHM", algorithm);
                graphIntent.putExtra("EXPRESSIONSMALL", expressionSmall);
                startActivity(graphIntent);
                // break reaches the shared return true, marking the selection handled.
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * Reads the size category from the tag on linLayoutExplanation: "small" gives 14, "medium" 16,
     * any other tag 30. The layout must set that tag, since toString on a null tag throws.
     */
    float getTextSizeForLayout() {
        float fontSize = 30.0f;
        LinearLayout linLayoutTableReference = findViewById(R.id.linLayoutExplanation);
        String layoutSize = linLayoutTableReference.getTag().toString();
        if (layoutSize.equalsIgnoreCase("small"))
            fontSize = 14.0f;
        else if (layoutSize.equalsIgnoreCase("medium"))
            fontSize = 16.0f;
        return fontSize;
    }

    /**
     * Builds one value row with a centered monospace cell per ";"-separated part, sized in sp.
     * String.split drops trailing empty parts, so "4;;7;;" yields three cells "4", "", "7".
     */
    TableRow createValueRow(String row, float fontSizeTable) {
        TextView tv;

        TableRow tablerow = new TableRow(this);
        TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tablerow.setLayoutParams(rowLayoutParams);
        String[] values = row.split(";");
        for (int i = 0; i < values.length; i++) {
            tv = new TextView(this);
            tv.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTable);
            tv.setGravity(Gravity.CENTER);
            tv.setText(values[i]);
            TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(cellLayoutParams);
            tablerow.addView(tv);
        }
        // Colors only the rightmost cell with non-blank text, e.g. "7" for "4;;7"; a row whose
        // cells are all blank gets no color.
        for (int i= tablerow.getChildCount() - 1; i >= 0; i--) {
            tv = (TextView) tablerow.getChildAt(i);
            if (tv.getText().toString().trim().length() > 0) {
                tv.setTextColor(defaultColor);
                break;
            }
        }
        return tablerow;
    }

    /**
     * Builds the row shown above the value row of the same line: each non-blank part becomes "|"
     * and blank parts keep their whitespace, so bars line up over filled cells. Example: "2; ;3"
     * gives "|", " ", "|". These cells keep the default font and size, unlike value rows.
     */
    TableRow createSeparatorRow(String row) {
        TextView tv;

        TableRow tablerow = new TableRow(this);
        TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tablerow.setLayoutParams(rowLayoutParams);

        String[] values = row.split(";");
        for (int i = 0; i < values.length; i++) {
            tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            if (values[i].trim().length() > 0)
                tv.setText("|");
            else
                tv.setText(values[i]);
            TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(cellLayoutParams);
            tablerow.addView(tv);
        }

        return tablerow;
    }

}
