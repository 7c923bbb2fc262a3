/*
 * Keeps one bottom-menu tab's own navigation history. Child screens are placed in child_container
 * through the child FragmentManager, while stack records their tags (simple class names) in the
 * same order. pushChildFragment adds an entry to both, and pop removes one from both. The other
 * pop methods go through popChildFragmentManager, which asks for confirmation before leaving the
 * rating screen. The tag stack is saved in the instance state and read back in onCreate, so
 * onCreateView can re-show the top screen or, when the stack is empty, start with the tab's first
 * screen.
 */
package lorrivex.garsaro.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabBookmarks.FragmentBookmarks;
import lorrivex.garsaro.Fragments.TabNotifications.FragmentNotifications;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers.FragmentParentListTeachers;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;
import lorrivex.garsaro.Fragments.TabShuttle.FragmentShuttles;

import java.util.ArrayList;
import java.util.Stack;

import garsaro.R;

public class FragmentMenu extends Fragment {
    /**
     * Tags of child screens, bottom first; the top matches the last entry on the child back stack.
     */
    public Stack<String> stack;
    View rootView;
    private static final String TAG_STACK = "stack";
    private static final String TAG_TAB_ID = "tabId";

    public static FragmentMenu newInstance(int tabId){
        FragmentMenu fragment = new FragmentMenu();
        Bundle args = new Bundle();
        args.putInt(TAG_TAB_ID,tabId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stack = new Stack<>();
        if (savedInstanceState != null){
            ArrayList<String> list = savedInstanceState.getStringArrayList(TAG_STACK);
            stack.addAll(list);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved bottom first, and addAll in onCreate restores the same order, so lastElement is
        // still the top.
        outState.putStringArrayList(TAG_STACK,new ArrayList<>(stack));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab, container, false);
            // An empty stack means a fresh tab: the first screen is added with a back-stack entry,
            // giving a count of 1, which backPressedHandle treats as the root.
            if (stack.size() == 0)
                pushChildFragment(getFirstFragmentForTab(getArguments().getInt(TAG_TAB_ID)),true);
            else{
                // After recreation the top tag names a fragment the child manager already
                // restored, so it is shown again without a new entry.
                String tag = stack.lastElement();
                pushChildFragment(getChildFragmentManager().findFragmentByTag(tag),false);
            }
        }
        return rootView;
    }

    public void pushChildFragment(Fragment nextFragment, boolean isAdd) {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_container, nextFragment,
                            nextFragment.getClass().getSimpleName());
            // Only added screens get a back-stack entry and a tag; re-showing an existing one with
            // false leaves both stacks unchanged so they stay paired.
            if (isAdd) {
                transaction.addToBackStack(nextFragment.getClass().getSimpleName());
                stack.push(nextFragment.getClass().getSimpleName());
            }
            transaction.commit();
        }
    }

    public boolean backPressedHandle(){
        // True unless exactly one entry remains; for example 3 entries give true, and 1 (the tab's
        // first screen) gives false.
        return getChildFragmentManager().getBackStackEntryCount() != 1;
    }

    public void popChildFragmentManager(){
        String tag = stack.lastElement();
        // Leaving the rating screen needs confirmation: only the positive button calls pop, and
        // the negative one closes the dialog with both stacks untouched.
        if (tag.equals(FragmentParentRate.class.getSimpleName())){
            AlertDialog.Builder dialog = new AlertDialog.Builder(rootView.getContext());
            dialog.setTitle("Закончить оценку преподавателя?");
            dialog.setMessage("Все оценки, теги и текст отзыва удалятся");
            dialog.setPositiveButton("Закончить", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pop();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("Продолжить", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
        else
            pop();
    }

    public void pop(){
        // Both stacks lose their top together; popBackStack is queued by the FragmentManager,
        // while the tag stack changes at once.
        getChildFragmentManager().popBackStack();
        stack.pop();
    }

    public void popToFirstFragment(){
        ActivityMain activityMain = (ActivityMain)getActivity();
        if (activityMain != null) {
            activityMain.hideKeyboard();
            if (stack.size() > 1) {
                // Pops size minus one entries so only the first screen remains; for a stack of 4,
                // count is 3 and three pops leave 1.
                for (int i = 0, count = stack.size() - 1; i < count; i++) {
                    popChildFragmentManager();
                    // The rating screen stays until its dialog is answered, so one dialog is shown.
                    if (stack.size() > count - i) break;
                }
            }
        }
    }

    /**
     * Pops from the top until tag is on top, then shows that fragment again by tag without adding
     * an entry.
     */
    public void moveToFragment(String tag){
        // The loop runs at most as many times as there were entries at the start, so it ends even
        // if tag never reaches the top.
        for (int i = 0, count = stack.size(); i < count; i++) {
            String topTag = stack.lastElement();
            if (tag.equals(topTag)) {
                pushChildFragment(getChildFragmentManager().findFragmentByTag(topTag),false);
                break;
            }
            else{
                popChildFragmentManager();
            }
        }
        ActivityMain activityMain = (ActivityMain)getActivity();
        if (activityMain != null)
            activityMain.hideKeyboard();
    }

    public static Fragment getFirstFragmentForTab(int tabId){
        // Maps a menu item id to the root screen of its tab; any other id yields null.
        switch (tabId){
            case R.id.menu_schedule:
                return new FragmentSchedule();
            case R.id.menu_shuttle:
                return new FragmentShuttles();
            case R.id.menu_review:
                return new FragmentParentListTeachers();
            case R.id.menu_bookmarks:
                return new FragmentBookmarks();
            case R.id.menu_notifications:
                return new FragmentNotifications();
        }
        return null;
    }
}
