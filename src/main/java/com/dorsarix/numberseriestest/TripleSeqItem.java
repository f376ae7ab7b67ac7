package com.dorsarix.numberseriestest;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of three text views from tripleseqitem_layout. Scoring reads and colors only the center
 * one, via getCenterControl.
 */
public class TripleSeqItem extends LinearLayout {

    private TextView leftControl;
    private TextView centerControl;
    private TextView rightControl;

    public TripleSeqItem(Context context) {
        super(context);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.tripleseqitem_layout, this, true);
        setOrientation(HORIZONTAL);

        leftControl = findViewById(R.id.left_control);
        centerControl = findViewById(R.id.center_control);
        rightControl = findViewById(R.id.right_control);
    }

    // Method to get the center TextView
    public TextView getCenterControl() {
        return centerControl;
    }

    // Method to set text for the center TextView
    public void setCenterText(String text) {
        centerControl.setText(text);
    }

    // Method to set text for the left TextView
    public void setLeftText(String text) {
        leftControl.setText(text);
    }

    // Method to set text for the right TextView
    public void setRightText(String text) {
        rightControl.setText(text);
    }
}
