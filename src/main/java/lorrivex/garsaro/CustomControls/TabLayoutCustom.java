/*
 * Builds and updates the custom views of the day and week tabs. initializeWeeks fills the bar with
 * two week tabs. refreshDays gives the existing day tabs new views and then calls setDatesInDays,
 * which writes each day's date and shows the dot on today's tab only while the current week is
 * shown. setDatesInDays and setDotVisibility read those custom views, so the views must be set
 * first.
 */
package lorrivex.garsaro.CustomControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import garsaro.BuildConfig;
import garsaro.R;

/**
 * Кастомная вкладка отображения дней и недель
 */

public class TabLayoutCustom extends TabLayout {

    public TabLayoutCustom(Context context) {
        super(context);
    }

    public TabLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LinearLayout linearLayout = (LinearLayout) getChildAt(0);

    /**
     * The selected state is added first because a StateListDrawable uses the first state set that
     * matches, and the empty set matches every state.
     */
    private StateListDrawable getStateListDrawableBlack() {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[] {android.R.attr.state_selected}, this.getBackgroundDrawable(R.attr.colorPrimaryDark));
        res.addState(new int[] {}, this.getBackgroundDrawable(R.attr.colorPrimary));
        return res;
    }

    /**
     * Resolves the attribute against the style resource held in selectedThemeId and loads the
     * drawable it references; an absent attribute gives resource id 0.
     */
    private Drawable getBackgroundDrawable(int colorID) {
        Context context = getContext();
        AppVariables appVariables = AppVariables.getInstance();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(appVariables.selectedThemeId, new int[]{colorID});
        int backgroundResource = typedArray.getResourceId(0, 0);
        return getResources().getDrawable(backgroundResource);
    }

    /**
     * Tabs without a custom view are skipped; a pos outside the tab range hides every dot.
     */
    public void setDotVisibility(int pos) {
        for (int i = 0; i < this.getTabCount(); i++) {
            View v = getTabAt(i).getCustomView();
            if (v == null) {
                continue;
            }
            ImageView dot = v.findViewById(R.id.imageView_dot);
            dot.setVisibility(i == pos ? View.VISIBLE : View.GONE);
        }
    }

    public void setDatesInDays(int currentWeek) {
        // Today's dot and this week's dates are used only when the requested week equals the
        // current week; for the other week the dates come from the following calendar week.
        boolean isMondayVisible = currentWeek == AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);

        // получаем текущую дату, время и день недели
        // Weeks are counted as getCurrentWeekOfYear counts them, and moved by add, which carries
        // the year, so a week one that starts in late December keeps its dates.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.add(Calendar.WEEK_OF_YEAR, AppConstants.getCurrentWeekOfYear() - cal.get(Calendar.WEEK_OF_YEAR));

        if (!isMondayVisible) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }

        SimpleDateFormat df = new SimpleDateFormat("dd.MM");
        // Index of today's tab: a value of 3 from getCurrentDayOfWeek marks tab 2.
        int day = AppConstants.getCurrentDayOfWeek() - 1;
        int count = getTabCount();
        for (int i = 0; i < count; i++) {
            // Calendar.MONDAY is 2, so tab 0 gets Monday's date, tab 1 Tuesday's and so on within
            // the week chosen above.
            cal.set(Calendar.DAY_OF_WEEK, 2 + i);
            String dateString = df.format(cal.getTime());
            View v = getTabAt(i).getCustomView();
            TextView tv = v.findViewById(R.id.textView_date);
            tv.setText(dateString);
            ImageView dot = v.findViewById(R.id.imageView_dot);
            dot.setVisibility(isMondayVisible && i == day ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshDays(int currentWeek) {
        String[] names = AppConstants.getDays();
        // Tabs are addressed by the index of each day name, so the bar must already hold at least
        // as many tabs as getDays returns.
        for (int i = 0; i < names.length; i++) {
            String day = names[i];
            View v = getDayTab(day, i);
            getTabAt(i).setCustomView(v);
        }
        setDatesInDays(currentWeek);
    }

    private View getDayTab(String string, int pos) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_day, null, false);
        TextView tv = v.findViewById(R.id.textView_tab);
        tv.setText(string);
        tv = v.findViewById(R.id.textView_date);
        // This date text is replaced when refreshDays goes on to call setDatesInDays.
        tv.setText("" + (pos + 10));
        return v;
    }

    public void initializeWeeks() {
        // Old tabs are removed first, so each call leaves exactly two tabs, named from the first
        // two BASE_WEEKS_NAMES entries.
        removeAllTabs();
        for (int i = 0; i < 2; i++) {
            Tab tab = newTab();
            View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_week, null, false);
            TextView tv = v.findViewById(R.id.textView_tab);
            tv.setText(BuildConfig.BASE_WEEKS_NAMES[i]);
            tab.setCustomView(v);
            addTab(tab);
        }
    }
}
