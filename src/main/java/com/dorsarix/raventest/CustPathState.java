/*
 * Saved form of a path: its index and whether it is the answer.
 */
package com.dorsarix.raventest;

public class CustPathState
{
    public int _index;
    public boolean _isSolution;

    public CustPathState( int index, boolean isSolution)
    {
        _index = index;
        _isSolution = isSolution;
    }
}
