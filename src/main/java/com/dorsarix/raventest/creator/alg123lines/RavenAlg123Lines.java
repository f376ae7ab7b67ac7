/*
 * Builds the line-counting puzzle: a 3x3 grid where each row starts from one straight stroke and
 * adds one more per cell, plus five wrong options built on the third row's figure. All coordinates
 * lie in the unit square. The base class reindexes both lists, shuffles each row, and adds a copy
 * of the grid's last cell as the correct option.
 */
package com.dorsarix.raventest.creator.alg123lines;

import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlg123Lines extends RavenAlgBase {

    public RavenAlg123Lines(){
        // The resource becomes the instruction text when the base class initializes or restores
        // the puzzle.
        instructionResId  = R.string.instruction_text_lines;
    }

    @Override
    public List buildItems(){

        // Cells are added row by row, three per row, because shuffleGroups shuffles items 0-2, 3-5
        // and 6-8 as separate rows.
        List items = new ArrayList();
        List group = new ArrayList();
        CustPath p1 ;
        {
            // Each cell repeats the strokes of the cell before it and adds one; moveTo starts
            // every stroke as its own sub-path so strokes are not joined.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.1f);
            p1.lineTo(0.9f,0.9f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.1f,0.1f);
            p1.lineTo(0.9f,0.9f);
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.1f,0.1f);
            p1.lineTo(0.9f,0.9f);
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            group.add(p1);


        }
        items.addAll(group);


        // A fresh list per row keeps addAll from adding earlier rows' cells again.
        group = new ArrayList();
        {
            p1 = new CustPath();
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            p1.moveTo(0.9f,0.1f);
            p1.lineTo(0.1f,0.9f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            p1.moveTo(0.9f,0.1f);
            p1.lineTo(0.1f,0.9f);
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            group.add(p1);
        }
        items.addAll(group);

        group = new ArrayList();

        {
            // Row three hangs short ticks at x 0.2 and 0.8 on opposite sides of the horizontal
            // line, the figure the options vary.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.2f,0.5f);
            p1.lineTo(0.2f,0.8f);
            group.add(p1);

            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.2f,0.5f);
            p1.lineTo(0.2f,0.8f);
            p1.moveTo(0.8f,0.2f);
            p1.lineTo(0.8f,0.5f);
            group.add(p1);

        }
        items.addAll(group);

        return items;
    }

    /**
     * Five options get indices 0-4 after reindex, so addCorrectOption appends the answer as index
     * 5. Each option varies the three-stroke figure of row three.
     */
    @Override
    public List buildSolutions() {
        List solutions = new ArrayList();
        CustPath p1 ;
        {
            // Adds a slanted line from (0.4, 0.2) to the upper tick's foot, four strokes in all.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.2f,0.5f);
            p1.lineTo(0.2f,0.8f);

            p1.moveTo(0.8f,0.2f);
            p1.lineTo(0.8f,0.5f);


            p1.moveTo(0.4f,0.2f);
            p1.lineTo(0.8f,0.5f);
            solutions.add(p1);


            // Adds a full vertical center line to the three-stroke figure.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.2f,0.5f);
            p1.lineTo(0.2f,0.8f);
            p1.moveTo(0.8f,0.2f);
            p1.lineTo(0.8f,0.5f);
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            solutions.add(p1);

            // Drops both ticks and combines horizontal, vertical and diagonal lines with a second
            // horizontal at y 0.3.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.5f,0.1f);
            p1.lineTo(0.5f,0.9f);
            p1.moveTo(0.1f,0.1f);
            p1.lineTo(0.9f,0.9f);
            p1.moveTo(0.1f,0.3f);
            p1.lineTo(0.9f,0.3f);
            solutions.add(p1);

            // Mirrors the ticks, lower one at x 0.8 and upper one at x 0.2, and adds a bottom line
            // at y 0.8.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.8f,0.5f);
            p1.lineTo(0.8f,0.8f);
            p1.moveTo(0.2f,0.2f);
            p1.lineTo(0.2f,0.5f);
            p1.moveTo(0.1f,0.8f);
            p1.lineTo(0.9f,0.8f);
            solutions.add(p1);

            // Both ticks hang below the line, at x 0.2 and 0.3, with a bottom line at y 0.8
            // joining their ends.
            p1 = new CustPath();
            p1.moveTo(0.1f,0.5f);
            p1.lineTo(0.9f,0.5f);
            p1.moveTo(0.2f,0.5f);
            p1.lineTo(0.2f,0.8f);
            p1.moveTo(0.3f,0.5f);
            p1.lineTo(0.3f,0.8f);
            p1.moveTo(0.1f,0.8f);
            p1.lineTo(0.9f,0.8f);
            solutions.add(p1);

        }

        return solutions;
    }

}
