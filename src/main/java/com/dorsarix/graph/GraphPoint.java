/*
 * Holds one sampled point of a curve: its index, x and y.
 */
package com.dorsarix.graph;

public class GraphPoint
{
	int index;
	double xValue;
	double yValue;
	GraphPoint(int index, double x, double y)
	{
		this.index = index;
		this.xValue = x;
		this.yValue = y;
	}		
}
