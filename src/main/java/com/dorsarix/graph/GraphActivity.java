/*
 * Draws one or two curves of a number sequence from an expression, operands and an algorithm
 * number passed in the launching intent. drawGraph chooses how the expression and operands are
 * split, drawCurve turns each part into GraphPoints through buildPoints and adds a GraphView to
 * graphContainer, and buildPoints evaluates the expression with the Rhino JavaScript engine,
 * either at each x for a plain formula or step by step for a recurrence. pointCount sets the range
 * drawn and is changed from the menu, and each change redraws everything. A draw reports -1 when a
 * value exceeds 10000 in magnitude, and onCreate then retries with 5 points.
 */
package com.dorsarix.graph;

import com.dorsarix.R;

import app.sequence.math.ExpressionUtils;

import plot.GraphView;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsarix.CustomExpr.RecurrenceInfo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

public class GraphActivity extends AppCompatActivity {

    AdView adView;
    LinearLayout graphContainer;
    /**
     * Sets the range drawn: x from -pointCount to pointCount for plain formulas, indices 0 to
     * pointCount for recurrences; the menu never takes it below 5.
     */
    int pointCount = 10;
	
    /**
     * Clears the container and redraws for the given count; returns -1 if a drawn curve reports
     * oversized values, else 1.
     */
    int drawGraph(int pointCount)
    {    	
    	if ( graphContainer != null ) graphContainer.removeAllViews();
    	
    	String expression = getIntent().getStringExtra("EXPRESSIONJS");
    	int algorithmNo = getIntent().getIntExtra("ALGORITHM",-1);    	
    	
    	// EXPRESSIONSMALL holds "odd;even", joined into one JavaScript if/else on n; for example
    	// "x;y" becomes if (n%2==0) y else x. Without a ';' after the first character, the
    	// EXPRESSIONJS expression is drawn unchanged.
    	if ( algorithmNo== 4)
    	{
            String smallExpressionJS = getIntent().getStringExtra("EXPRESSIONSMALL");
            
            // Special care! This algorithm works differently and needs to be handled as a special case
            int pos = smallExpressionJS.indexOf(';');
            if (pos>0)
            {
            	String oddExpression = smallExpressionJS.substring(0,pos);
            	String evenExpression = smallExpressionJS.substring(pos+1);
            	
            	expression = "if (n%2==0) " + evenExpression + "\r\n "
            	           + "else " + oddExpression;
            }
            
            if (drawExpression(expression, pointCount, parseOperands())<0)
            	return -1;    		
    	}
    	else if (algorithmNo == 3)
    	{
            // Algorithm 3 draws the two parts of "odd;even" as two stacked curves, each with every
            // other operand.
            String smallExpressionJS = getIntent().getStringExtra("EXPRESSIONSMALL");
            
            int pos = smallExpressionJS.indexOf(';');
            String oddExpression = "";
            String evenExpression = "";
            if (pos>0)
            {
            	oddExpression = smallExpressionJS.substring(0,pos);
            	evenExpression = smallExpressionJS.substring(pos+1);            	
            }
            
            // Create new operands
            String[] operandsStr = getIntent().getStringExtra("OPERANDS").split(",");
            
            // Operands at even positions go to operandsEven and odd positions to operandsOdd;
            // "1,2,3" gives operandsEven {1,3} and operandsOdd {2}, so operandsEven takes the
            // extra one on an odd count.
            Double[] operandsOdd  = new Double[ operandsStr.length/2 ]; 
            Double[] operandsEven = new Double[ operandsStr.length%2 != 0 ? operandsStr.length/2+1 : operandsStr.length/2 ];
            
            for( int i=0; i<operandsStr.length; i++)
            {
            	if (i%2 == 0)
                	operandsEven[i/2] = parseDouble(operandsStr[i]);
            	else
                	operandsOdd[i/2] = parseDouble(operandsStr[i]);            		
            }
            
            // Both curves are drawn even if the first one fails
            int result = 1;
            // The first curve's bottom margin and the second's top margin leave a 4 pixel gap
            // between them.
            if ( drawCurve(evenExpression, pointCount, operandsOdd, 0, 0, 0, 4) < 0 )
            	result = -1;
            
            if ( drawCurve(oddExpression, pointCount, operandsEven, 0, 4, 0, 0) < 0 )
            	return -1;
            
            return result;
    	}
    	else if ( drawExpression(expression, pointCount, parseOperands())<0)
    		return -1;
    	
    	return 1;
    }
	
	/**
	 * Returns 0.0 for any text Double.valueOf rejects, including null, so a bad operand becomes
	 * zero instead of stopping the draw.
	 */
	Double parseDouble(String s)
	{
		Double result = 0.0;
		
		try
		{
			result = Double.valueOf(s);	
		} catch(Exception e) {}
		
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.graph_layout);		
		
		graphContainer = findViewById(R.id.graphly);
        
        setSupportActionBar( findViewById(R.id.toolbarGraph) );
        
        // Enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 		
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        AdRequest adRequest = null;
        try 
        {
        	adView = this.findViewById(R.id.ad_view);
			// The "npa" extra is passed to the AdMob adapter; any exception in ad setup is
			// swallowed so the graph is still drawn.
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
							
	        // Start loading the ad in the background.
	        adView.loadAd(adRequest);        		        		
        } 
        catch (Exception e)
        {    
        }
        
        // Retries once with 5 points; at 5 points drawCurve no longer reports -1.
        if ( drawGraph(pointCount) < 0 && pointCount > 5)
        {
        	pointCount = 5;
        	drawGraph(pointCount);
        }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.graph_menu,menu);
        return true;
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {		
        // Example: 30 becomes 20, and 10 or less becomes 5.
        case R.id.action_graph_expand:
        	if ( pointCount > 10) pointCount -= 10;
        	else pointCount = 5;
        	drawGraph(pointCount);
        	return true;
        case R.id.action_graph_minimal:
        	// 5 becomes 10, then 20, 30 and so on, with no upper bound.
        	if (pointCount == 5)
        		pointCount = 10;
        	else 
        		pointCount += 10;
        	drawGraph(pointCount);
        	return true;
        case android.R.id.home:
        	finish();        		
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * One curve filling the container with no margins.
	 */
	int drawExpression(String expression, int pointCount, Double[] operands)
	{
		return this.drawCurve(expression, pointCount, operands, 0, 0, 0, 0);
	}
	
	int drawCurve(String expression, int pointCount, Double[] operands, int layoutLeftMargin, int layoutTopMargin, int layoutRightMargin, int layoutBottomMargin)
	{
    	RecurrenceInfo recurrenceInfo = ExpressionUtils.parseRecurrence(expression);
    	
    	// One more point than pointCount is requested so that a recurrence reaches index
    	// pointCount and a formula reaches x = pointCount.
    	ArrayList<GraphPoint> points = buildPoints(pointCount+1, operands, expression, recurrenceInfo); 	
    	// buildPoints returns null when the points cannot be built; the curve is then drawn empty.
    	if (points == null) points = new ArrayList<GraphPoint>();
    	
    	float[] yValues = new float[points.size()];
        float[] xValues = new float[points.size()];
        int returnValue = 1;
        
        float max = 0;
        // Tracks the largest absolute y so oversized curves can be reported.
        for (int i=0; i<points.size(); i++)
        {
        	xValues[i] = (float)points.get(i).xValue;
        	if (Math.abs(yValues[i]=(float)points.get(i).yValue) > max) max = Math.abs(yValues[i]); 
        }
        
        // The curve is still added below when flagged; a retry works because drawGraph clears the
        // container first.
        if (max > 10000 && pointCount > 5) returnValue = -1;        
		
		GraphView graph = new GraphView(
				this, 
		        xValues,
		        yValues, 
		        1, 
		        recurrenceInfo, 
		        expression
		);
		
		// Weight 1 makes stacked curves share the container's space equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    1.0f
		);
		
		params.setMargins(
				layoutLeftMargin,
				layoutTopMargin,
				layoutRightMargin,
				layoutBottomMargin);
		
		graphContainer.addView(
				graph, 
				params
		);
		
		return returnValue;
	}
	
	/**
	 * Evaluates the expression once per point with n set to the point's x and stores the result as
	 * y. finalList holds the same GraphPoint objects as points, so those objects are updated too.
	 * A script error gives 0 for that point; any other exception, such as a result that is not a
	 * Double, ends the loop and leaves the remaining y values at 0.
	 */
	ArrayList<GraphPoint> evaluateSimple(ArrayList<GraphPoint> points, String expression, Object[] operands)
	{
		// simple curves
		Object result = null;
		ArrayList<GraphPoint> finalList = new ArrayList<GraphPoint>(points);
		
		try
		{   // Init JS engine:
			Context rhino = Context.enter();
			// Level -1 makes Rhino interpret the script instead of compiling it to Java bytecode.
			rhino.setOptimizationLevel(-1);
			ScriptableObject scope = rhino.initStandardObjects();
			
			rhino.newObject(scope);            
            rhino.newArray(scope, operands);            
            
			// Compile expression
			Script script = rhino.compileString(expression, "script", 1, null);
			
			for( int i=0; i<points.size(); i++)
			{		
				// Init n value from the previously determined point
				ScriptableObject.putProperty(scope, "n", points.get(i).xValue);
				
				try{
					result = script.exec(rhino, scope);
				} catch (Exception e) { result = 0.0; }
				
	   	    	Object value = Context.jsToJava(result, Object.class);
	    	    finalList.get(i).yValue =  (Double)value; // value
	    	    finalList.get(i).xValue =  points.get(i).xValue;	    	    
			}
		} catch (Exception e){}
		finally { Context.exit(); }
		return finalList;
	}
	
	/**
	 * Computes a recurrence term by term: references to earlier terms are rewritten to fixed slots
	 * of the operands array, the first interval points take the seed operands, and each later
	 * point runs the script and pushes its value into the sliding window. Errors other than a
	 * script failure end the loop, leaving the remaining points at y 0.
	 */
	ArrayList<GraphPoint> evaluateRecurrent(ArrayList<GraphPoint> points, String expression, Object[] operands, int interval)
	{	
		// recurrent curves
		Object result = null;
		Object value = null;
		ArrayList<GraphPoint> finalList = new ArrayList<GraphPoint>(points);
		
		try
		{   // Init JS engine:
			
			// We need to convert the operands array:		
			// Replace the a[n-1] strings with a[interval]
			int strPos = expression.indexOf("a[n-1]");
			// Example with interval 2: a[n-1] becomes a[2] and a[n-2] becomes a[1].
			String replacement = "a[" + String.valueOf(interval) + "]";
			if (strPos >= 0)
			{
				expression = expression.replace("a[n-1]",replacement);
			} 
			
			// Replace the a[n-2] strings with a[interval-1]
			strPos = expression.indexOf("a[n-2]");
			replacement = "a[" + String.valueOf(interval-1) + "]";
			if (strPos >= 0)
			{
				expression = expression.replace("a[n-2]",replacement);
			}     				
			
			// Replace the a[n-3] strings with a[interval-2]
			strPos = expression.indexOf("a[n-3]");
			replacement = "a[" + String.valueOf(interval-2) + "]";
			if (strPos >= 0)
			{
				expression = expression.replace("a[n-3]",replacement);
			}     			
			
			Context rhino = Context.enter();
			rhino.setOptimizationLevel(-1);
			ScriptableObject scope = rhino.initStandardObjects();
			
			Script script = rhino.compileString(expression, "script", 1, null);
		
            // operands is exposed to the script as a; index 0 is unused and indices 1 to interval
            // hold the latest terms, oldest first.
            ScriptableObject.putProperty(scope,"a", rhino.newArray( scope, operands ));
		
			// Point 0 is skipped and keeps y 0; points 1 to interval take the seed operands
			// directly.
			for( int i=1; i< points.size(); i++)
			{		
		    	if (i< interval+1)
		    	{
		    		value = operands[i];
		    	}
		    	else
		    	{
					// Set n to the current index
					ScriptableObject.putProperty(scope, "n", i);    	
					try{
						result = script.exec(rhino, scope);
					} catch (Exception e) { result = 0.0; }
					
		   	    	value = Context.jsToJava(result, Object.class);
		   	    	
		   	    	// The window slides left: with interval 2, {0,1,1} and a new value 2 becomes
		   	    	// {0,1,2}.
		   	    	for( int g=1; g<interval; g++)
		   	    		operands[g] = operands[g+1];
		   	    	operands[interval] = value;
		    	}
				
				finalList.get(i).yValue = (Double)value; // value
				// For recurrences the x of each point is its index.
				finalList.get(i).xValue = i;
			}
		} catch (Exception e)
		{
			e.getMessage();
		}
		finally { Context.exit(); }
		
		return finalList;
	}	
	
    /**
     * Builds the x positions for pointCount points, shifts the operands into slots 1 to interval,
     * and evaluates either as a recurrence or as a plain formula. Any error, such as fewer
     * operands than interval, returns null.
     */
    public ArrayList<GraphPoint> buildPoints
	(
		int pointCount, 
		Double[] operands, 
		String expression, 
		RecurrenceInfo recurrenceInfo
    )
    {
    	try
    	{
	    	int interval = recurrenceInfo.getInterval();
	    	
			// Calculate the graph by evaluating value at discrete x points
			ArrayList<GraphPoint> points = new ArrayList<GraphPoint>();	
			
			if (recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_SIMPLE ||
				recurrenceInfo.recurrence == RecurrenceInfo.RecurrenceType.RECURRENT_COMPLEX)	
			{
				// Recurrences sample whole indices 0 to pointCount-1.
				for(int i=0; i<pointCount; i++)
			    	points.add(new GraphPoint(i,i,0));				
			}
			else 
			{
		    	int point = 0;
		    	
				// x is recomputed from the start at each step instead of being accumulated, so
				// rounding does not build up; pointCount 11 gives x from -10 to 10 in steps of
				// 0.1.
				for( double  i= -pointCount+1; i <= pointCount-1; i = -pointCount+1 + point*.1) { 
					points.add(new GraphPoint(point,i,0));
					point++;
				}		
			}	
			
	    	// Operand k moves to index k+1 so the indices match the window used by
	    	// evaluateRecurrent.
	    	Object[] operandsObj = new Object[interval+1];
	    	operandsObj[0] = 0;
	    	for( int i=1; i< (interval+1); i++)
	    	{
	    		operandsObj[i] = operands[i-1];
	    	}
	    	
	    	ArrayList<GraphPoint> evaluatedPoints = null;        
	    	// interval, not the recurrence type, decides how the points are evaluated.
	    	if (interval > 0) 
	    		evaluatedPoints = this.evaluateRecurrent(points, expression, operandsObj, interval);
	    	else 
	    		evaluatedPoints = this.evaluateSimple(points, expression, operandsObj);
	    	
	    	return evaluatedPoints;
    	} 
    	catch (Throwable e)
    	{
    		return null; // Error
    	}    	
    }	

    
    Double[] parseOperands()
    {
        // Comma-separated operands in order; any part that does not parse becomes 0.0.
        String[] operandsStr = getIntent().getStringExtra("OPERANDS").split(",");
        Double[] operands = new Double[operandsStr.length];
        for( int i=0; i<operands.length; i++)
         	operands[i] = parseDouble(operandsStr[i]);    	
        return operands;    	
    }    
}
