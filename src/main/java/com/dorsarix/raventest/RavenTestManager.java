/*
 * Builds, restores and saves the set of matrix tests used by the test screen. A fresh session
 * comes from loadShuffledTests, which initializes one instance of each of the eleven test types
 * and shuffles them. saveState writes each test's toState snapshot, plus the current index and app
 * version, as JSON to an app-private file. loadState reads it back, rejects another version,
 * matches each saved class name against freshly created instances and calls restoreState on each
 * match. Any failure while loading yields an empty RavenTestAll, which callers treat as nothing to
 * resume.
 */
package com.dorsarix.raventest;

import android.content.Context;

import com.dorsarix.AppSettings;
import com.dorsarix.raventest.creator.RavenAlgBase;
import com.dorsarix.raventest.creator.alg123lines.RavenAlg123Lines;
import com.dorsarix.raventest.creator.algaddition.RavenAlgAddition1;
import com.dorsarix.raventest.creator.algaddition.RavenAlgAddition2;
import com.dorsarix.raventest.creator.algaddition.RavenAlgAddition3;
import com.dorsarix.raventest.creator.algdots.RavenAlgDots1;
import com.dorsarix.raventest.creator.algdots.RavenAlgDots2;
import com.dorsarix.raventest.creator.algembfigures.RavenAlgEmbFigures;
import com.dorsarix.raventest.creator.algpartscount.RavenAlgPartsCount1;
import com.dorsarix.raventest.creator.algrotate45.RavenAlgRotate45;
import com.dorsarix.raventest.creator.algsharedlines.RavenAlgSharedLines;
import com.dorsarix.raventest.creator.algstatic.RavenAlgStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RavenTestManager 
{
    String stateFileName = "raventestfile.json";

    public List tests = new ArrayList<RavenAlgBase>();

    /**
     * Creates new instances in a fixed order on each call; the list serves both as a new session
     * and as the lookup pool during restore.
     */
    public List createAllTests(Context context)
    {
        List result = new ArrayList<RavenAlgBase>();
        result.add(new RavenAlg123Lines());
        result.add(new RavenAlgAddition1());
        result.add(new RavenAlgAddition2());
        result.add(new RavenAlgAddition3());
        result.add(new RavenAlgDots1());
        result.add(new RavenAlgDots2());
        result.add(new RavenAlgStatic());
        result.add(new RavenAlgPartsCount1());
        result.add(new RavenAlgEmbFigures());
        result.add(new RavenAlgSharedLines());
        result.add(new RavenAlgRotate45());
        return result;
    }

    public List loadShuffledTests(Context context)
    {
        List result = createAllTests(context);

        for (Object obj : result)
        {
            RavenAlgBase test = (RavenAlgBase)obj;
            test.initialize(context);
        }
        
        //Randomize the order
        Collections.shuffle(result);

        return result;
    }

    public RavenTestAll loadState(Context context)
    {
        RavenTestAll result = new RavenTestAll();
        List tests = new ArrayList<RavenAlgBase>();
        
        FileInputStream fis;
        try {
            fis = context.openFileInput(stateFileName);
            try {
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                String json = new String(buffer);

                Gson gson = new Gson();
                Type type = new TypeToken<RavenTestStateAll>(){}.getType();

                RavenTestStateAll savedState =  gson.fromJson(json, type);
                
                //Saved state from another version is discarded
                if (savedState._testVersion != AppSettings.version)
                {
                    return new RavenTestAll();
                }

                // Restored tests are new instances filled by restoreState rather than initialize,
                // so the saved order is kept rather than reshuffled.
                List allTests = createAllTests(context);

                for ( RavenTestState testState : savedState._ravenTestState)
                {
                    //Get test by name
                    RavenAlgBase test = this.findTestByClassName(allTests, testState._className);
                    if (test != null)
                    {
                        test.restoreState(context, testState);
                        tests.add(test);
                    }
                    else
                    {
                        // An unknown class name aborts the whole restore; the catch below turns it
                        // into an empty result rather than a partial list.
                        throw new RuntimeException("Error");
                    }
                }

                result._currentTestIndex = savedState._currentTestIndex;
                result._ravenTests = tests;
            } 
            finally 
            {
                fis.close();
            }

        } 
        catch (Exception ex) 
        {
            // A missing file, unreadable JSON or any exception while restoring lands here, so a
            // first launch simply returns no saved tests.
            return new RavenTestAll();
        }
        return result;
    }

    /**
     * Returns the first test whose typeName equals className ignoring case, or null if none does.
     */
    RavenAlgBase findTestByClassName(List tests, String className)
    {
        for (Object test : tests)
        {
            RavenAlgBase classTest =   (RavenAlgBase)test;
            if (classTest.typeName.equalsIgnoreCase(className))
            {
                return classTest;
            }
        }
        return null;
    }

    /**
     * Errors while writing are printed rather than thrown, so callers never see a failed save.
     */
    public void saveState(Context context, List ravenTests, int currentTestIndex)
    {
        List<RavenTestState> items = new ArrayList<RavenTestState>();
        for (Object obj : ravenTests)
        {
            RavenAlgBase test = (RavenAlgBase)obj;
            items.add(test.toState());
        }

        RavenTestStateAll allToWrite = 
            new RavenTestStateAll(items, currentTestIndex, AppSettings.version);
        Gson gson = new Gson();
        //Json to string
        String json = gson.toJson(allToWrite); 

        FileOutputStream fos;
        try {
            fos = context.openFileOutput(stateFileName, Context.MODE_PRIVATE);
            try {


                fos.write(json.getBytes());

            } finally {
                fos.close();
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
