/*
 * Extends the bottom navigation bar with a lookup of an item's icon view and a numeric badge on an
 * item. showBadge clears any old badge through removeBadge before adding one, so repeated calls
 * replace the badge instead of stacking it, and a count of zero only clears it.
 */
package lorrivex.garsaro.CustomControls;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garsaro.R;

/**
 * Кастомное меню отображения навигации
 */

public class BottomNavigationViewCustom extends BottomNavigationView {
    public BottomNavigationViewCustom(Context context) {
        super(context);
    }

    public BottomNavigationViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the menu position of the item with this id and takes the menu view's child at that
     * same position, which relies on the menu view holding one item view per menu item in menu
     * order; returns null when no item has the id.
     */
    public View getViewIcon(int id) {
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) this.getChildAt(0);
        Menu menu = this.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) {
                View v = bottomNavigationMenuView.getChildAt(i);
                return v.findViewById(R.id.icon);
            }
        }
        return null;
    }

    public void showBadge(int id, int count) {
        removeBadge(id);

        if (count == 0) {
            return;
        }

        BottomNavigationItemView bottomNavigationItemView = findViewById(id);
        View badge = LayoutInflater.from(getContext()).inflate(R.layout.layout_news_badge, this, false);
        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText("" + count);
        bottomNavigationItemView.addView(badge);
    }

    public void removeBadge(int id) {
        BottomNavigationItemView bottomNavigationItemView = findViewById(id);
        // A third child is taken to be the badge that showBadge appended, so nothing is removed
        // when no badge is present.
        if (bottomNavigationItemView.getChildCount() == 3) {
            bottomNavigationItemView.removeViewAt(2);
        }
    }
}
