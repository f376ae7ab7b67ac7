/*
 * Edits one custom sequence expression, either a single expression or an even/odd pair, received
 * through Intent extras and handed back to the caller with setResult when saved. onCreate reads
 * the extras and shows the layout section that matches the expression type. It also wires an
 * on-screen keypad whose buttons call insertText, which writes into whichever field focusedFieldId
 * names. Touching a field updates focusedFieldId, so keypad input follows the last touched field.
 * On save, each field the type uses is run through the Rhino JavaScript engine with a sample array
 * a and length n defined, and a failing expression shows a dialog instead of finishing.
 */
package com.dorsarix.CustomExpr;

import com.dorsarix.R;

import app.sequence.math.ExpressionUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.mozilla.javascript.ScriptableObject;

public class CustomExprEditActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Decoded from the "_TYPE" ordinal extra; it decides which fields are shown and which are
     * validated on save.
     */
    ExpressionItem.ExpressionType exprType;
    /**
     * Read from "_POSITION" and returned unchanged in the result, so the caller can match the
     * edited values to its item.
     */
    int position;
    /**
     * Target of keypad input, held as the field's id name; insertText matches it against "etExpr",
     * "etEvenExpr" or "etOddExpr".
     */
    String focusedFieldId = "etExpr";

    AdView adView;
    SwitchCompat keypadSwitch;
    LinearLayout evenOddHeader, evenOddBody, simpleLayout;
    EditText exprEdit, evenExprEdit, oddExprEdit, descriptionEdit;
    FlexboxLayout keypadLayout;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check keeps this listener tied to the keypad switch, the only view it is
        // registered on here.
        if (buttonView.getId() == R.id.keypadSwitch) {
            if (isChecked) {
                keypadLayout.setVisibility(View.VISIBLE);
                // Persisting the choice lets onCreate restore the same keypad state the next time
                // this screen opens.
                ExpressionUtils.setCustomKeyboardShown(true, getApplicationContext());
                // Each time the keypad is shown, the layout is reset to page1 or to all rows,
                // depending on the keypad's size tag.
                applyDefaultKeypadPage();
            } else {
                keypadLayout.setVisibility(View.GONE);
                ExpressionUtils.setCustomKeyboardShown(false, getApplicationContext());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_expr_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        keypadSwitch = findViewById(R.id.keypadSwitch);
        // The listener is attached before setChecked below, so when the restored state differs
        // from the switch's current state, onCheckedChanged also runs and sets visibility and the
        // saved preference again.
        keypadSwitch.setOnCheckedChangeListener(this);
        keypadLayout = findViewById(R.id.keypadLayout);

        // The saved preference decides the keypad's initial visibility.
        if (!ExpressionUtils.isCustomKeyboardShown(getApplicationContext())) {
            keypadLayout.setVisibility(View.GONE);
            keypadSwitch.setChecked(false);
        } else {
            keypadSwitch.setChecked(true);
            applyDefaultKeypadPage();
        }

        evenOddHeader = findViewById(R.id.evenOddHeader);
        evenOddBody = findViewById(R.id.evenOddBody);
        simpleLayout = findViewById(R.id.simpleLayout);

        exprEdit = findViewById(R.id.etExpr);
        evenExprEdit = findViewById(R.id.etEvenExpr);
        oddExprEdit = findViewById(R.id.etOddExpr);
        descriptionEdit = findViewById(R.id.etDescription);

        // This call must come after the four EditText lookups, because bindButtons attaches touch
        // listeners to the expression fields.
        bindButtons(this);

        Intent intent = getIntent();

        // A missing extra gives null, which setText shows as an empty field.
        String expression = intent.getStringExtra("_EXPRESSION");
        String evenExpression = intent.getStringExtra("_EVEN_EXPRESSION");
        String oddExpression = intent.getStringExtra("_ODD_EXPRESSION");
        String description = intent.getStringExtra("_DESCRIPTION");

        // A missing "_TYPE" defaults to 0, the first constant SIMPLE_EXPR; an ordinal outside the
        // enum's range throws ArrayIndexOutOfBoundsException here.
        int exType = intent.getIntExtra("_TYPE", 0);
        exprType = ExpressionItem.ExpressionType.values()[exType];

        position = intent.getIntExtra("_POSITION", 0);

        exprEdit.setText(expression);
        evenExprEdit.setText(evenExpression);
        oddExprEdit.setText(oddExpression);
        descriptionEdit.setText(description);

        // Only one section is visible at a time. focusedFieldId starts on the first field of the
        // visible section, so keypad input lands there before the user touches any field.
        if (exprType == ExpressionItem.ExpressionType.SIMPLE_EXPR) {
            evenOddHeader.setVisibility(View.GONE);
            evenOddBody.setVisibility(View.GONE);
            simpleLayout.setVisibility(View.VISIBLE);
            focusedFieldId = "etExpr";
            simpleLayout.requestFocus();
        } else {
            evenOddHeader.setVisibility(View.VISIBLE);
            evenOddBody.setVisibility(View.VISIBLE);
            simpleLayout.setVisibility(View.GONE);
            focusedFieldId = "etEvenExpr";
            evenOddBody.requestFocus();
        }

        // Any exception while finding the view or building and loading the request is swallowed,
        // so the editor still opens.
        try {
            adView = findViewById(R.id.adView);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_expr_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow finishes without setting a result, so the caller receives the default
            // canceled result and the edits are dropped.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                try {
                    // Only the fields the current type uses are validated; the other type's fields
                    // are still copied back into the result unchecked.
                    if (exprType == ExpressionItem.ExpressionType.SIMPLE_EXPR) {
                        if (!isValidExpression(exprEdit.getText().toString())) {
                            ExpressionUtils.showMessageDialog(this, getString(R.string.expr_cannot_be_validated));
                            return true;
                        }
                    } else if (exprType == ExpressionItem.ExpressionType.EVEN_ODD_EXPR) {
                        if (!isValidExpression(evenExprEdit.getText().toString()))
                        {
                            ExpressionUtils.showMessageDialog(this, getString(R.string.even_expr_cannot_be_validated));
                            return true;
                        }

                        if (!isValidExpression(oddExprEdit.getText().toString()))
                        {
                            ExpressionUtils.showMessageDialog(this, getString(R.string.odd_expr_cannot_be_validated));
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExpressionUtils.showMessageDialog(this, "Error !");
                }

                // All four texts are returned whatever the type, along with the type ordinal and
                // position, under the same keys onCreate reads.
                Intent intent = new Intent();

                intent.putExtra("_EXPRESSION", exprEdit.getText().toString());
                intent.putExtra("_EVEN_EXPRESSION", evenExprEdit.getText().toString());
                intent.putExtra("_ODD_EXPRESSION", oddExprEdit.getText().toString());
                intent.putExtra("_DESCRIPTION", descriptionEdit.getText().toString());
                intent.putExtra("_TYPE", exprType.ordinal());
                intent.putExtra("_POSITION", position);

                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Blank or whitespace-only input is rejected before the engine runs. Otherwise the expression
     * is appended to a prelude that defines a = [1..8] and n = 8, so references like a[n-1]
     * resolve instead of failing as undefined; for example "a[n-1]+a[n-2]" evaluates to 8+7=15 and
     * passes.
     */
    boolean isValidExpression(String expressionStr)
    {
        if (expressionStr.trim().equalsIgnoreCase("")) return false;

        String testExpr = "var a = [1, 2, 3, 4, 5, 6, 7, 8]; \nvar n = 8;\n" + expressionStr;
        return TestExpression(testExpr);
    }

    /**
     * Returns true only when Rhino evaluates the script without throwing. The value the script
     * produces is ignored, so any script that parses and runs is accepted.
     */
    boolean TestExpression(String expressionStr)
    {
        boolean noException = false;

        // Context.enter binds a Rhino context to the current thread, and the exit in the finally
        // block must pair with it even when evaluation throws.
        org.mozilla.javascript.Context rhinoContext = org.mozilla.javascript.Context.enter();
        try {
            ScriptableObject scope = rhinoContext.initStandardObjects();
            // Level -1 makes Rhino interpret the script instead of generating JVM bytecode, which
            // the Android runtime cannot load.
            rhinoContext.setOptimizationLevel (-1);
            // "script" and 1 are the source name and starting line that Rhino puts in its error
            // messages.
            rhinoContext.evaluateString(scope, expressionStr, "script", 1, null);
            noException = true;
        } catch (Exception ex) {
            noException = false;
            Log.e("ContentValues", "Exception: " + Log.getStackTraceString(ex));
            ex.printStackTrace();
            ex.getMessage();
        } finally {
            org.mozilla.javascript.Context.exit();
        }

        return noException;
    }

    /**
     * Splits the field's text at the cursor, rebuilds the whole string, rewrites the field and
     * then moves the cursor. "Backspace" is a command rather than literal text: it removes the one
     * character before the cursor and does nothing when the cursor is at position 0.
     */
    void insertText(String text) {
        EditText editText = null;

        if (focusedFieldId.equalsIgnoreCase("etExpr")) editText = exprEdit;
        else if (focusedFieldId.equalsIgnoreCase("etEvenExpr")) editText = evenExprEdit;
        else if (focusedFieldId.equalsIgnoreCase("etOddExpr")) editText = oddExprEdit;

        // Only the selection start is used, so a selected range is not replaced; new text goes in
        // at the start of the selection.
        int selectedIndex = editText.getSelectionStart();
        String s = editText.getText().toString();
        String leftString = s.substring(0, selectedIndex);
        String rightString = s.substring(selectedIndex);

        if (text.equalsIgnoreCase("Backspace")) {
            if (selectedIndex <= 0) return;
            s = leftString.substring(0, leftString.length() - 1) + rightString;
            editText.setText(s);
            selectedIndex--;
        } else {
            s = leftString + text + rightString;
            editText.setText(s);
            // The cursor moves past the inserted text; for example, inserting "n" at position 3
            // moves it to 4.
            selectedIndex += text.length();

            // Place the cursor inside the parentheses of an inserted function call
            String lastChar = text.substring(text.length() - 1);
            // Text ending in ")" that is not a lone ")" is a function key, so the cursor steps
            // back between the parentheses. For example, "Math.sqrt()" inserted at 0 gives 11,
            // then 10. A lone ")" leaves the cursor after it, and "a[n-1]" ends in "]", so it is
            // unaffected.
            if (lastChar.equalsIgnoreCase(")") && !text.equalsIgnoreCase(")")) {
                selectedIndex--;
            }
        }

        editText.setSelection(selectedIndex);
    }

    /**
     * Each keypad button inserts a fixed snippet through insertText. The views are looked up on
     * the passed activity.
     */
    void bindButtons(CustomExprEditActivity activity) {
        Button e1Button = activity.findViewById(R.id.e1Button);
        e1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Against the validation prelude, a[n-1] is the last element of a, which is 8, and
                // the keys below reach one and two places further back.
                insertText("a[n-1]");
            }
        });

        Button e2Button = activity.findViewById(R.id.e2Button);
        e2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("a[n-2]");
            }
        });

        Button e3Button = activity.findViewById(R.id.e3Button);
        e3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("a[n-3]");
            }
        });

        Button absButton = activity.findViewById(R.id.absButton);
        absButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Function keys insert an empty call, and insertText then places the cursor
                // between its parentheses.
                insertText("Math.abs()");
            }
        });

        Button sqrtButton = activity.findViewById(R.id.sqrtButton);
        sqrtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("Math.sqrt()");
            }
        });

        Button powButton = activity.findViewById(R.id.powButton);
        powButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("Math.pow()");
            }
        });

        Button sinButton = activity.findViewById(R.id.sinButton);
        sinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("Math.sin()");
            }
        });

        Button cosButton = activity.findViewById(R.id.cosButton);
        cosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("Math.cos()");
            }
        });

        Button nButton = activity.findViewById(R.id.nButton);
        nButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("n");
            }
        });

        Button plusButton = activity.findViewById(R.id.plusButton);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("+");
            }
        });

        Button minusButton = activity.findViewById(R.id.minusButton);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("-");
            }
        });

        Button mulButton = activity.findViewById(R.id.mulButton);
        mulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("*");
            }
        });

        Button divButton = activity.findViewById(R.id.divButton);
        divButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("/");
            }
        });

        Button leftParButton = activity.findViewById(R.id.leftParButton);
        leftParButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("(");
            }
        });

        Button rightParButton = activity.findViewById(R.id.rightParButton);
        rightParButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText(")");
            }
        });

        Button backButton = activity.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText("Backspace");
            }
        });

        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // taking focus, while the listener records which field keypad input should go to.
        exprEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedFieldId = "etExpr";
                return false;
            }
        });

        evenExprEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedFieldId = "etEvenExpr";
                return false;
            }
        });

        oddExprEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedFieldId = "etOddExpr";
                return false;
            }
        });

        // Three buttons move between keypad pages: this one shows page2, and the two below show
        // page3 and page1.
        Button nextKeypadPageButton = activity.findViewById(R.id.nextPageButton);
        nextKeypadPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypadPage("page2");
            }
        });

        // The ids are ordered so that index j is digit j. The loop copies j into the final i
        // because the anonymous listener can only capture final or effectively final variables.
        int[] buttonNums = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

        for (int j = 0; j < 10; j++) {
            final int i = j;
            Button numButton = activity.findViewById(buttonNums[j]);
            numButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertText(String.valueOf(i));
                }
            });
        }

        Button decButton = activity.findViewById(R.id.decButton);
        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertText(".");
            }
        });

        Button prevKeypadPageButton3 = activity.findViewById(R.id.prevPageButton3);
        prevKeypadPageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypadPage("page3");
            }
        });

        Button prevKeypadPageButton2 = activity.findViewById(R.id.prevPageButton2);
        prevKeypadPageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypadPage("page1");
            }
        });
    }

    /**
     * Used when the keypad is not "small": every child panel is shown at once, so the three page
     * buttons are hidden.
     */
    void showAllKeypadRows() {
        if (keypadLayout == null) return;

        for (int i = 0; i < keypadLayout.getChildCount(); i++) {
            View panel = keypadLayout.getChildAt(i);
            panel.setVisibility(View.VISIBLE);
        }

        Button nextKeypadPageButton = findViewById(R.id.nextPageButton);
        Button prevKeypadPageButton3 = findViewById(R.id.prevPageButton3);
        Button prevKeypadPageButton2 = findViewById(R.id.prevPageButton2);

        nextKeypadPageButton.setVisibility(View.GONE);
        prevKeypadPageButton3.setVisibility(View.GONE);
        prevKeypadPageButton2.setVisibility(View.GONE);
    }

    void applyDefaultKeypadPage() {
        // Only a tag equal to "small", in any case, gets paging. The keypad layout must carry a
        // tag, or toString throws NullPointerException.
        String keypadSize = keypadLayout.getTag().toString();

        if (keypadSize.equalsIgnoreCase("small")) {
            showKeypadPage("page1");
        } else {
            showAllKeypadRows();
        }
    }

    /**
     * Panels are matched by substring, so a panel whose tag contains two page names is shown on
     * both pages. Every child panel must have a tag, or toString throws.
     */
    void showKeypadPage(String pageTag) {
        if (keypadLayout == null) return;

        for (int i = 0; i < keypadLayout.getChildCount(); i++) {
            View panel = keypadLayout.getChildAt(i);
            String tag = panel.getTag().toString();

            if (tag.contains(pageTag)) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

}
