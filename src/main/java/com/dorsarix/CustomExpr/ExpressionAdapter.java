/*
 * Binds ExpressionItem objects to list rows using a view holder. A row is inflated once, and its
 * four text views are cached in an ExpressionViewHolder stored as the row's tag; a reused row gets
 * its holder back from that tag. Each bind fills the texts, shows either the simple or the
 * even/odd section according to the item's type, and hides the description block when it is blank.
 * The context must be an Activity, because the constructor casts it to get the layout inflater.
 */
package com.dorsarix.CustomExpr;

import com.dorsarix.R;

import app.ads.FormulaInfo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;

public class ExpressionAdapter extends ArrayAdapter {
    int layoutResId;
    Context context;
    LayoutInflater inflater = null;
    String sortMode = "";
    public int selectedPosition = -1;

    public ExpressionAdapter(Context context, int layoutResourceId, ArrayList objects) {
        super(context, layoutResourceId, objects);
        this.layoutResId = layoutResourceId;
        this.context = context;
        // The cast throws ClassCastException if the context is not an Activity.
        inflater = ((Activity)context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ExpressionViewHolder holder = null;

        // Only new rows are inflated and given a holder; a convertView passed back by the list is
        // reused with the holder kept in its tag.
        if (rowView == null) {
            rowView = inflater.inflate(layoutResId, parent, false);
            holder = new ExpressionViewHolder();

            holder.expressionText = rowView.findViewById(R.id.expressionText);
            holder.evenExpressionText = rowView.findViewById(R.id.evenExpressionText);
            holder.oddExpressionText = rowView.findViewById(R.id.oddExpressionText);
            holder.descriptionText = rowView.findViewById(R.id.descriptionText);

            rowView.setTag(holder);
        } else {
            holder = (ExpressionViewHolder)rowView.getTag();
        }

        if (super.getCount() > 0) {
            holder.expressionText.setText(((ExpressionItem)getItem(position)).expression);
            holder.evenExpressionText.setText(((ExpressionItem)getItem(position)).evenExpression);
            holder.oddExpressionText.setText(((ExpressionItem)getItem(position)).oddExpression);
            holder.descriptionText.setText(((ExpressionItem)getItem(position)).description);

            // The section layouts are looked up on every bind because the holder caches only the
            // text views.
            LinearLayout evenOddHeader = rowView.findViewById(R.id.evenOddHeader);
            LinearLayout evenOddBody = rowView.findViewById(R.id.evenOddBody);
            LinearLayout simpleLayout = rowView.findViewById(R.id.simpleLayout);
            LinearLayout descriptionLayout = rowView.findViewById(R.id.descriptionLayout);

            if (((ExpressionItem)getItem(position)).type == ExpressionItem.ExpressionType.SIMPLE_EXPR) {
                evenOddHeader.setVisibility(View.GONE);
                evenOddBody.setVisibility(View.GONE);
                simpleLayout.setVisibility(View.VISIBLE);
            } else {
                evenOddHeader.setVisibility(View.VISIBLE);
                evenOddBody.setVisibility(View.VISIBLE);
                simpleLayout.setVisibility(View.GONE);
            }

            // This checks the text just set, so a description that is only whitespace also hides
            // the block.
            if (holder.descriptionText.getText().toString().trim().equals("")) descriptionLayout.setVisibility(View.GONE);
            else descriptionLayout.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    @Override
    public void sort (Comparator comparator) {
        if (comparator.equals(FormulaInfo.compareByFitness)) sortMode = "COMPARE_BY_FITNESS";
        super.sort(comparator);
    }

    static class ExpressionViewHolder {
        TextView expressionText;
        TextView evenExpressionText;
        TextView oddExpressionText;
        TextView descriptionText;
    }
}
