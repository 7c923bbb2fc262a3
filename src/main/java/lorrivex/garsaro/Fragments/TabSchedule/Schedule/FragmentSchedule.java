/*
 * Shows a week of lessons for the chosen group or teacher: a row of week tabs picks the week, a
 * row of day tabs drives a ViewPager of FragmentDay pages, and an action-bar spinner switches
 * between saved entities. The static fragmentDays array and static selectedWeek are filled in
 * onCreate and then read by setWeek. Week tab clicks, entity changes, deletions and color changes
 * all go through setWeek, which refills every day page. onCreate must therefore run before
 * onCreateView and before any InterfaceSetEntity callback. When no entity is selected, the spinner
 * is hidden and a chooser opens instead.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.CustomControls.TabLayoutCustom;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.FragmentPreference;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.ViewPager.ViewPagerAdapter;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;
import lorrivex.garsaro.Widget.WidgetMyProvider;

import com.github.javiersantos.bottomdialogs.BottomDialog;

import garsaro.BuildConfig;
import garsaro.R;

/**
 * Also serves as the InterfaceSetEntity callback handed to SpinnerAdapterGroups, so deleting a row
 * in the drop-down comes back here.
 */
public class FragmentSchedule extends Fragment implements InterfaceSetEntity{

    public static final String TAG_LESSONS = "lessons";
    public static final String TAG_SELECTED_DAY = "selectedDay";

    public static final String TAG_SELECTED_WEEK = "selectedWeek";

    /**
     * One-based week number, static so it is shared by every instance and readable from other
     * classes; it is -1 until onCreate sets it, and setWeek overwrites it.
     */
    public static int selectedWeek = -1;

    /**
     * One-based day of week; the day tab at index selectedDay-1 is selected when the view is first
     * built.
     */
    private int selectedDay = -1;

    TabLayoutCustom tabLayout_days;
    TabLayoutCustom tabLayout_weeks;
    ViewPager viewPager;

    private View rootView;
    ViewPagerAdapter viewPagerAdapter;

    private final String choose = "Выберите группу";
    private AdapterView.OnItemSelectedListener spinnerListener;
    private SpinnerAdapterGroups spinnerAdapter;

    /**
     * Keeps later onCreateView calls of this instance from opening the group list again when
     * teachers are disabled.
     */
    private boolean isChooseListForGroupShowed = false;

    public FragmentSchedule()
    {

    }

    /**
     * Set by initializeSpinner; setSpinnerVisibility reads it, so the menu must be created first.
     */
    MenuItem itemSpinner;




                   /******************/
                   /**LIFECYCLE EVENTS**/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The array length fixes how many day pages exist; index i holds the page for day i+1.
        fragmentDays = new FragmentDay[BuildConfig.BASE_DAYS_COUNT];

        if(savedInstanceState != null){//if view was destroyed and created once again
            selectedWeek = savedInstanceState.getInt(TAG_SELECTED_WEEK);
            selectedDay = savedInstanceState.getInt(TAG_SELECTED_DAY);

            for(int i = 0; i < fragmentDays.length; i++) {
                // These keys must match the ones written in onSaveInstanceState; for example,
                // index 0 is stored as FragmentDay[0].
                fragmentDays[i] = (FragmentDay) getChildFragmentManager().getFragment(savedInstanceState, "FragmentDay[" + i + "]");
                // A page that was not added when the state was saved is made again.
                if(fragmentDays[i] == null)
                    fragmentDays[i] = FragmentDay.newInstance(i+1);
            }

        }
        else{//if it was started
            selectedWeek = AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);
            selectedDay = AppConstants.getCurrentDayOfWeek();

            for(int i = 0; i < fragmentDays.length; i++)
                fragmentDays[i] = FragmentDay.newInstance(i+1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(TAG_SELECTED_WEEK, selectedWeek);
        outState.putInt(TAG_SELECTED_DAY, selectedDay);


        // putFragment accepts only fragments that are currently in the child manager, so pages
        // that are not added are skipped here and rebuilt by onCreate.
        for(int i = 0; i < fragmentDays.length; i++)
            if(fragmentDays[i].isAdded())
                getChildFragmentManager().putFragment(outState, "FragmentDay[" + i + "]", fragmentDays[i]);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across onCreateView calls, so tabs, listeners and the pager are set up
        // only once per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

            tabLayout_days = rootView.findViewById(R.id.tabLayout_days);
            tabLayout_weeks = rootView.findViewById(R.id.tabLayout_weeks);
            viewPager = rootView.findViewById(R.id.viewPager);
            initializeViewPager();


            tabLayout_weeks.initializeWeeks();
            // Weeks are one-based while tab indexes start at zero, so week 2 selects tab 1.
            tabLayout_weeks.getTabAt(selectedWeek - 1).select();
            tabLayout_weeks.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setWeek(tab.getPosition() + 1);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    setWeek(tab.getPosition() + 1);
                }
            });


            // Day tabs follow the pager's pages; setupWithViewPager runs before refreshDays and
            // getTabAt so that the tabs exist.
            tabLayout_days.setupWithViewPager(viewPager);
            tabLayout_days.refreshDays(selectedWeek);  //set dates in tabs (days of month)
            tabLayout_days.getTabAt(selectedDay-1).select();

        }

        if(ManageEntities.getSelectedEntity() == null)
            showChooseEntity();

        // Toggling the flag makes the host rebuild the options menu even when the flag was already
        // true, so onCreateOptionsMenu runs again for the cached view.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityMain activity;
        if((activity = ((ActivityMain) getActivity())) != null)
            activity.refreshActionBar(((ManageEntities.getSelectedEntity() != null) ? null : choose));

        // Redraws the current-week dot and the day dates, which may have changed while the
        // fragment was paused.
        setFirstWeekIsOdd(AppVariables.getInstance().firstWeekIsOdd);

    }





    /******************/
    /**OTHER METHODS**/


    //initialize and set adapter for viewPager with lessons
    private void initializeViewPager(){
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // Keeps every day page alive, so no page is destroyed when swiping between days that are
        // far apart.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        viewPager.setAdapter(viewPagerAdapter);

    }

    private void initializeSpinnerAdapters(){
        // Built once and reused for every menu rebuild.
        if(spinnerAdapter == null || spinnerListener == null) {
            ActivityMain activity = ((ActivityMain) getActivity());
            // Width in pixels, used as the minimum width of drop-down rows; the activity's first
            // dimension replaces it when an activity is available.
            int widthSpinner = 500; //default if activity == null
            if(activity != null)
                widthSpinner = activity.getWidthAndHeight()[0];

            spinnerAdapter = new SpinnerAdapterGroups(getLayoutInflater().getContext(), R.layout.item_spinner_group, AppVariables.getInstance().savedEntities, widthSpinner, this);
            spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_group);

            spinnerListener = new AdapterView.OnItemSelectedListener() {
                // Last entity handled by this listener, kept between calls to tell a new choice
                // from a repeat.
                Entity selectedEntity;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    //get entity from spinner
                    Entity clickedEntity = spinnerAdapter.getItem(pos);
                    if(clickedEntity == null) return;

                    //if different - load lessons for this entity
                    if(selectedEntity == null || !Entity.isEquals(selectedEntity, clickedEntity)){//if current selected group isn't compared with pushed
                        selectedEntity = clickedEntity;
                        // Passing false marks a user choice, so setEntity also starts an immediate
                        // update check.
                        setEntity(clickedEntity, false);    //and load lessons
                        parent.setSelection(0); //we need to change item after each click to make repeated choice reloading schedule (when we need after some other group to go back and choose first group (condition is false and schedule will not be refreshed))
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
        }

    }

    /**
     * The parameter is one-based, so tab position 0 gives week 1; it shadows the static field,
     * which is why the assignment is class-qualified.
     */
    public void setWeek(int selectedWeek){
        if(tabLayout_days != null)
            tabLayout_days.setDatesInDays(selectedWeek);

        FragmentSchedule.selectedWeek = selectedWeek;

        for(int i = 0; i < fragmentDays.length; i++)
            fragmentDays[i].setLessonsForAdapter();
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_schedule, menu);

        initializeSpinnerAdapters();

        initializeSpinner(menu.findItem(R.id.spinner));
    }

    //set adapter for spinner, which is contained in MenuItem action bar
    private void initializeSpinner(MenuItem menuItem){
        this.itemSpinner = menuItem;

        Spinner spinner = (Spinner) menuItem.getActionView();

        if(ManageEntities.getSelectedEntity() != null) {
            ActivityMain activity = ((ActivityMain)getActivity());

            // The spinner spans the screen width minus 55 dp; for example, if 55 dp converts to
            // 165 px on a 1080 px screen, the spinner is 915 px wide.
            spinner.setLayoutParams(new ActionBar.LayoutParams(activity.getWidthAndHeight()[0] - activity.getPixelsFromDp(55), ViewGroup.LayoutParams.WRAP_CONTENT));

            spinner.setAdapter(spinnerAdapter);

            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(spinnerListener);

            setSpinnerVisibility(true);
        }
        else {
            setSpinnerVisibility(false);
        }
    }

    /**
     * Does nothing without an activity; itemSpinner must already have been set by
     * initializeSpinner.
     */
    private void setSpinnerVisibility(boolean show){

        ActivityMain activity = ((ActivityMain) getActivity());

        if(activity != null) {
            if (show) {
                itemSpinner.setVisible(true);
                activity.refreshActionBar(null);
            } else {
                itemSpinner.setVisible(false);
                activity.refreshActionBar(choose);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            // Settings opens FragmentPreference inside the parent FragmentMenu; without that
            // parent, the method returns false and the item stays unhandled.
            FragmentMenu fragmentMenu = (FragmentMenu) getParentFragment();
            if(fragmentMenu != null) {
                fragmentMenu.pushChildFragment(new FragmentPreference(), true);
                return true;
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setEntity(Entity entity, boolean fromUpdate) {
        ManageEntities.setEntity(entity, fromUpdate);
        if(!fromUpdate) CheckUpdateLessonsJobService.startJobService(getContext(), CheckUpdateLessonsJobService.ACTION_CHECK_LESSON_UPDATES_NOW);

        // The adapter and the pages are touched only while the fragment is attached; the widget is
        // refreshed either way.
        if(isAdded()) {
            spinnerAdapter.notifyDataSetChanged();
            setWeek(selectedWeek);
        }

        WidgetMyProvider.refreshWidget(getActivity());
    }

    //if it is first start of app - show list for choosing TEACHER of STUDENT
    private void showChooseEntity(){
        // With teachers enabled, a dialog that cannot be dismissed asks for a role: the positive
        // button opens the student list (false) and the negative button opens the teacher list
        // (true).
        if(BuildConfig.BASE_TEACHERS_ENABLED) {//если преподы открываются
            new BottomDialog.Builder(getActivity())
                    .setTitle("Выберите расписание")
                    .setContent("Кто вы?")
                    .setPositiveText("Студент")
                    .setNegativeText("Преподаватель")
                    .setCancelable(false)
                    .setPositiveTextColorResource(android.R.color.white)
                    .onPositive(new BottomDialog.ButtonCallback() {
                        @Override
                        public void onClick(BottomDialog dialog) {

                            FragmentPreference.openListFragment(false, (FragmentMenu) getParentFragment());
                        }
                    })
                    .onNegative(new BottomDialog.ButtonCallback() {
                        @Override
                        public void onClick(BottomDialog dialog) {

                            FragmentPreference.openListFragment(true, (FragmentMenu) getParentFragment());
                        }
                    })
                    .show();
        }else{//если преподы закрыты
            // The flag is never reset, so this list opens at most once per instance.
            if(!isChooseListForGroupShowed) {//чтобы он экран не открывался пока выбираешь группу для расписания
                isChooseListForGroupShowed = true;
                FragmentPreference.openListFragment(false, (FragmentMenu) getParentFragment());
            }

        }
    }

    @Override
    public void deleteEntity(Entity clickedEntity) {
        // After removal, a remaining selected entity is reapplied as a user choice, which also
        // starts an update check; with no entity left, the spinner is hidden.
        ManageEntities.deleteEntity(clickedEntity);
        if(ManageEntities.getSelectedEntity() != null)
            setEntity(ManageEntities.getSelectedEntity(), false);
        else
            setSpinnerVisibility(false);

        setWeek(selectedWeek);
    }

    /**
     * Reads parity from AppVariables rather than from the argument, so callers must store the new
     * value there first, as UpdateLessons does.
     */
    @Override
    public void setFirstWeekIsOdd(boolean odd){
        // A restored schedule under another screen has no tabs yet; onResume draws them later.
        if(tabLayout_weeks == null) return;
        //set dot color near number of week
        int numberCurrentWeek = AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);
        // The dot goes on the tab of today's week, regardless of the selected week; for example,
        // week 1 marks tab 0.
        tabLayout_weeks.setDotVisibility(numberCurrentWeek-1);

        //set dates in tabs of days
        tabLayout_days.setDatesInDays(selectedWeek);
    }

    @Override
    public void colorsWasChanged() {
        setWeek(selectedWeek);
    }

    /**
     * Finds the live schedule fragment through the schedule tab's FragmentMenu, using the class
     * simple name as the tag; it returns null if the activity, the parent or the child is missing,
     * or if the parent is not added.
     */
    public static FragmentSchedule getInstance(ActivityMain activity){
        if(activity == null) return null;

        FragmentMenu parent = activity.menuFragments.get(R.id.menu_schedule);
        if(parent != null && parent.isAdded()) //на деле должен быть добавлен
            return (FragmentSchedule) parent.getChildFragmentManager().findFragmentByTag(FragmentSchedule.class.getSimpleName());
        return null;
    }




    /**
     * Static, so it is shared by all instances and replaced whenever onCreate runs.
     */
    public static FragmentDay[] fragmentDays;
}
