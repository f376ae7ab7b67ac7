/*
 * Builds a nine-path item grid and five candidate paths, all drawn inside a 0.1 to 0.9 coordinate
 * range. In each row of three items, the first two figures share one line segment and the third
 * item is that shared segment alone.
 */
package com.dorsarix.raventest.creator.algsharedlines;

import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgSharedLines extends RavenAlgBase
{
	/**
	 * Only sets the instruction string; the paths come from the two build methods.
	 */
	public RavenAlgSharedLines()
	{
		instructionResId = R.string.instruction_shared_lines;
	}

	@Override
	public List buildItems()
	{
		// Items is one flat list of nine paths. Each braced block appends one row of three in
		// order, and subItems is only reused scratch.
		List items = new ArrayList();

		List subItems;
		Path p;

		{
			subItems = new ArrayList();

			p = new CustPath();
			p.moveTo(0.1f, 0.5f);
			p.lineTo(0.9f, 0.5f);
			p.moveTo(0.5f, 0.1f);
			p.lineTo(0.5f, 0.9f);
			// This is a horizontal plus a vertical stroke. The next path keeps the same vertical
			// stroke with a diagonal, and the row's third path is that common vertical alone.
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.5f, 0.1f);
			p.lineTo(0.5f, 0.9f);
			p.moveTo(0.1f, 0.1f);
			p.lineTo(0.9f, 0.9f);
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.5f, 0.1f);
			p.lineTo(0.5f, 0.9f);
			subItems.add(p);

			items.addAll(subItems);
		}

		{
			subItems = new ArrayList();

			p = new CustPath();
			// A square from 0.2 to 0.8 with a horizontal midline; the second path shares only the
			// midline, which the third path repeats.
			p.addRect(0.2f, 0.2f, 0.8f, 0.8f, Path.Direction.CCW);
			p.moveTo(0.2f, 0.5f);
			p.lineTo(0.8f, 0.5f);
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.2f, 0.5f);
			p.lineTo(0.8f, 0.5f);
			p.moveTo(0.1f, 0.9f);
			p.lineTo(0.9f, 0.1f);
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.2f, 0.5f);
			p.lineTo(0.8f, 0.5f);
			subItems.add(p);

			items.addAll(subItems);
		}

		{
			subItems = new ArrayList();

			p = new CustPath();
			p.moveTo(0.1f, 0.1f);
			p.lineTo(0.9f, 0.9f);
			p.moveTo(0.9f, 0.1f);
			p.lineTo(0.1f, 0.9f);
			// Both diagonals; the next path shares the 0.1,0.1 to 0.9,0.9 diagonal, which is also
			// the row's third path.
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.1f, 0.1f);
			p.lineTo(0.9f, 0.9f);
			p.moveTo(0.5f, 0.1f);
			p.lineTo(0.5f, 0.9f);
			subItems.add(p);

			p = new CustPath();
			p.moveTo(0.1f, 0.1f);
			p.lineTo(0.9f, 0.9f);
			subItems.add(p);

			items.addAll(subItems);
		}

		return items;
	}

	@Override
	public List buildSolutions()
	{
		// Five candidates in fixed order. Several reuse parts of the items, such as the vertical
		// centre stroke and the 0.2 to 0.8 square.
		List solutions = new ArrayList();

		Path p;

		p = new CustPath();
		p.moveTo(0.5f, 0.1f);
		p.lineTo(0.9f, 0.9f);
		solutions.add(p);

		p = new CustPath();
		p.moveTo(0.5f, 0.1f);
		p.lineTo(0.5f, 0.9f);
		solutions.add(p);

		p = new CustPath();
		p.moveTo(0.1f, 0.8f);
		p.lineTo(0.9f, 0.5f);
		solutions.add(p);

		p = new CustPath();
		p.moveTo(0.1f, 0.3f);
		p.lineTo(0.9f, 0.9f);
		p.moveTo(0.9f, 0.1f);
		p.lineTo(0.1f, 0.6f);
		solutions.add(p);

		p = new CustPath();
		p.addRect(0.2f, 0.2f, 0.8f, 0.8f, Path.Direction.CCW);
		solutions.add(p);

		return solutions;
	}
}
