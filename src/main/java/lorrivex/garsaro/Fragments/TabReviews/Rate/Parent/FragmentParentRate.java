/*
 * Hosts a three-step rating flow for one teacher inside a pager whose pages come from
 * FragmentRatePagerAdapter. The teacher and both lists arrive in the fragment arguments. The
 * adapter's registeredFragments array is the shared state: it is saved into the instance state and
 * restored from it under indexed keys, and sendReview passes it with the teacher to SendReview.
 * Child pages move the flow forward by calling setNextPage. That method steps on from currentPage,
 * which the page-change listener keeps up to date.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.Parent;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Rate.InterfaceFragmentParentRate;
import lorrivex.garsaro.Fragments.TabReviews.Rate.SendReview;

import java.util.ArrayList;
import java.util.HashMap;

import garsaro.R;

public class FragmentParentRate extends Fragment
        implements InterfaceFragmentParentRate {

    private static final String TAG_CRITERIA = "criteria";
    private static final String TAG_TAGS = "tags";
    private static final String TAG_TEACHER = "teacher";

    private final String TAG_CURRENT_PAGE = "currentPage";
    public Teacher teacher;
    private AsyncTask<Void, Void, HashMap<String, String>> asyncTask_sendReview;
    private View rootView;
    private CustomViewPager viewPager;
    private FragmentRatePagerAdapter viewPagerAdapter;
    private int currentPage;

    /**
     * Packs the teacher and both lists into the arguments as Serializable values so onCreate can
     * rebuild them when the system recreates the fragment.
     */
    public static FragmentParentRate newInstance(Teacher teacher,
                                                 ArrayList<RatingCriteria> arrayList_itemCriteria,
                                                 ArrayList<RatingTag> arrayList_itemTag) {
        FragmentParentRate fragment = new FragmentParentRate();
        Bundle args = new Bundle();
        args.putSerializable(TAG_CRITERIA, arrayList_itemCriteria);
        args.putSerializable(TAG_TAGS, arrayList_itemTag);
        args.putSerializable(TAG_TEACHER, teacher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<RatingCriteria> arrayList_itemCriteria = (ArrayList<RatingCriteria>)
                    bundle.getSerializable(TAG_CRITERIA);
            ArrayList<RatingTag> arrayList_itemTag = (ArrayList<RatingTag>)
                    bundle.getSerializable(TAG_TAGS);
            teacher = (Teacher) bundle.getSerializable(TAG_TEACHER);
            // The adapter works with the child fragment manager, so the page fragments belong to
            // this fragment rather than to the activity.
            viewPagerAdapter = new FragmentRatePagerAdapter(getChildFragmentManager(),
                    arrayList_itemCriteria,
                    arrayList_itemTag);
        }

        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            // On recreation the saved page index and each page fragment come back. The loop bound
            // of 3 matches the adapter's page count. Storing the pages in registeredFragments
            // means getItem and sendReview see the restored instances instead of building new
            // ones.
            currentPage = savedInstanceState.getInt(TAG_CURRENT_PAGE);
            for (int i = 0; i < 3; i++) {
                Fragment fragment = getChildFragmentManager()
                        .getFragment(savedInstanceState, "FragmentRate[" + i + "]");
                viewPagerAdapter.registeredFragments[i] = fragment;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_CURRENT_PAGE, currentPage);

        // Each page is stored under the key "FragmentRate[i]", the same key onCreate reads back.
        for (int i = 0; i < viewPagerAdapter.registeredFragments.length; i++) {
            Fragment fragment = viewPagerAdapter.registeredFragments[i];
            getChildFragmentManager().putFragment(outState, "FragmentRate[" + i + "]", fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // если вью не проинициализирована, проиниализировать
        if (rootView == null) {
            // инициализация
            rootView = inflater.inflate(R.layout.fragment_rate_parent, container, false);
            initializeViewPager();
        }
        // The view is kept in rootView, so a later onCreateView returns the same tree with its
        // pager, and initializeViewPager runs once per fragment instance.
        return rootView;
    }

    private void initializeViewPager() {
        // Setting the offscreen limit to the page count (3) keeps all pages alive at once, so what
        // the user entered on one step stays while another step is shown.
        viewPager = rootView.findViewById(R.id.viewPager);
        // установить количество страниц
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        // установить адаптер
        viewPager.setAdapter(viewPagerAdapter);
        // включить листание
        viewPager.setPagingEnabled(true);
        // установить позицию на вьюпейджер
        viewPager.setCurrentItem(currentPage);
        // выключить листание
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Recording the selected page lets onSaveInstanceState keep it and lets
                // setNextPage step forward from it.
                currentPage = i;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        ActivityMain activityMain = (ActivityMain) getActivity();
        // The action bar title becomes the teacher's name each time this screen resumes. The null
        // check covers a fragment that is no longer attached to an activity.
        if (activityMain != null) activityMain.refreshActionBar(teacher.name);
    }

    @Override
    public void setNextPage() {
        // Called by child pages: from page 0 it moves to 1, from 1 to 2.
        viewPager.setCurrentItem(currentPage + 1);
    }

    @Override
    public void sendReview() {
        // SendReview receives the teacher and the page fragment array itself, not a copy, so it
        // works with the pages as they stand when this is called.
        new SendReview(teacher, viewPagerAdapter.registeredFragments).execute();
    }

}
