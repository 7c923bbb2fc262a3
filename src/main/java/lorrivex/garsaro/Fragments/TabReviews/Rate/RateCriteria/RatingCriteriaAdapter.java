/*
 * A list adapter that binds each RatingCriteria to a row showing its title, its description and a
 * RatingBar. A choice on the bar is written back into the criterion's value. The owning screen is
 * then asked to recheck its Next button through InterfaceButtonNext, and the list is redrawn.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.RateCriteria;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Rate.InterfaceButtonNext;

import java.util.ArrayList;

import garsaro.R;

public class RatingCriteriaAdapter extends BaseAdapter {

    private ArrayList<RatingCriteria> ratingCriteria;
    private LayoutInflater inflater;
    private InterfaceButtonNext interfaceButtonNext;

    public RatingCriteriaAdapter(LayoutInflater inflater, ArrayList<RatingCriteria> ratingCriteria,
                                 InterfaceButtonNext interfaceButtonNext) {
        super();
        this.ratingCriteria = ratingCriteria;
        this.inflater = inflater;
        this.interfaceButtonNext = interfaceButtonNext;
    }

    @Override
    public int getCount() {
        return ratingCriteria.size();
    }

    @Override
    public RatingCriteria getItem(int position) {
        return ratingCriteria.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycled rows arrive with old text and bar state, and everything below rebinds them.
        if (view == null) {
            view = inflater.inflate(R.layout.item_criteria_for_rate, parent, false);
        }

        final RatingCriteria ratingCriteria = getItem(position);

        TextView title = view.findViewById(R.id.textView_title);
        TextView description = view.findViewById(R.id.textView_description);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        title.setText(ratingCriteria.title);
        description.setText(ratingCriteria.description);

        // A new listener is set on every bind so that a recycled bar writes into the criterion now
        // shown in its row, not the one it showed before.
        ratingBar.setRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(int newValue) {
                ratingCriteria.value = newValue;
                interfaceButtonNext.refreshButtonEnabled();
                notifyDataSetChanged();
            }
        });
        // The bar is restored after the listener is set, so restoring a nonzero value also goes
        // through the listener and writes the same value back. A stored 4 selects the fourth
        // option, and 0 means unrated and clears the styling.
        if (ratingCriteria.value != 0) {
            ratingBar.setCurrentRating((int) ratingCriteria.value);
        } else {
            ratingBar.clearSelections();
        }

        return view;
    }
}
