/*
 * Extends the graphics Path with drawing attributes (color, stroke width, paint style, fill flag),
 * a selection flag, an index and an optional nested subPath. The copy constructor duplicates the
 * geometry and every attribute, and copies the subPath recursively. The other constructors set
 * only the style and, where given, the color and width.
 */
package com.dorsarix.raventest;

import android.graphics.Paint;
import android.graphics.Path;

public class CustPath extends Path
{
    public int color=0;

    public float strokeWidth=0f;
    boolean selected = false;
    public CustPath subPath = null;
    public int index = 0;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean val) {
        this.selected = val;
    }

    public Paint.Style strokeStyle;
    public boolean filled = false;

    public CustPath()
    {
        strokeStyle = Paint.Style.STROKE;
    }

    //Creates a copy of toCopy
    public CustPath(CustPath toCopy) {
        super(toCopy);
        // Attributes are copied only from a non-null source.
        if (toCopy != null)
        {        
            this.strokeStyle = toCopy.strokeStyle;
            this.color = toCopy.color;
            this.strokeWidth = toCopy.strokeWidth;
            this.selected = toCopy.selected;
            this.index = toCopy.index;
            this.filled = toCopy.filled;
            // A path whose subPath is itself gets no subPath, which keeps the recursive copy from
            // looping forever.
            if (toCopy.subPath != null && toCopy.subPath != toCopy)
                this.subPath = new CustPath(toCopy.subPath); // Deep copy of subpath.
            else
                this.subPath = null;
        }
    }

    public CustPath(Paint.Style strokeStyle)
    {
        this.strokeStyle = strokeStyle;
    }

    /**
     * Copies only the geometry; color, strokeWidth, selection and subPath keep their defaults.
     */
    public CustPath(CustPath toCopy, Paint.Style strokeStyle)
    {
        super(toCopy);
        this.strokeStyle = strokeStyle;
    }

    public CustPath(int color, float strokeWidth)
    {
        strokeStyle = Paint.Style.STROKE;
        this.color = color;	
        this.strokeWidth = strokeWidth;
    }
}
