/*
 * Builds an embedded-figures puzzle: nine drawings in unit coordinates plus five candidate answer
 * shapes. buildItems fills one flat list row by row, three paths per row, so positions 0-2, 3-5
 * and 6-8 form the rows. In each row the middle path is a single shape that also forms part of the
 * row's first path. buildSolutions returns the candidates separately, and the constructor only
 * sets the inherited instruction string resource.
 */
package com.dorsarix.raventest.creator.algembfigures;

import android.graphics.Path.Direction;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgEmbFigures extends RavenAlgBase {

	public RavenAlgEmbFigures() {
		instructionResId = R.string.instruction_emb_figures;
	}

	@Override
	public List buildItems() {

		// build 3X3 matrix of drawings

		CustPath pathA,pathB,pathC;
		
		// Each row is collected in path_list and then appended with addAll, so the order within a
		// row stays A, B, C.
		List items = new ArrayList();
		List path_list;

		// row 1
		path_list = new ArrayList();
		
		pathA = new CustPath();
		// Coordinates lie in the 0..1 range on both axes. For example, this square spans 0.2 to
		// 0.8 and the radius 0.2 circle centred at (0.5, 0.5) sits inside it.
		pathA.addRect(0.20f,0.20f,0.80f,0.80f, Direction.CCW);
		pathA.addCircle(0.5f, 0.5f, .2f, Direction.CCW);
		pathA.close();
		path_list.add(pathA);
		
		pathB = new CustPath();
		pathB.addCircle(0.5f, 0.5f, .2f, Direction.CCW);
		path_list.add(pathB);
		
		pathC = new CustPath();
		pathC.addRect(0.4f, 0.4f, 0.6f, 0.6f, Direction.CCW);
		pathC.addCircle(0.5f, 0.5f, 0.4f, Direction.CCW);
		pathC.close();
		path_list.add(pathC);
		
		items.addAll( path_list );

		// row 2
		path_list = new ArrayList();
		
		pathA = new CustPath();
		pathA.moveTo(0.5f, 0.1f);
		pathA.lineTo(0.9f, 0.8f);
		pathA.lineTo(0.1f, 0.8f);
		// Returning to (0.5, 0.1) draws the triangle's third side explicitly, before addRect
		// begins a separate square contour.
		pathA.lineTo(0.5f, 0.1f);
		pathA.addRect(0.4f, 0.4f, 0.6f, 0.6f, Direction.CCW);
		pathA.close();
		path_list.add(pathA);
		
		pathB = new CustPath();
		pathB.addRect(0.4f, 0.4f, 0.6f, 0.6f, Direction.CCW);
		path_list.add(pathB);
		
		pathC = new CustPath();
		pathC.addRect(0.1f, 0.1f, 0.9f, 0.9f, Direction.CCW);
		// moveTo starts the inner triangle as a new contour after the outer square.
		pathC.moveTo(0.5f, 0.3f);
		pathC.lineTo(0.7f, 0.7f);
		pathC.lineTo(0.3f, 0.7f);
		pathC.lineTo(0.5f, 0.3f);
		pathC.close();
		path_list.add(pathC);
		
		items.addAll( path_list );

		// row 3
		path_list = new ArrayList();
		
		pathA = new CustPath();
		pathA.moveTo(0.5f, 0.3f);
		pathA.lineTo(0.7f, 0.7f);
		pathA.lineTo(0.3f, 0.7f);
		pathA.lineTo(0.5f, 0.3f);
		pathA.addCircle(0.5f, 0.5f, 0.4f, Direction.CCW);
		pathA.close();
		path_list.add(pathA);
		
		pathB = new CustPath();
		pathB.moveTo(0.5f, 0.3f);
		pathB.lineTo(0.7f, 0.7f);
		pathB.lineTo(0.3f, 0.7f);
		pathB.lineTo(0.5f, 0.3f);
		path_list.add(pathB);
		
		pathC = new CustPath();
		pathC.moveTo(0.5f, 0.1f);
		pathC.lineTo(0.9f, 0.8f);
		pathC.lineTo(0.1f, 0.8f);
		pathC.lineTo(0.5f, 0.1f);
		// This small radius 0.1 circle sits inside the large triangle; the row's middle triangle
		// is not part of this path.
		pathC.addCircle(0.5f, 0.5f, .1f, Direction.CCW);
		pathC.close();
		path_list.add(pathC);
		
		items.addAll( path_list );

		return items;

	}

	@Override
	public List buildSolutions() {

		CustPath path;
		List solutions = new ArrayList();

		// solutions

		// right triangle
		path = new CustPath();
		path.moveTo(0.1f, 0.2f);
		path.lineTo(0.8f, 0.8f);
		path.lineTo(0.1f, 0.8f);
		path.lineTo(0.1f, 0.2f);
		solutions.add(path);

		// triangle
		path = new CustPath();
		path.moveTo(0.2f, 0.2f);
		path.lineTo(0.9f, 0.1f);
		path.lineTo(0.5f, 0.8f);
		path.close();
		solutions.add(path);

		// straight line
		path = new CustPath();
		// This is an open stroke from the top-left corner and, unlike the other candidates,
		// encloses no area.
		path.moveTo(0.0f, 0.0f);
		path.lineTo(1.0f, 0.4f);
		solutions.add(path);

		// circle
		path = new CustPath();
		path.addCircle(0.4f, 0.5f, .3f, Direction.CCW);
		solutions.add(path);

		// rectangle
		path = new CustPath();
		path.addRect(0.2f, 0.1f, 0.7f, 0.9f, Direction.CCW);
		solutions.add(path);

		return solutions;

	}
}
