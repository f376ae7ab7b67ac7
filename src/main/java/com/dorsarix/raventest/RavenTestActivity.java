/*
 * Runs the progressive matrices test screen, showing one test at a time from the shared tests list
 * at currentIndex and binding its matrix cells and answer options into grid layouts. On creation
 * it resumes the state RavenTestManager saved earlier, or offers a start dialog that loads a fresh
 * shuffled set. Option clicks record an answer on the current test, and the help button locks the
 * test and reveals the rule and whether the answer was right. Buttons and horizontal swipes move
 * between tests, and state is written back in onSaveInstanceState and onStop.
 */
package com.dorsarix.raventest;

import locale.LanguageStore;
import app.sequence.math.ExpressionUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.dorsarix.raventest.creator.RavenAlgBase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RavenTestActivity extends AppCompatActivity   
{
    String title = "Progressive Matrices Test (Beta)";
    List unusedTestsK = new ArrayList<>();
    List unusedTestsL = new ArrayList<>();
    List unusedTestsU = new ArrayList<>();

    // Get the default context for the current thread
    Context rhinoContext = Context.enter();

    // Scope for the script execution
    ScriptableObject rhinoScope = rhinoContext.initStandardObjects();
    
    String stateFileName = "aitestfile.json";
    
    private GestureDetector gestureDetector;
    /**
     * Reads and writes the saved test file and supplies freshly shuffled tests.
     */
    RavenTestManager testManager = new RavenTestManager();
    
    /**
     * Tests of the current session; the list is replaced as a whole on resume or on a confirmed
     * start, and currentIndex indexes into it everywhere.
     */
    List  tests = new ArrayList<RavenAlgBase>();
    
    android.content.Context  appContext;
    /**
     * Index into tests of the test on screen; navigation only moves it within 0 to size-1.
     */
    int currentIndex = 0;
    
    private AdView adView;
    private Button helpButton;
    Button nextButton;
    Button previousButton;    
    Toolbar toolbar;
    
    @Override
    protected void attachBaseContext(android.content.Context context) 
    {
        // Wraps the base context with LanguageStore before anything else, so resources this
        // activity loads, such as its strings, come from the returned context.
        super.attachBaseContext(LanguageStore.wrap(context));
    }

    /**
     * Back asks for confirmation instead of closing at once; the toolbar up arrow is routed here
     * too.
     */
    @Override
    public void onBackPressed() {
        // Handle the back button press
        showExitConfirmation();
    }    

    private void showExitConfirmation() {
        String message = getString(R.string.alldone_do_you_want_to_exit);
        
    // Create an AlertDialog with Yes/No options

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked Yes, so exit the activity
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked No, stay in the activity
                    }
                })
                .create();
        // The title goes on the builder after create(). show() builds a fresh dialog from the
        // builder, so the dialog that appears carries the title.
        builder.setTitle(getString(R.string.app_name));
builder.show();
}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        appContext = getApplicationContext();

        setContentView(R.layout.activity_raven_test);
        
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if it is mostly horizontal and exceeds 100 in both distance
                // and horizontal speed. For example, dx -150, dy 30 and vx -400 is a left swipe,
                // which shows the next test.
                boolean result = false;

                // Check for horizontal swipe
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();

                if (Math.abs(diffX) > Math.abs(diffY)
                        && Math.abs(diffX) > 100
                        && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        // Swiped right
                        onSwipeRight();
                    } else {
                        // Swiped left
                        onSwipeLeft();
                    }
                    result = true;
                }

                return result;
            }

            // Claiming the down event lets the detector see the rest of the gesture and report a
            // fling.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        //Pass touches on these views to the gesture detector
        //so that swipes are recognised over them.
        findViewById(R.id.relativeLayoutFull1).setOnTouchListener((v, event) -> onViewTouchOne(v, event));
        findViewById(R.id.relativeLayoutFull2).setOnTouchListener((v, event) -> onViewTouchTwo(v, event));
        findViewById(R.id.relativeLayoutFull3).setOnTouchListener((v, event) -> onViewTouchThree(v, event));

        //Set up the toolbar here
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        
        //Run scripts interpreted, without optimisation
        rhinoContext.setOptimizationLevel(-1);
        helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener((view) -> onHelpClick(view));

        adView = findViewById(R.id.adView1);
        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
		
        AdRequest adRequest = new AdRequest
            .Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

		adView.loadAd(adRequest);

        // An empty test list means there is no usable saved session: no file, another version or a
        // load error.
        RavenTestAll saved = testManager.loadState(appContext);
        
        if (!saved._ravenTests.isEmpty())
        {
            //We should start with the last state
            Handler handler = new Handler();
            // Posting defers the restore until onCreate has returned, by which time nextButton and
            // previousButton below are assigned; updateNavigationButtons would otherwise meet null
            // buttons.
            handler.post(new Runnable() {
            public void run() {
            // Restore the saved state
            currentIndex = saved._currentTestIndex ;
            // Adopts the saved list as the session and takes the test at the saved index.
            RavenAlgBase currentTest = (RavenAlgBase)(tests = saved._ravenTests).get(currentIndex);
                
            //Show solution
            if (currentTest.getSolutionPath() != null)
            {
                ShapeView answerView = findViewById(R.id.imageViewRavenAnswer);
                answerView.textToDraw="";
                answerView.setPath(currentTest.getSolutionPath());
            }  

            bindTestToLayouts(currentTest, 
                findViewById(R.id.gridLayoutMatrix)  , 
                findViewById(R.id.gridLayoutSolutions));
            
            updateProgressLabel(currentIndex);
            
            boolean isSolution = false;
            // On resume, correctness is read from the chosen path's selected flag, while
            // navigation uses isSolved().
            if (currentTest.getSolutionPath() != null)
                isSolution = currentTest.getSolutionPath().selected;

            updateStatusText(currentTest.isLocked(), isSolution);
            updateNavigationButtons();
        }});

        }
        else
        { 
            // With no session to resume, the start dialog either loads new tests or, on Cancel,
            // closes the activity.
            showStartDialog();
        }

        //Solutions
        ShapeView answerView = findViewById(R.id.imageViewRavenAnswer);
        //Set up all solution views
        final ViewGroup solutionsGrid = findViewById(R.id.gridLayoutSolutions);
        int solutionCount = solutionsGrid.getChildCount();

        //Set listeners for each view
        for (int i = 0; i < solutionCount; i++) 
        {
            // Every child of the options grid must be a ShapeView.
            final ShapeView pathView = (ShapeView) solutionsGrid.getChildAt(i);

            pathView.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // The current test is looked up at click time, so one listener per view serves
                    // every test.
                    RavenAlgBase test = (RavenAlgBase)tests.get(currentIndex);
                    // Once the help dialog has locked a test, its answer can no longer change.
                    if (test.isLocked())
                    {
                        ExpressionUtils.showMessageDialog(RavenTestActivity.this,
                            RavenTestActivity.this.getString(R.string.raventest_locked));
                    }
                    else 
                    {
                        ShapeView clickedPathView = (ShapeView) v;
                        answerView.setPath(clickedPathView.getPath());    
                        // Stores on the test whatever path the option view returns;
                        // bindTestToLayouts later compares it with the test's options by identity.
                        test.setSolutionPath(clickedPathView.getPath()); 
                        // Only the chosen option keeps its frame: the click turns it on after this.
                        for (int k = 0; k < solutionCount; k++)
                            solutionsGrid.getChildAt(k).setSelected(false);
                    }
                }
            });
        }

        final ViewGroup viewGroupM = findViewById(R.id.gridLayoutMatrix);
        int childCountM = viewGroupM.getChildCount();

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                showNextTest(answerView);
            }
        });

        previousButton = findViewById(R.id.previousButton);
        // Starts disabled because a session starts at index 0; the restore runnable recomputes it
        // afterwards.
        previousButton.setEnabled(false);
        previousButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override            
            public void onClick(View view) 
            {
                showPreviousTest(answerView);
            }
        });
    } // End of onCreate

    /**
     * Steps back one test when possible, rebinding both grids and refreshing progress, status and
     * buttons.
     */
    void showPreviousTest(ShapeView answerView)
    {
        if (currentIndex > 0)
        {
            currentIndex--;
            RavenAlgBase previousTest = (RavenAlgBase)tests.get(currentIndex);
            //Show solution
            if (previousTest.getSolutionPath() != null)
            {
                answerView.textToDraw="";
                answerView.setPath(previousTest.getSolutionPath());
            }  
            bindTestToLayouts(previousTest, 
                findViewById(R.id.gridLayoutMatrix)  , 
                findViewById(R.id.gridLayoutSolutions));
            updateProgressLabel(currentIndex);
            updateStatusText(previousTest.isLocked(), previousTest.isSolved());
            updateNavigationButtons();
        }
        // Also covers a call made at index 0, when the block above is skipped.
        if (currentIndex == 0)
            previousButton.setEnabled(false);
        
    }//showPreviousTest

    /**
     * Steps forward one test; with an empty list size-1 is -1, so nothing moves or changes.
     */
    void showNextTest(ShapeView answerView)
    {
        if (currentIndex < tests.size()-1)
        {
            currentIndex++;
            RavenAlgBase nextTest = (RavenAlgBase)tests.get(currentIndex );

            //Show solution
            if (nextTest.getSolutionPath() != null)
            {
                answerView.textToDraw="";
                answerView.setPath(nextTest.getSolutionPath());
            }  
                
            bindTestToLayouts(nextTest, 
                findViewById(R.id.gridLayoutMatrix)  , 
                findViewById(R.id.gridLayoutSolutions));
            updateProgressLabel(currentIndex);

            updateStatusText(nextTest.isLocked(), nextTest.isSolved());
            updateNavigationButtons();
        }

        if (currentIndex == tests.size() -1)
            nextButton.setEnabled(false);
    }//showNextTest

    /**
     * An unlocked test always reads as not answered, whatever isSolution says; a locked test shows
     * correct in dark green or incorrect in red.
     */
    void updateStatusText(boolean locked, boolean isSolution)
    {
        TextView statusText = findViewById(R.id.statusText);
        if (!locked)
        {
            statusText.setText(getString(R.string.notanswered));
            statusText.setTextColor(Color.BLACK);
            return;
        }
        
        if (isSolution)
        {
           statusText.setText(getString(R.string.correct));
           statusText.setTextColor(Color.parseColor("#006500"));
        }
        else
        {
            statusText.setText(getString(R.string.incorrect));
            statusText.setTextColor(Color.RED);
        }
    }
    /**
     * Enables both buttons when there are two or more tests, then disables the one at an end. For
     * example, 11 tests at index 10 leave previous on and next off.
     */
    void updateNavigationButtons()
    {
        int testCount = tests.size();
        if (testCount == 1)
        {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        else if (testCount > 1)
        {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);            
        }
        if (currentIndex == 0)
            previousButton.setEnabled(false);
        if (currentIndex ==  tests.size() -1)
            nextButton.setEnabled(false);
    }
    //Progress overall, correct
    public void updateProgressLabel(int index)
    {
        // Shows the 1-based position, the total and the count of locked, solved tests. Example:
        // index 2 of 11 with 2 solved gives "3/11 (2 " then the correct_count string and ")".
        int total  = tests.size();
        
        TextView progress = findViewById(R.id.textViewTestCounter) ;
    
        //Correct answers
        long correct = 0;
        // Only tests that are both locked and solved count, so a right answer is counted once the
        // help dialog locks it.
        for (Object obj : tests)
        {
            RavenAlgBase test = (RavenAlgBase)obj;
           boolean done = test.isLocked() && test.isSolved();
           if (done) correct++;
        }
        progress.setText(String.format("%d/%d (%d %s)", index+1, 
            total, correct, getString(R.string.correct_count)));
        
        toolbar.setTitle(title);
    }

    //Show rule
    private void showExplanationDialog()
    {
        // The rule dialog is built before the checks; when no answer has been chosen, only a
        // message shows and the built dialog is dropped.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
            new ContextThemeWrapper(this, R.style.AppTheme_AlertDialogStyle));
        View ruleLayout = getLayoutInflater().inflate(R.layout.dialog_rule_of_one, null);
        // Set the custom view
        builder.setView(ruleLayout);

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        RavenAlgBase current = (RavenAlgBase)tests.get(currentIndex);
        if (current.getSolutionPath() == null)
        {
            ExpressionUtils.showMessageDialog(this, getString(R.string.notanswered));
            return;
        }
        
        //Lock
        current.setLocked(true); 
        
       // From here the test is locked, so the options reject clicks and progress counts it. The
       // rule grid takes one path per cell from buildItems, which must hold at least as many paths
       // as the grid has cells.
       final ViewGroup ruleGrid = ruleLayout.findViewById(R.id.gridLayoutMatrix);
       int cellCount = ruleGrid.getChildCount();
       List items = current.buildItems();
        
        for (int i = 0; i < cellCount; i++) 
        {
            final ShapeView pathView = (ShapeView) ruleGrid.getChildAt(i);
            pathView.setPath((CustPath)items.get(i));
        }
        
        ShapeView answerView = findViewById(R.id.imageViewRavenAnswer);
        //Solution correctness
        boolean isSolution = current.isSolved();
        // Refreshes the main screen's status now that the test is locked.
        updateStatusText(current.isLocked(), isSolution);
        
        TextView statusText = ruleLayout.findViewById(R.id.textViewResult);
        if (isSolution)
        {
            statusText.setText(getString(R.string.correct));
            statusText.setTextColor(Color.parseColor("#006500"));
        }
        else
        {
            statusText.setText(getString(R.string.incorrect));
            statusText.setTextColor(Color.RED);
        }

        WebView instructionView = ruleLayout.findViewById(R.id.webView1);        
        // Shows the test's instruction HTML with no base URL.
        instructionView.loadDataWithBaseURL(null, current.instruction, "text/html", "utf-8",null);
        
        //Assign button handlers
        Button okButton = ruleLayout.findViewById(R.id.buttonOk);
        // OK closes the dialog and refreshes the progress count, which now includes this test if
        // it was solved.
        okButton.setOnClickListener(new View.OnClickListener() 
        { 
            @Override
            public void onClick(View v) { 
                dialog.dismiss();
                //Update GUI
                updateProgressLabel(currentIndex);
                }
        });
        dialog.show();
   }// showExplanationDialog

    private void onHelpClick(View view)
    {
        showExplanationDialog();
    }

    /**
     * Offered on first launch and from the start-again menu item; OK replaces the whole session
     * with a new shuffled set.
     */
    private void showStartDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builderStart = new androidx.appcompat.app.AlertDialog.Builder(
            new ContextThemeWrapper(this, R.style.AppTheme_AlertDialogStyle));
        builderStart.setTitle(getString(R.string.raventest_progressive_matrices_title));
        builderStart.setView(getLayoutInflater().inflate(R.layout.dialog_raven_start, null));
        builderStart.setPositiveButton("OK", 
            (dialog, which) -> onStartTestConfirmed(dialog, which));
        builderStart.setNegativeButton("Cancel", 
            (dialog, which) -> onStartTestCancelled(dialog, which));

        androidx.appcompat.app.AlertDialog dialogS = builderStart.create();
        dialogS.show();
    }

    /**
     * Each touch area returns the detector's answer, which is true on a down event, so the area
     * keeps receiving the gesture.
     */
    private boolean onViewTouchOne(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onViewTouchTwo(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onViewTouchThree(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Starts a fresh session at index 0 with no answer chosen; any failure, including an empty
     * test list, is rethrown as a RuntimeException.
     */
    private void onStartTestConfirmed(DialogInterface dialog, int which)
    {
        
        List list;
        try 
        {
            tests = list = testManager.loadShuffledTests(appContext);
            currentIndex = 0; 
            RavenAlgBase firstTest = (RavenAlgBase)list.get(0);
            bindTestToLayouts(firstTest, 
                findViewById(R.id.gridLayoutMatrix)  , 
                findViewById(R.id.gridLayoutSolutions));
            updateProgressLabel(currentIndex);
            updateNavigationButtons();
            updateStatusText(firstTest.isLocked(), false);
        } 
        catch (Exception e) 
        {
            throw new RuntimeException(e);
        }
    }

    private void onStartTestCancelled(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // Cancel closes the activity only when no tests are loaded, as on a first launch; from the
        // menu it just dismisses the dialog.
        if (tests.size() == 0)
            this.finish();
    }

    private void onSwipeRight() {

        // Swipe right gesture detected, navigate to the previous test
        ShapeView answerView = findViewById(R.id.imageViewRavenAnswer);
        showPreviousTest(answerView);
    }

    private void onSwipeLeft() {
        // Swipe left gesture detected, navigate to the next test

        ShapeView answerView = findViewById(R.id.imageViewRavenAnswer);
        showNextTest(answerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also feeds the detector, so swipes work outside the three touch areas, but returns the
        // default result.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Fills the matrix grid from test.items except its last cell, which shows the chosen answer or
     * "?", and fills the options grid from test.solutions. With a 9-cell matrix, items 0 to 7 fill
     * cells 0 to 7 and cell 8 holds the answer. items and solutions need at least that many
     * entries.
     */
    public static void bindTestToLayouts(RavenAlgBase test, 
        GridLayout matrixLayout, GridLayout solutionsLayout)
    {
            //Set matrix items, the last view holds the answer
            int lastCell = matrixLayout.getChildCount() -1;
            int i=0;
            for (i = 0; i < lastCell; i++)
            {
                final ShapeView pathView = (ShapeView) matrixLayout.getChildAt(i);
                pathView.setPath((CustPath)test.items.get(i));
            }
            ShapeView pathViewLast = (ShapeView) matrixLayout.getChildAt(lastCell);
            
            if (test.getSolutionPath() != null)
                pathViewLast.setPath(test.getSolutionPath());
            else
                pathViewLast.setTextToDraw("?");

            //Set solution items
            int nS = solutionsLayout.getChildCount();

            for (int j = 0; j < nS; j++)
            {
                final ShapeView pathView = (ShapeView) solutionsLayout.getChildAt(j);
                pathView.setPath((CustPath)test.solutions.get(j));
                // Marks an option selected only when it is the same object as the chosen answer,
                // not merely an equal path.
                pathView.setSelected(test.solutions.get(j) == test.getSolutionPath());
            }
    }//bindTestToLayouts

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Besides the bundle, progress is written to the saved-state file.
        super.onSaveInstanceState(savedInstanceState);
        //Save current progress
        testManager.saveState(appContext, tests, currentIndex);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ravenmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Start again reuses the start dialog, and confirming it discards the current session.
        if (id == R.id.action_start_again) 
        {
            showStartDialog();
            return true;
        }
        //This is the standard back button in toolbar
        else if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves whenever the activity leaves the screen, so a later onCreate can resume at this
        // index.
        testManager.saveState(appContext, tests, currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the Rhino context entered when the activity was constructed.
        Context.exit();
    }
    
}
