/*
 * Shows the list of teachers for the reviews tab, with a header that holds a horizontal carousel
 * of recent reviews and a row of sorting chips above the teachers. The parent fragment must pass
 * in both lists through the setters before the view is created, because onCreateView builds
 * TeacherAdapter from the teacher list and initializeHeaderView reads the review list. The toolbar
 * search passes its text to the adapter's filter and hides the header while search is open. Chip
 * taps come back to onClick, which asks the adapter to re-sort. Tapping a teacher or a recent
 * review goes through openFragmentReview, which pushes a review screen onto the reviews tab's
 * FragmentMenu.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.AdapterLastReviews;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.InterfaceOpenReviewTeacher;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListLastReviews.FragmentParentListLastReviews;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Review.FragmentParentReview;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import garsaro.R;

public class FragmentListTeachers extends Fragment implements View.OnClickListener, InterfaceOpenReviewTeacher {

    private View rootView;
    private ListView listView;
    TeacherAdapter adapter;
    ArrayList<Teacher> arrayList_teachers;
    ArrayList<Review> arrayList_lastReviews;
    private SearchView searchView;
    /**
     * Kept across menu rebuilds so onCreateOptionsMenu can reopen the search with the same query.
     * It starts empty, so at first no search is restored.
     */
    private String searchText = "";
    private Chip[] sorting_chips;
    /**
     * View ID of the selected sorting chip. It stays 0 until a chip is tapped, and resource IDs
     * are never 0, so no chip starts out selected.
     */
    private int selectedChipSorting;
    /**
     * The header inflated by initializeHeaderView. Opening search removes it from the list and
     * closing search adds it back.
     */
    private View sortingView;
    private static final String TAG_TEACHERS = "teachers";

    public static FragmentListTeachers newInstance() {

        FragmentListTeachers fragment = new FragmentListTeachers();

        // The opening is logged once for each instance created here, not each time the view is
        // shown.
        FirebaseAnalytics.getInstance(AppVariables.getInstance().activityMain).logEvent("rating_open", null);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setArrayList_lastReviews(ArrayList<Review> arrayList) {
        arrayList_lastReviews = arrayList;
    }

    public void setArrayList_teachers(ArrayList<Teacher> arrayList) {
        arrayList_teachers = arrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built once and kept in rootView. When the fragment comes back from the back
        // stack, the same list, header and adapter are reused rather than rebuilt.
        if (rootView == null && savedInstanceState == null) {
            rootView = inflater.inflate(R.layout.fragment_list_view_only, container, false);
            listView = rootView.findViewById(R.id.listView);

            adapter = new TeacherAdapter(inflater, arrayList_teachers);

            listView.setHeaderDividersEnabled(false);
            // The header must exist before addHeaderView is called, and ListView then counts it as
            // row 0.
            initializeHeaderView();
            listView.addHeaderView(sortingView);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Click positions include header rows. With the sorting header shown, position
                    // 1 is adapter item 0; while search is open the header is removed, the count
                    // is 0 and positions match the adapter directly.
                    Teacher clicked_item = adapter.getItem(position - listView.getHeaderViewsCount());
                    openFragmentReviewTeacher(clicked_item, -1);

                }
            });

            // Showing the list marks reviews as seen: the count on the main activity and the
            // stored count are both reset to 0 and the check time is recorded. This happens only
            // on the first build of the view.
            AppVariables.getInstance().activityMain.setNewReviewsCount(0);
            AppVariables.getInstance().setNewReviewsCount(0);
            AppVariables.getInstance().setLastCheckReviewDate();

        }
        return rootView;
    }


    /**
     * Static, so it needs only the activity. With a null activity nothing happens, and if the
     * reviews tab has no FragmentMenu only the analytics event is logged.
     */
    public static void openFragmentReview(ActivityMain activityMain, Teacher teacher, int reviewID) {

        if (activityMain != null) {

            // The review screen is pushed as a child of the reviews tab's menu fragment, so it
            // stacks inside that tab.
            FragmentMenu fragmentMenu = activityMain.menuFragments.get(R.id.menu_review);

            if (fragmentMenu != null) {

                FragmentParentReview fragmentParentReview = FragmentParentReview.newInstance(teacher, reviewID);
                fragmentMenu.pushChildFragment(fragmentParentReview, true);

            }

            Bundle bundle = new Bundle();
            bundle.putInt("teacherId", teacher.id);
            bundle.putString("name", teacher.name);
            FirebaseAnalytics.getInstance(activityMain).logEvent("rating_reviews_open", null);

        }
    }

    @Override
    public void openFragmentReviewTeacher(Teacher teacher, int reviewID) {
        // The cast assumes the host is ActivityMain. A detached fragment passes null, and
        // openFragmentReview then does nothing.
        openFragmentReview((ActivityMain)getActivity(), teacher, reviewID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the flag to false and then true makes the support library invalidate the options
        // menu, so onCreateOptionsMenu runs again on each resume even when the flag was already
        // true.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search menu is inflated fresh on each rebuild, so the listeners below are attached
        // to a new SearchView every time.
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.searchView);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Поиск преподавателей");

        // Expanding the search removes the sorting header so only matching teachers show; the
        // close listener restores the title and the header.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain activityMain = (ActivityMain) getActivity();
                if (activityMain != null) {
                    activityMain.refreshActionBar(null);
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                }
                listView.removeHeaderView(sortingView);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                ActivityMain activityMain = (ActivityMain) getActivity();
                if (activityMain != null)
                    activityMain.refreshActionBar(getString(R.string.fragment_reviews_full));

                // Re-adding puts the header back at the top, so click positions shift by one
                // again. Returning false lets SearchView clear and collapse itself as usual.
                listView.addHeaderView(sortingView);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchText = s;
                // Every change of text, including clearing it, filters the full list again; the
                // filter delivers its result asynchronously.
                adapter.getFilter().filter(s);
                return true;
            }
        });

        // When the menu is rebuilt with a non-empty query, the search is expanded and the query is
        // put back without submitting. Setting the query fires onQueryTextChange, which filters
        // again.
        if (!searchText.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchText, false);
        }

    }

    private void initializeHeaderView() {

        // The ListView is passed as parent only for layout params; attachToRoot is false because
        // addHeaderView attaches the view.
        sortingView = getLayoutInflater().inflate(R.layout.header_list_teachers_review, listView, false);

        //LAST REVIEWS

        RecyclerView recyclerView_lastReviews = sortingView.findViewById(R.id.recyclerView_lastReviews);
        RelativeLayout relativelayout_viewMore = sortingView.findViewById(R.id.relativeLayout_viewMore);

        // arrayList_lastReviews must already be set here. An empty list hides both the carousel
        // and the view-more row.
        if (arrayList_lastReviews.size() != 0) {

            // The adapter gets this fragment as InterfaceOpenReviewTeacher, so a tap on a recent
            // review arrives at openFragmentReviewTeacher.
            AdapterLastReviews recyclerViewAdapter = new AdapterLastReviews(arrayList_lastReviews, true, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView_lastReviews.setLayoutManager(layoutManager);
            recyclerView_lastReviews.setAdapter(recyclerViewAdapter);

            relativelayout_viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain activityMain = (ActivityMain) getActivity();
                    if (activityMain != null) {

                        FragmentMenu fragmentMenu = activityMain.menuFragments.get(R.id.menu_review);
                        if (fragmentMenu != null) {
                            // The full list of recent reviews opens as another child screen of the
                            // reviews tab.
                            FragmentParentListLastReviews fragmentParentListLastReviews = new FragmentParentListLastReviews();
                            fragmentMenu.pushChildFragment(fragmentParentListLastReviews, true);
                        }
                    }
                }
            });

        } else {
            recyclerView_lastReviews.setVisibility(View.GONE);
            relativelayout_viewMore.setVisibility(View.GONE);
        }

        //SORTING

        LinearLayout linearLayout_sortingChips = sortingView.findViewById(R.id.linearLayout_sorting_chips);
        int itemsCount = linearLayout_sortingChips.getChildCount();
        sorting_chips = new Chip[itemsCount];

        // Every child of the chip row is cast to Chip, so the layout must hold only chips. Each
        // chip is wired to this fragment's onClick and marked selected if its ID matches the saved
        // choice.
        for (int i = 0; i < linearLayout_sortingChips.getChildCount(); i++) {
            Chip child = (Chip) linearLayout_sortingChips.getChildAt(i);
            child.setOnClickListener(this);
            child.setSelected(selectedChipSorting == child.getId());

            // In the black theme each chip gets the dark chip colour and the primary text colour
            // in place of the layout defaults.
            if (AppVariables.getInstance().selectedThemeName.equals(getString(R.string.theme_black))) {

                child.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(
                        linearLayout_sortingChips.getContext(), R.color.blackChipCloudColor)));

                child.setTextColor(AppConstants.textColorPrimary);

            }

            sorting_chips[i] = child;

        }
    }

    @Override
    public void onClick(View view) {

        Chip selectedChip = (Chip) view;
        // Tapping the chip that is already selected does nothing, so the list is not sorted again.
        if (selectedChipSorting != selectedChip.getId()) {

            selectedChipSorting = selectedChip.getId();

            // Afterwards exactly one chip is selected: the one that was tapped.
            for (Chip chip : sorting_chips) {

                if (chip.getId() != selectedChip.getId())
                    chip.setSelected(false);
                else chip.setSelected(true);
            }

            // Sorts the adapter by the chip's view ID. TeacherAdapter handles two of these IDs and
            // leaves the order unchanged for any other.
            adapter.sortBy(selectedChip.getId());

        }
    }
}
