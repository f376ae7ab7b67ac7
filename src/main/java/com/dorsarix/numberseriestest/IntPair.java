/*
 * Simple holder for two integers set at construction.
 */
package com.dorsarix.numberseriestest;

class IntPair
{
    int first;
    int second;
    IntPair(int a, int b)
    {
        first = a;
        second =b;
    }
}
