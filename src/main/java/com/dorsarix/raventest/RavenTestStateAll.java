/*
 * Saved progress of a whole test: one RavenTestState per puzzle, the current puzzle's index and a
 * version.
 */
package com.dorsarix.raventest;

import java.util.List;

public class RavenTestStateAll {
    public RavenTestStateAll()
    {

    }
    public RavenTestStateAll(List<RavenTestState> ravenTestState, int currentTestIndex, int testVersion) {
        _ravenTestState = ravenTestState;
        _currentTestIndex = currentTestIndex;
        _testVersion =testVersion;
    }

    public int _currentTestIndex ;
    public List<RavenTestState> _ravenTestState ;
    /**
     * Stays -1 unless the full constructor sets it.
     */
    public int _testVersion = -1;
}
