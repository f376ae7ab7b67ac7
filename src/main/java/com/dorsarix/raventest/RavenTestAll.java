/*
 * Pairs the restored test list with the saved current index; loadState returns the default
 * instance, with an empty list, when nothing can be resumed.
 */
package com.dorsarix.raventest;

import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenTestAll
{
    public List<RavenAlgBase> _ravenTests = new ArrayList<RavenAlgBase>();
    public int _currentTestIndex = 0;

    public RavenTestAll()
    {
    }

    public RavenTestAll(List<RavenAlgBase> tests, int currentIndex)
    {
        _ravenTests = tests;
        _currentTestIndex = currentIndex;
    }
}
