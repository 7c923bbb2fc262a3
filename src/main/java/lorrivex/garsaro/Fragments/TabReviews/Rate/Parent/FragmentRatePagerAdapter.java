/*
 * Supplies the three pages of the rating flow and keeps each one it creates in
 * registeredFragments. The parent fragment saves and restores that array, and passes it on when a
 * review is sent. A page is built the first time getItem asks for its position.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.Parent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateCriteria.FragmentRateCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateMessage.FragmentRateMessage;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateTag.FragmentRateTags;

import java.util.ArrayList;

public class FragmentRatePagerAdapter extends FragmentPagerAdapter {

    /**
     * The slot index equals the page position. A slot stays null until its page is created here or
     * restored by the parent.
     */
    public Fragment[] registeredFragments = new Fragment[3];
    private ArrayList<RatingCriteria> arrayList_ratingCriteria;
    private ArrayList<RatingTag> arrayList_ratingTag;

    public FragmentRatePagerAdapter(FragmentManager fm,
                                    ArrayList<RatingCriteria> arrayList_itemCriteria,
                                    ArrayList<RatingTag> arrayList_itemTag) {
        super(fm);
        this.arrayList_ratingCriteria = arrayList_itemCriteria;
        this.arrayList_ratingTag = arrayList_itemTag;
    }

    @Override
    public Fragment getItem(int position) {
        // A slot already filled by the parent's restore is reused, so the pager and the parent
        // refer to the same instance.
        if (registeredFragments[position] == null) {
            // нет во фрагментах адаптера - создаем новый
            registeredFragments[position] = getNewFragment(position);
        }
        return registeredFragments[position];
    }

    private Fragment getNewFragment(int position) {
        if (position == 0) {
            return FragmentRateCriteria.newInstance(arrayList_ratingCriteria);
        } else if (position == 1) {
            return FragmentRateTags.newInstance(arrayList_ratingTag);
        } else {
            return new FragmentRateMessage();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
