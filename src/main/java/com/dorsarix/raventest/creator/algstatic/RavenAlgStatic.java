/*
 * Draws shapes from a fixed pool of fourteen filled or arc paths. The constructor shuffles pool
 * positions, keeps three for the items and the next five for the candidates, so the two sets never
 * share a shape. The items repeat the same three shapes in each of three rows. toState saves the
 * chosen positions rather than the shapes, and the fromState methods rebuild paths from them and
 * write them back into the fields. The pool order in buildPathPool must therefore stay fixed for
 * saved tests to restore the same shapes.
 */
package com.dorsarix.raventest.creator.algstatic;

import android.graphics.Paint;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.CustPathState;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.RavenTestState;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RavenAlgStatic extends RavenAlgBase
{
	/**
	 * Pool positions used for the items; a view over the shuffled index list, replaced on restore.
	 */
	List availableItems;
	List availableSolutions;

	public RavenAlgStatic()
	{
		instructionResId = R.string.instruction_static;
		// Shuffles every pool position 0 to 13. subList(0, 3) and subList(3, 8) take disjoint
		// slices, so the pool needs at least eight entries.
		List pathIndices = new ArrayList();
		for (int i = 0; i < buildPathPool().size(); i++)
			pathIndices.add(i);
		Collections.shuffle(pathIndices);
		availableItems = pathIndices.subList(0, 3);
		availableSolutions = pathIndices.subList(3, 8);
	}

	@Override
	public List buildItems()
	{
		// A fresh pool on each call, so these path objects are new each time and not shared with
		// earlier builds.
		List<CustPath> paths = buildPathPool();

		List<CustPath> threePaths = new ArrayList<CustPath>();
		for (Integer index: (List<Integer>)availableItems)
			threePaths.add(paths.get(index));

		List<CustPath> items = new ArrayList<CustPath>();

		// Example: positions [4, 0, 9] give square, triangle, arc, then square, triangle, arc
		// again, nine in all. The same three path objects sit in every row, so anything set on one
		// object shows at all three of its positions.
		for (int i = 0; i < 3; i++)
		{
			List<CustPath> entry = new ArrayList<CustPath>();
			for (CustPath p: threePaths)
				entry.add(p);
			items.addAll(entry);
		}

		return items;
	}

	@Override
	public List buildSolutions()
	{
		// Five distinct shapes, none of them among the items, since the index slices do not
		// overlap.
		List<CustPath> paths = buildPathPool();

		List<CustPath> solutions = new ArrayList<CustPath>();

		List<CustPath> fivePaths = new ArrayList<CustPath>();
		for (Integer index: (List<Integer>)availableSolutions)
			fivePaths.add(paths.get(index));
		solutions.addAll(fivePaths);

		return solutions;
	}

	@Override
	public RavenTestState toState()
	{
		// Only index and selection are saved; the shapes come back from the stored pool indices.
		List<CustPathState> itemsState = new ArrayList<CustPathState>();
		for (CustPath itemPath: (List<CustPath>)items)
			itemsState.add( new CustPathState(itemPath.index, itemPath.isSelected()) );

		List<CustPathState> solutionsState = new ArrayList<CustPathState>();
		for (CustPath solPath: (List<CustPath>)solutions)
			solutionsState.add( new CustPathState(solPath.index, solPath.isSelected()) );

		CustPath p = getSolutionPath();
		// getSolutionPath may return null, and correctState is null then.
		CustPathState correctState = p == null ? null : new CustPathState(p.index, p.isSelected());

		RavenTestState state = new RavenTestState(itemsState, solutionsState, instructionResId, isSolved(), correctState, locked, typeName);
		// Storing the index lists is what lets itemsFromState and solutionsFromState rebuild the
		// same shapes.
		state._availableItems = availableItems;
		state._availableSolutions = availableSolutions;
		return state;
	}

	@Override
	public List itemsFromState(RavenTestState ravenState)
	{
		List<CustPath> paths = buildPathPool();

		List<CustPath> threePaths = new ArrayList<CustPath>();
		// Uses the saved positions rather than a new shuffle, so ravenState._availableItems must
		// hold what toState stored.
		for (Integer index: ravenState._availableItems)
			threePaths.add(paths.get(index));

		List<CustPath> items = new ArrayList<CustPath>();

		for (int i = 0; i < 3; i++)
		{
			List<CustPath> entry = new ArrayList<CustPath>();
			for (CustPath p: threePaths)
				entry.add(p);
			items.addAll(entry);
		}

		// Kept so that a later toState saves the same positions again.
		availableItems = ravenState._availableItems;
		return items;
	}

	@Override
	public List solutionsFromState(RavenTestState ravenState)
	{
		List<CustPath> paths = buildPathPool();

		List<CustPath> solutions = new ArrayList<CustPath>();

		List<CustPath> fivePaths = new ArrayList<CustPath>();
		for (Integer index: ravenState._availableSolutions)
			fivePaths.add(paths.get(index));
		solutions.addAll(fivePaths);
		// Kept so that a later toState saves the same positions again.
		availableSolutions = ravenState._availableSolutions;
		return solutions;
	}

	/**
	 * Each call returns new path objects in a fixed order. A saved position refers to an entry by
	 * this order, so inserting or reordering entries changes what existing saved states restore.
	 */
	public List buildPathPool()
	{
		List pathPool = new ArrayList();
		Path p;

		// triangle
		p = new CustPath(Paint.Style.FILL_AND_STROKE);
		p.moveTo(0.1f, 0.1f);
		p.lineTo(0.9f, 0.1f);
		p.lineTo(0.5f, 0.9f);
		p.close();
		pathPool.add(p);

		// triangle
		p = new CustPath(Paint.Style.FILL_AND_STROKE);
		p.moveTo(0.1f, 0.1f);
		p.lineTo(0.9f, 0.3f);
		p.lineTo(0.4f, 0.9f);
		p.close();
		pathPool.add(p);

		// triangle
		p = new CustPath(Paint.Style.FILL_AND_STROKE);
		p.moveTo(0.3f, 0.2f);
		p.lineTo(0.7f, 0.3f);
		p.lineTo(0.3f, 0.8f);
		p.close();
		pathPool.add(p);

		// circle
		p = new CustPath(Paint.Style.FILL_AND_STROKE);
		p.addCircle(0.5f, 0.5f, 0.4f, Path.Direction.CCW);
		pathPool.add(p);

		// square
		p = new CustPath(Paint.Style.FILL_AND_STROKE);
		p.addRect(0.1f, 0.1f, 0.9f, 0.9f, Path.Direction.CCW);
		pathPool.add(p);

		// arc90
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 0, 90));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 90, 90));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 180, 90));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 270, 90));

		// arc180
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 0, 180));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 90, 180));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 180, 180));
		pathPool.add(createArcPath(0.1f, 0.1f, 0.9f, 0.9f, 270, 180));

		// wheel
		pathPool.add(createArcPath(0.3f, 0.1f, 0.7f, 0.9f, 0, 360));

		return pathPool;
	}
}
