/*
 * Supplies the schedule pager with day pages. Each page is taken from the static
 * FragmentSchedule.fragmentDays array, and the build constant BASE_DAYS_COUNT fixes how many pages
 * there are.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule.ViewPager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentDay;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;

import garsaro.BuildConfig;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FragmentDay getItem(int position) {
        // The pager asks for positions 0 to getCount() - 1, so fragmentDays must hold at least
        // BASE_DAYS_COUNT entries.
        return FragmentSchedule.fragmentDays[position];
    }

    @Override
    public int getCount() {
        return BuildConfig.BASE_DAYS_COUNT;
    }
}
