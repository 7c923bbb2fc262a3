/*
 * Backs the entity list with prefix search over names. allItems holds the full list passed in, and
 * filteredItems, at first the same list object, is what rows, counts and ids are read from. The
 * filter builds a new list of copies whose names start with the query, ignoring case, and
 * publishResults swaps that list in and refreshes the view.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SelectEntity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import lorrivex.garsaro.Models.Entity;

import java.util.ArrayList;

import garsaro.R;

public class GroupsAdapter extends BaseAdapter implements Filterable {

    private ArrayList<Entity> allItems;
    private ArrayList<Entity> filteredItems;
    private LayoutInflater inflater;
    private ValueFilter valueFilter;

    GroupsAdapter(Context context, ArrayList<Entity> arrayList) {
        this.allItems = arrayList;
        // Both fields start as the same reference, so every entity is shown until a filter runs.
        this.filteredItems = allItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every search goes through one filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Entity getItem(int i) {
        return this.filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the filtered list, so one id can stand for different entities
        // after filtering.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // A non-empty list reports one view type per row, for example 40 rows give 40; an empty
        // list falls back to the superclass value.
        if (getCount() == 0) {
            return super.getViewTypeCount();
        } else {
            return getCount();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, parent, false);
        }

        // Rows read from the filtered list, matching getCount.
        Entity item = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView_name)).setText(item.name);

        return convertView;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<Entity> filterList = new ArrayList<>();
            for (int i = 0; i < allItems.size(); i++) {
                Entity entity = allItems.get(i);
                if (entity.name.toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                    // Copies are added, so filtered rows are separate objects from those in
                    // allItems.
                    filterList.add(entity.copy());
                }
            }
            results.count = filterList.size();
            results.values = filterList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the displayed list; allItems stays whole for the
            // next search.
            filteredItems = (ArrayList<Entity>) results.values;
            notifyDataSetChanged();
        }
    }
}
