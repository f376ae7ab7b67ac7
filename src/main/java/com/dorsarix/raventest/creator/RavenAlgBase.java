package com.dorsarix.raventest.creator;

import app.sequence.math.ExpressionUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.CustPathState;
import com.dorsarix.raventest.RavenTestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for one puzzle. items is a 3x3 grid of nine paths in row order, and solutions holds the
 * answer options. Each path's index is its position in its list, used to save and restore order.
 */
public abstract class RavenAlgBase {
    public int instructionResId;
    public boolean locked  =false;
    public int score = 0;
    public String instruction = "";

    public String typeName = "";



    public RavenAlgBase(){
        typeName = getClass().getName();
    }
    public abstract List buildItems();

    public abstract List buildSolutions();

    /**
     * Puts a selected copy of the last item into solutions. It replaces the first option already
     * selected, keeping that option's index, or otherwise appends the copy. items must not be
     * empty.
     */
    public void addCorrectOption()
    {
        CustPath lastItem = (CustPath) items.get(items.size()-1);
        CustPath correctAnswer  = new CustPath(lastItem);

        correctAnswer.setSelected(true);

        for(int i =0; i< solutions.size(); i++)
        {
            if(((CustPath)solutions.get(i)).isSelected())
            {
                correctAnswer.index = ((CustPath)solutions.get(i)).index;
                solutions.set(i, correctAnswer);
                return;
            }
        }
        // This matches the next index only when reindex left exactly five options (indices 0-4).
        correctAnswer.index = 5;
        solutions.add(correctAnswer);

    }


    /**
     * Both paths are stroked thinly, 0.01 in unit space, so open line paths become areas before
     * the op. The result covers regions inside exactly one of the two outlines.
     */
    public CustPath xorPaths(CustPath firstPath, CustPath secondPath) {



        CustPath combinedPath = new CustPath();

        // Apply a stroke paint to the path to widen the outline

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0.01f);


        // Get the fill path of the second path


        Path secondFillPath = new Path();
        strokePaint.getFillPath(secondPath, secondFillPath);

        Path firstFillPath = new Path();
        strokePaint.getFillPath(firstPath, firstFillPath);


        // Perform the XOR operation
        combinedPath.op(secondFillPath, firstFillPath, Path.Op.XOR);

        return combinedPath;
    }

    public void initialize(Context context){
        // Order matters. Lists are built and indexed, then the rows are shuffled, then the last
        // item after shuffling is copied as the answer. Shuffling the options last hides where the
        // answer sits.
        loadLists(context);
        shuffleGroups();
        addCorrectOption();

        Collections.shuffle(solutions);

        instruction = context.getString(instructionResId);

    }
    public void loadLists(Context context)
    {


        items = buildItems();
        // Indices are fixed here, before any shuffle, so later shuffles move entries but keep their
        // indices.
        reindex(items);

        solutions = buildSolutions();
        reindex(solutions);
    }

    /**
     * This is a linear search on index and returns null when no path has that index.
     */
    CustPath findByIndex(List paths, int indexToFind)
    {
        for (Object itemObject : paths)
        { CustPath item = (CustPath)itemObject;
            if(item.index == indexToFind)return  item;
        }
        return null;
    }

    /**
     * Starting at the center and closing yields a pie wedge.
     */
    public CustPath createArcPath(float l, float t, float r, float b, float startAngle, float sweepAngle){
        RectF wedge = new RectF(l,t,r,b);
        CustPath arc        = new CustPath(Paint.Style.FILL_AND_STROKE);
        arc.moveTo((wedge.left + wedge.right) / 2, (wedge.top + wedge.bottom) / 2);
        // Android treats an arcTo sweep mod 360, so a full circle is drawn as two half arcs.
        if (StrictMath.abs(startAngle) < ExpressionUtils.EPSILON && StrictMath.abs(sweepAngle - 360) < ExpressionUtils.EPSILON)
        {
            arc.arcTo(wedge, 0, 180, false);
            arc.arcTo(wedge,180, 180, false);
        } else{
            arc.arcTo(wedge, startAngle, sweepAngle, false);
        }
        arc.close();


        return arc;

    }

    public boolean isLocked()
    {
        return locked;
    }


    public CustPath getSolutionPath()
    {
        return solutionPath;
    }



    public boolean isSolved()
    {
        if(getSolutionPath()==null)return false;

        return getSolutionPath().isSelected();
    }

    /**
     * Only index and selection are stored per path. On restore the geometry is rebuilt, so
     * buildItems and buildSolutions must return the same paths in the same order.
     */
    public RavenTestState toState()
    {
        List<CustPathState> itemStates = new ArrayList<>();
        for (Object itemObject : items)
        { CustPath item = (CustPath)itemObject;
            CustPathState state = new CustPathState(item.index, item.isSelected());
            itemStates.add(state);
        }

        List<CustPathState> solutionStates = new ArrayList<>();
        for (Object itemObjectSol : solutions) {
            CustPath item2 = (CustPath)itemObjectSol;
            CustPathState state2 = new CustPathState(item2.index, item2.isSelected());
            solutionStates.add(state2);
        }

            CustPathState solutionPathState = null;
        CustPath sp = getSolutionPath();
        if(sp!=null){
            solutionPathState = new CustPathState(sp.index, sp.isSelected());
        }

        return new RavenTestState(itemStates, solutionStates, instructionResId, isSolved(),
                solutionPathState,
                locked  ,
                typeName);
    }
    
    /**
     * Rebuilds the saved order by looking each saved index up and applies its saved
     * selection. A saved index with no match throws.
     */
    List restorePaths(List paths, List<CustPathState> states)
    {
        List result = new ArrayList();
        for(int i=0; i< states.size(); i++)
        {
            CustPath path = findByIndex(paths, states.get(i)._index);
            if(path==null){
                throw new RuntimeException("Error");
            }
            path.setSelected(states.get(i)._isSolution);
            result.add(path);
        }
        return result;
    }




    /**
     * By default the state is ignored and the paths are built afresh.
     */
    public List itemsFromState(RavenTestState ravenTestState) {
        return buildItems();
    }

    public List solutionsFromState(RavenTestState ravenTestState) {
        return buildSolutions();
    }
    CustPath solutionPath;

    public void restoreState(Context context, RavenTestState ravenTestState){

        loadFromState(context, ravenTestState);
        // Appending the answer with index 5 first lets a saved option index 5 be found by
        // restorePaths below.
        addCorrectOption();

        items = restorePaths(items, ravenTestState._items);
        solutions = restorePaths(solutions, ravenTestState._solutions);
        // The option marked selected is again replaced by a fresh copy of the last restored item.
        addCorrectOption();
        instruction = context.getString(instructionResId);


        CustPathState trueSolutionOptionState = ravenTestState.getSolutionPath();
        // With no saved solution path, the lock flag keeps its current value.
        if(trueSolutionOptionState == null )
        {
            return;
        }
        setLocked(ravenTestState.getLocked());



        if(trueSolutionOptionState._index >=0)
        {
            setSolutionPath(findByIndex(solutions, trueSolutionOptionState._index ));
        }




    }

    public void loadFromState( Context context,RavenTestState ravenTestState)
    {
        items = itemsFromState(ravenTestState);
        reindex(items);

        solutions = solutionsFromState(ravenTestState);
        reindex(solutions);
    }
    void reindex(List paths)
    {
        for(int i=0; i< paths.size(); i++)
        {

            ((CustPath)paths.get(i)).index =i;
        }
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setSolutionPath(CustPath path)
    {
        solutionPath = path;
    }

    /**
     * Rows are the fixed ranges 0-2, 3-5 and 6-8, each shuffled within itself. This needs at least
     * nine items.
     */
    public void shuffleGroups(){
        Collections.shuffle(items.subList(0,3));
        Collections.shuffle(items.subList(3,6));
        Collections.shuffle(items.subList(6,9));
        Collections.shuffle(items.subList(6,9));

    }

    public  List items ;
    public  List solutions ;


    int selectedIndex = -1;
}
