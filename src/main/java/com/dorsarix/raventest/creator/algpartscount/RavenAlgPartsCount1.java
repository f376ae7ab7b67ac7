/*
 * Builds a line-counting puzzle. getSourcePaths draws nine figures from separate straight strokes,
 * each moveTo starting a new stroke. buildItems copies them into the flat item list in index order
 * 0-8, three per row. The stroke counts per row are 2, 2, 3, then 1, 1, 1, then 2, 2, 2.
 * buildSolutions returns five answer paths with 1, 1, 1, 3 and 3 strokes.
 */
package com.dorsarix.raventest.creator.algpartscount;

import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgPartsCount1 extends RavenAlgBase {
	
	public RavenAlgPartsCount1() {
		instructionResId = R.string.instruction_parts_count;
	}

	@Override
	public List buildItems() {
		
		List items = new ArrayList();
		// buildItems needs at least nine source paths, since fewer would make paths.get throw
		// IndexOutOfBoundsException. The cast to CustPath holds because every entry getSourcePaths
		// adds is a CustPath.
		List paths = getSourcePaths();
		List<Path> row;

		// Each row list gathers three consecutive indices before being appended, so the item order
		// equals the source order.
		row = new ArrayList();
		for (int i = 0; i < 3; i++)
			row.add((CustPath) paths.get(i));
		items.addAll(row);

		row = new ArrayList();
		for (int i = 3; i < 6; i++)
			row.add((CustPath) paths.get(i));
		items.addAll(row);

		row = new ArrayList();
		for (int i = 6; i < 9; i++)
			row.add((CustPath) paths.get(i));
		items.addAll(row);
		
		return items;
	}

	
	public List getSourcePaths() {

		List paths = new ArrayList<Path>();

		CustPath path;

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 1.0f);
		path.moveTo(1.0f, 0.0f);
		path.lineTo(0.0f, 1.0f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.5f, 0.0f);
		path.lineTo(0.5f, 1.0f);
		path.moveTo(0.0f, 0.5f);
		path.lineTo(1.0f, 0.5f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.3f, 0.0f);
		path.lineTo(0.3f, 1.0f);
		path.moveTo(0.5f, 0.0f);
		path.lineTo(0.5f, 1.0f);
		path.moveTo(0.8f, 0.0f);
		path.lineTo(0.8f, 1.0f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(1.0f, 0.0f);
		path.lineTo(0.0f, 1.0f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 0.4f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(1.0f, 0.4f);
		path.lineTo(0.5f, 1.0f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 1.0f);
		path.moveTo(1.0f, 0.0f);
		// The second stroke ends at the centre (0.5, 0.5), where it meets the first diagonal.
		path.lineTo(0.5f, 0.5f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(0.5f, 1.0f);
		// A moveTo to the point where the previous line ended still starts a second stroke, giving
		// a V of two strokes rather than one continuous line.
		path.moveTo(0.5f, 1.0f);
		path.lineTo(1.0f, 0.0f);
		paths.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 0.5f);
		path.moveTo(0.0f, 1.0f);
		// The second stroke stops at (0.5, 0.25), which lies on the first line (y = 0.5 · x at x =
		// 0.5), so the strokes meet without crossing.
		path.lineTo(0.5f, 0.25f);
		paths.add(path);

		return paths;

	}

	@Override
	public List buildSolutions() {

		CustPath path;
		List solutions = new ArrayList();

		// solutions

		path = new CustPath();
		path.moveTo(1.0f, 0.0f);
		path.lineTo(0.0f, 1.0f);
		solutions.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 1.0f);
		solutions.add(path);

		path = new CustPath();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 0.4f);
		solutions.add(path);

		path = new CustPath();
		path.moveTo(0.3f, 0.0f);
		path.lineTo(0.3f, 1.0f);
		path.moveTo(0.5f, 0.0f);
		path.lineTo(0.5f, 1.0f);
		path.moveTo(0.8f, 0.0f);
		path.lineTo(0.8f, 1.0f);
		solutions.add(path);
		
		path = new CustPath();
		// Three horizontal strokes at y = 0.3, 0.5 and 0.7 give the same count as the three
		// vertical strokes above.
		path.moveTo(0.0f, 0.3f);
		path.lineTo(1.0f, 0.3f);
		path.moveTo(0.0f, 0.5f);
		path.lineTo(1.0f, 0.5f);
		path.moveTo(0.0f, 0.7f);
		path.lineTo(1.0f, 0.7f);
		solutions.add(path);

		return solutions;

	}
}
