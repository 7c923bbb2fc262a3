/*
 * Feeds a ListView from a list of Bookmark objects held by reference, so the owner changes the
 * list and calls notifyDataSetChanged to refresh it. Rows reuse convertView when one is given, and
 * only the bookmark text is bound.
 */
package lorrivex.garsaro.Fragments.TabBookmarks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorrivex.garsaro.Models.Bookmark;

import java.util.ArrayList;

import garsaro.R;

public class BookmarkAdapter extends BaseAdapter {
    ArrayList<Bookmark> bookmarks;
    LayoutInflater inflater;

    public BookmarkAdapter(LayoutInflater inflater,ArrayList<Bookmark> bookmarks){
        this.bookmarks = bookmarks;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added at the front or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = inflater.inflate(R.layout.item_bookmark, parent, false);
        } else {
            rootView = convertView;
        }

        final Bookmark bookmark = getItem(position);
        TextView textView = rootView.findViewById(R.id.textView_bookmark);
        textView.setText(bookmark.bookmark);

        return rootView;
    }
}
