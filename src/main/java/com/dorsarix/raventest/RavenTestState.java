/*
 * Serializable snapshot of one test for the saved-state file. It holds the item and option paths
 * as CustPathState entries, the chosen answer, its correctness, the lock flag, and the class name
 * RavenTestManager uses to find the matching test type again. Gson writes all non-transient
 * fields, including the package-private ones.
 */
package com.dorsarix.raventest;

import java.util.List;

//To be turned into JSON by Gson
public class RavenTestState
{
    public List<CustPathState> _items;
    public List<CustPathState> _solutions;
    public int _solutionDescriptionId;
    boolean _isSolution;
    CustPathState _solutionPath;
    boolean _locked;
    String _className;
    /**
     * _availableItems and _availableSolutions are not set by the constructor and stay null until
     * assigned.
     */
    public List<Integer> _availableItems;
    public List<Integer> _availableSolutions;

    public RavenTestState(List<CustPathState> items, List<CustPathState> solutions, int solutionDescriptionId,
        boolean isSolution, CustPathState solutionPath, boolean locked, String className)
    {
        _items = items;
        _solutions = solutions;
        _solutionDescriptionId = solutionDescriptionId;
        _isSolution = isSolution;
        _solutionPath = solutionPath;
        _locked = locked;
        _className = className;
    }

    //Getter for IsSolution
    public boolean getIsSolution() {
        return _isSolution;
    }

    //Getter for Locked
    public boolean getLocked() {
        return _locked;
    }

    //Getter for SolutionPath
    public CustPathState getSolutionPath() {
        return _solutionPath;
    }

    //Setter for IsSolution
    public void setIsSolution(boolean isSolution) {
        this._isSolution = isSolution;
    }

    //Setter for Locked
    public void setLocked(boolean locked) {
        this._locked = locked;
    }

    //Setter for SolutionPath
    public void setSolutionPath(CustPathState solutionPath) {
        this._solutionPath = solutionPath;
    }
}
