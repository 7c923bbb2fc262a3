/*
 * Shows teachers in a ListView, each row with a name, a star rating and a count followed by its
 * Russian plural word, and supports prefix search and two sort orders. allItems stays the full
 * source, while filtering and sorting act on the shown list. getCount, getItem and getView all
 * read the shown list, so ListView positions refer to it.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.Collections;

import garsaro.R;

/**
 * filteredItems is the list shown. It starts as the same object as allItems, and each filter
 * run replaces it with a new list.
 */
public class TeacherAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Teacher> allItems;
    private LayoutInflater inflater;
    private ValueFilter valueFilter;

    private ArrayList<Teacher> filteredItems;


    public TeacherAdapter(LayoutInflater inflater, ArrayList<Teacher> allItems) {

        this.allItems = allItems;
        this.filteredItems = allItems;
        this.inflater = inflater;
    }


    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Teacher getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sorts the shown list in place and redraws. Before any search that list is allItems itself,
     * so the new order also carries into later searches. After a search only the filtered list is
     * reordered, and the next search rebuilds from allItems in its own order. An unknown ID leaves
     * the order unchanged.
     */
    public void sortBy(int sortingID){
        switch (sortingID) {

            case R.id.chip_sort_by_rating_desc:
                Collections.sort(filteredItems, Teacher.COMPARE_BY_RATING_DESC);
                break;

            case R.id.chip_sort_by_reviews_count:
                // Reverses the count comparator so teachers with the most ratings come first.
                Collections.sort(filteredItems, Collections.reverseOrder(Teacher.COMPARE_BY_REVIEW_COUNT));
                break;

        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Teacher teacher = getItem(position);

        // Rows are recycled: a passed-in convertView is reused and every field below is set again,
        // so nothing is left over from the teacher it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_for_review, parent, false);
        }

        TextView textView_name = convertView.findViewById(R.id.textView_name);
        textView_name.setText(teacher.name);

        SimpleRatingBar ratingBar = convertView.findViewById(R.id.ratingBar);

        // A rating of exactly 0 hides the stars instead of showing an empty bar.
        if (teacher.ratingValue != 0) {
            ratingBar.setRating((float)teacher.ratingValue);
            ratingBar.setVisibility(View.VISIBLE);

        } else {
            ratingBar.setVisibility(View.GONE);
        }

        ratingBar.invalidate();

        TextView textView_reviewCount = convertView.findViewById(R.id.textView_reviewCount);
        textView_reviewCount.setText(teacher.reviewCount + " " + getReviewInfo(teacher.reviewCount));

        return convertView;
    }

    // Russian plural form of "rating" for the given count
    private String getReviewInfo(int count) {

        // For example, 15 gives "оценок" because 15 % 100 is 15. 21 gives "оценка" because 21 %
        // 100 is 21 and 21 % 10 is 1. 3 gives "оценки", and 0 falls through to "оценок".
        if ((count % 100 >= 5 && count % 100 <= 19) || count%10 >= 5) return "оценок";

        else if (count%10 == 1) return "оценка";
        else if (count%10 >= 1 && count%10 <= 4) return "оценки";

        return "оценок";
    }

    @Override
    public Filter getFilter() {

        // One filter is created on first use and reused for every query.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Teacher> filterList = new ArrayList<>();

            for (int i = 0; i < allItems.size(); i++) {

                Teacher teacher = allItems.get(i);

                // Matches the start of the whole name, ignoring case. An empty query matches every
                // teacher, so clearing the search shows them all again, as copies.
                if (teacher.name.toUpperCase().startsWith(constraint.toString().toUpperCase())) {

                    filterList.add(teacher.copy());

                }
            }
            results.count = filterList.size();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, which Filter runs on a worker thread.
            // From this point filteredItems is a separate list from allItems.
            filteredItems = (ArrayList<Teacher>) results.values; // has the filtered values

            notifyDataSetChanged(); // notifies the data with new filtered values

        }
    }
}
