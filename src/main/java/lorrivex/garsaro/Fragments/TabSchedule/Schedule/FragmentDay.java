/*
 * Page showing one weekday's lessons for the selected entity, filtered by the week chosen in
 * FragmentSchedule. The day comes from the arguments set in newInstance or from saved state.
 * onCreateView builds the list and adapter, then setLessonsForAdapter refills the shared list from
 * ManageEntities. Tapping a row pushes a FragmentLessonInfo for that lesson onto the FragmentMenu
 * two parents up.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Values.ManageEntities;

import java.util.ArrayList;

import garsaro.R;

public class FragmentDay extends Fragment {
    
    private View rootView;
    private ArrayList<Lesson> lessonsForAdapter;
    private LessonAdapter lessonAdapter;
    /**
     * Day number matched against Lesson.day; set once in onCreate and saved with the state.
     */
    private int day;
    
    private static final String TAG_DAY = "day";
    private static final String TAG_WEEK = "week";
    private final String TAG_ALL_LESSONS = "allLessons";
    ListView listView;
    
    static FragmentDay newInstance(int day) {
        FragmentDay fragmentDay = new FragmentDay();
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_DAY, day);
        fragmentDay.setArguments(arguments);
        return fragmentDay;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance must come from newInstance, since getArguments is read here without a
        // null check.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            this.day = arguments.getInt(TAG_DAY);
        } else {
            day = savedInstanceState.getInt(TAG_DAY);
        }
        lessonsForAdapter = new ArrayList<>();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lessons", lessonsForAdapter);
        outState.putInt(TAG_DAY, day);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps rootView and the adapter while its activity lives, so the
        // block below inflates once per activity; after a configuration change the new activity
        // gets its own views and adapter, and the old ones are let go.
        setRetainInstance(true);
        if (rootView == null || rootView.getContext() != inflater.getContext()) {
            rootView = inflater.inflate(R.layout.fragment_day, container, false);
            listView = rootView.findViewById(R.id.listView);
            listView.setEmptyView(rootView.findViewById(R.id.textView_noLessons));
            initializeAdapter();
            listView.setAdapter(lessonAdapter);
            // Assumes this page sits inside a FragmentSchedule whose own parent is a FragmentMenu;
            // the tapped position indexes the adapter to pick the lesson.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ((FragmentMenu) ((FragmentSchedule) getParentFragment()).getParentFragment()).pushChildFragment(FragmentLessonInfo.newInstance(lessonAdapter.getItem(i)), true);
                }
            });
            setLessonsForAdapter();
        }
        return rootView;
    }
    
    /**
     * Runs only when the view is inflated, for the first activity or a new one, so the adapter is
     * made each time with that activity's inflater.
     */
    private void initializeAdapter() {
        lessonAdapter = new LessonAdapter(lessonsForAdapter, getLayoutInflater());
    }
    
    /**
     * The list is cleared and refilled in place, keeping the same object that was handed to
     * LessonAdapter, and notifyDataSetChanged then redraws it. With no selected entity the list
     * stays empty and the list view shows its empty view. lessonAdapter must already exist, so
     * this works only after onCreateView has run.
     */
    public void setLessonsForAdapter() {
        if (lessonsForAdapter == null) {
            lessonsForAdapter = new ArrayList<>();
        }
        lessonsForAdapter.clear();
        Entity selectedEntity = ManageEntities.getSelectedEntity();
        
        if (selectedEntity != null) {
            lessonsForAdapter.addAll(getLessonsForDay(selectedEntity.lessons, FragmentSchedule.selectedWeek, day));
        }
        lessonAdapter.notifyDataSetChanged();
    }
    
    /**
     * Keeps, in their original order, the lessons whose day and week both match; a null list gives
     * an empty result. For example, given lessons (day 2, week 1), (day 2, week 2) and (day 3,
     * week 1), a call with week 1 and day 2 keeps only the first.
     */
    public static ArrayList<Lesson> getLessonsForDay(ArrayList<Lesson> lessons, int selectedWeek, int day) {
        ArrayList<Lesson> lessonArrayList = new ArrayList<>();
        if (lessons != null) {
            for (Lesson lesson : lessons) {
                if (lesson.day == day && lesson.week == selectedWeek) {
                    lessonArrayList.add(lesson);
                }
            }
        }
        return lessonArrayList;
    }
    
}
