/*
 * Binds each FormulaInfo to a list row. getView inflates a row or reuses a recycled one, keeps its
 * five TextViews in a ResultViewHolder stored on the view's tag, and then sets every text,
 * visibility and click listener again. A separator item shows only the rating text, and clicking
 * it opens AppRater's prompt. The constructor must receive an Activity, because both the inflater
 * and the rating prompt cast the context to one.
 */
package app.adapter;

import com.dorsarix.R;

import app.ads.FormulaInfo;
import app.sequence.math.AppRater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen's result list: one row per FormulaInfo with its method, formula and next number,
 * or the rating row for a separator item. Rows are reused through a view holder.
 */
public class ResultAdapter extends ArrayAdapter<FormulaInfo> {
    int layoutResId;
    Context context;
    LayoutInflater inflater = null;
    public int selectedPosition = -1;

    /**
     * One listener is shared by every rating row. Its cast to Activity works because the
     * constructor has already made the same cast.
     */
    final View.OnClickListener rateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppRater.maybeShowRatePrompt((Activity)context);
        }
    };

    public ResultAdapter(Context context, int layoutResourceId, ArrayList<FormulaInfo> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResId = layoutResourceId;
        this.context = context;
        // The context must be an Activity, otherwise this cast throws.
        inflater = ((Activity)context).getLayoutInflater();
    }

    /**
     * Called before each search: no row is selected any more.
     */
    public void reset() {
        selectedPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ResultViewHolder holder;

        if (rowView == null) {
            // Passing false leaves attaching the row to the ListView, while parent still supplies
            // the layout parameters.
            rowView = inflater.inflate(layoutResId, parent, false);
            holder = new ResultViewHolder();
            holder.rateText = rowView.findViewById(R.id.rate_text);
            holder.methodText = rowView.findViewById(R.id.method_text);
            holder.expressionText = rowView.findViewById(R.id.expression_text);
            holder.nextNumberText = rowView.findViewById(R.id.next_number_text);
            holder.detailsText = rowView.findViewById(R.id.details_text);
            // The holder is stored on the view's tag, so a recycled row skips the five
            // findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (ResultViewHolder)rowView.getTag();
        }

        FormulaInfo item = getItem(position);
        // Visibility is set on both branches because a recycled row keeps the state of the item it
        // showed before.
        int resultVisibility = item.separator ? View.GONE : View.VISIBLE;
        holder.rateText.setVisibility(item.separator ? View.VISIBLE : View.GONE);
        holder.methodText.setVisibility(resultVisibility);
        holder.expressionText.setVisibility(resultVisibility);
        holder.nextNumberText.setVisibility(resultVisibility);
        holder.methodText.setText(item.method);
        holder.expressionText.setText(item.expression);
        // R.string.result_next is used as a format string, with nextNumber as its one argument.
        holder.nextNumberText.setText(context.getString(R.string.result_next, item.nextNumber));
        holder.detailsText.setText(item.details);
        // FormulaInfo starts details as "", so a row whose details were never set hides the view.
        holder.detailsText.setVisibility(item.separator || item.details.isEmpty() ? View.GONE : View.VISIBLE);
        // The rating row takes its own clicks, so the list does not open the detail screen for it.
        if (item.separator) {
            rowView.setOnClickListener(rateClick);
        } else {
            // Setting a listener also makes a view clickable, and setting null does not undo that.
            // setClickable(false) clears it on a row that was a rating row before, so the list
            // receives taps on result rows again.
            rowView.setOnClickListener(null);
            rowView.setClickable(false);
        }

        return rowView;
    }

    static class ResultViewHolder {
        TextView rateText;
        TextView methodText;
        TextView expressionText;
        TextView nextNumberText;
        TextView detailsText;
    }
}
