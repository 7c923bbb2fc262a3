/*
 * UI tests that drive ActivityMain against the harness's fake server. They cover first start,
 * picking a group, the two-week timetable, lesson details and colours, and the background update
 * job. Each test resets, launches or rotates the activity through harness helpers, and acts on
 * real views. It waits for asynchronous work with waitFor, idle or settle before checking the
 * screen, the selection in ManageEntities and the database. Tests that change server().data() put
 * the old values back, some of them in finally blocks.
 */
package lorrivex.garsaro;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import lorrivex.garsaro.CustomControls.TabLayoutCustom;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Values.AppVariables;

import org.robolectric.shadows.ShadowToast;

import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.FragmentPreference;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.ManageEntities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garsaro.R;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void firstStartOpensScheduleAndAsksForRole() {
        // On first start the schedule tab is selected, the role dialog offers a choice, and the
        // review tab stays hidden.
        ActivityMain activity = launch().get();
        assertEquals(R.id.menu_schedule, ActivityMain.selectedTabId);
        assertNotNull(activity.findFragmentInStack("FragmentSchedule"));
        assertEquals(1, withText(dialogView(), "Выберите расписание").size());
        assertEquals(1, withText(dialogView(), "Преподаватель").size());
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        assertFalse(navigation.getMenu().findItem(R.id.menu_review).isVisible());
    }

    @Test
    public void choosingAGroupDownloadsAndSavesItsSchedule() throws Exception {
        ActivityMain activity = launch().get();
        // Choosing the student role loads the server's three groups into the list.
        click(dialogView(), "Студент");
        waitFor(() -> activity.findViewById(android.R.id.list) != null && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 3);
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> activity.toolbar.getMenu().findItem(R.id.searchView) != null);
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.searchView).getActionView();
        // The filter matches from the start of the name and ignores case. "К9" sits inside "8К91"
        // yet matches nothing, while lowercase "8к9" matches two groups.
        search.setQuery("К9", false);
        waitFor(() -> list.getCount() == 0);
        search.setQuery("8к9", false);
        waitFor(() -> list.getCount() == 2);

        // Changing the second group's id to 999 makes its download fail with 404. The toast shows
        // the code and no entity is selected. The id is then put back to 102 so later requests
        // find the group.
        server().data().getJSONArray("groups").getJSONObject(1).put("id", 999);
        list.performItemClick(null, 1, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Код ошибки: 404"));
        assertNull(ManageEntities.getSelectedEntity());
        server().data().getJSONArray("groups").getJSONObject(1).put("id", 102);

        // Picking 8К91 selects it, saves its lessons to the database, and returns the schedule tab
        // to FragmentSchedule.
        list.performItemClick(null, 0, 0);
        waitFor(() -> ManageEntities.getSelectedEntity() != null);
        Entity entity = ManageEntities.getSelectedEntity();
        assertEquals("8К91", entity.name);
        assertFalse(ApplicationSchedule.dataBase.getLessons(entity).isEmpty());
        waitFor(() -> "FragmentSchedule".equals(activity.menuFragments.get(R.id.menu_schedule).stack.peek()));

        // Moving back to the schedule from four screens deep pops every screen above it.
        FragmentMenu menu = activity.menuFragments.get(R.id.menu_schedule);
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        ((FragmentPreference) activity.findFragmentInStack("FragmentPreference")).findPreference("send_message").performClick();
        // The buy-widget screen is pushed through the static helper, so the stack holds schedule,
        // settings, message screen and widget screen before the move back.
        FragmentPreference.openBuyWidgetFragment(menu);
        idle();
        menu.moveToFragment("FragmentSchedule");
        idle();
        assertEquals(java.util.List.of("FragmentSchedule"), menu.stack);
    }

    /**
     * Index 0 of the server's groups holds id 101 and index 1 holds 102, as the selections below
     * rely on.
     */
    private static JSONArray lessonsOf(int group) throws Exception {
        return server().data().getJSONArray("groups").getJSONObject(group).getJSONArray("lessons");
    }

    /**
     * Gives the number of rows a day list should show, for example every lesson with week 1 and
     * day 2 for Tuesday of week 1.
     */
    private static int count(JSONArray lessons, int week, int day) throws Exception {
        int count = 0;
        for (int i = 0; i < lessons.length(); i++)
            if (lessons.getJSONObject(i).getInt("week") == week && lessons.getJSONObject(i).getInt("day") == day)
                count++;
        return count;
    }

    /**
     * Day runs 1 to 6, while fragmentDays is a static array indexed from 0.
     */
    private static ListView dayList(int day) {
        return FragmentSchedule.fragmentDays[day - 1].getView().findViewById(R.id.listView);
    }

    @Test
    public void timetableShowsBothWeeksByDayAndSwitchesSavedEntities() throws Exception {
        // Both groups are saved. 101 is selected last, so its timetable is the one shown first.
        select(102, false);
        select(101, false);
        // Turned before its first layout, the schedule comes back with all its day pages.
        ActivityMain activity = rotate(Robolectric.buildActivity(ActivityMain.class).setup()).get();
        settle();
        TabLayoutCustom weeks = activity.findViewById(R.id.tabLayout_weeks);
        TabLayoutCustom days = activity.findViewById(R.id.tabLayout_days);
        // Two week tabs and six day tabs, Monday to Saturday. Each day tab also carries its date
        // as dd.MM.
        assertEquals(2, weeks.getTabCount());
        assertEquals(6, days.getTabCount());
        assertTrue(((TextView) days.getTabAt(5).getCustomView().findViewById(R.id.textView_date)).getText().toString().matches("\\d\\d\\.\\d\\d"));
        // For each of the 12 week and day pairs, the list's row count must equal the server's
        // lesson count for group 101.
        for (int week = 1; week <= 2; week++) {
            weeks.getTabAt(week - 1).select();
            idle();
            for (int day = 1; day <= 6; day++)
                assertEquals(count(lessonsOf(0), week, day), dayList(day).getAdapter().getCount());
        }

        Spinner spinner = (Spinner) activity.toolbar.getMenu().findItem(R.id.spinner).getActionView();
        // The toolbar spinner lists both saved groups. Choosing the second switches the selection
        // to 102.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        waitFor(() -> ManageEntities.getSelectedEntity().idEntity == 102);
        // The loop above left week 2 selected, so this compares 102's Monday of week 2.
        assertEquals(count(lessonsOf(1), 2, 1), dayList(1).getAdapter().getCount());
        // The cross on the first dropdown row deletes a saved group. Afterward only one group is
        // stored and 101 is selected.
        spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.imageView_cross).performClick();
        idle();
        assertEquals(101, ManageEntities.getSelectedEntity().idEntity);
        assertTrue(ApplicationSchedule.dataBase.getEntities(false).size() == 1);
    }

    @Test
    public void lessonDetailsShowAndColourIsStored() throws Exception {
        // A lesson without a subject, but with a link, comes first on Monday.
        JSONObject first = lessonsOf(0).getJSONObject(0);
        // The server's data is changed only while select downloads it, and finally restores it.
        // The local copy keeps a first Monday lesson with no subject but with an advertisement,
        // while the server goes back to its normal data.
        first.put("subject", JSONObject.NULL).put("advertisement", new JSONObject().put("url", "https://courses.example/c").put("content", "Курс"));
        try {
            select(101, false);
        } finally {
            first.put("subject", "Высшая математика").put("advertisement", JSONObject.NULL);
        }
        // The advertisement button shows for users who mostly start as students.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.key_pref_starts), "1,1,1,1,1,1,1,1,1,1").commit();
        ActivityMain activity = launch().get();
        ((TabLayoutCustom) activity.findViewById(R.id.tabLayout_weeks)).getTabAt(0).select();
        idle();
        ListView monday = dayList(1);
        // Row 1 of Monday in week 1 is the laboratory lesson. Its fields fill the info screen.
        monday.performItemClick(null, 1, 1);
        idle();
        View info = activity.findFragmentInStack("FragmentLessonInfo").getView();
        assertEquals("Программирование", ((TextView) info.findViewById(R.id.textView_subject)).getText().toString());
        assertEquals("Смирнова Анна Викторовна", ((TextView) info.findViewById(R.id.textView_extra)).getText().toString());
        assertEquals("10 корпус, ауд. 301", ((TextView) info.findViewById(R.id.textView_auditory)).getText().toString());
        assertEquals("Лабораторная работа", ((TextView) info.findViewById(R.id.textView_type)).getText().toString());

        // This lesson has no advertisement of its own, yet the course button opens a fixed course
        // link.
        click(info, "Записаться на курс");
        assertEquals("https://courses.example/java", shadowOf(activity).getNextStartedActivity().getDataString());

        // The colour picker's third swatch is chosen. The colour is stored under the subject name
        // and then drawn as the row's colour line after going back.
        info.findViewById(R.id.linearLayout_color).performClick();
        idle();
        // The picker's grid sits somewhere inside the dialog's decor view, so it is found by a
        // recursive search.
        GridLayout grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int color = ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor();
        grid.getChildAt(2).performClick();
        idle();
        assertEquals(Integer.valueOf(color), ApplicationSchedule.dataBase.getColors().get("Программирование"));
        activity.onBackPressed();
        idle();
        View row = monday.getAdapter().getView(1, null, monday);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_lessonColorLine).getVisibility());
        assertEquals(color, ((ColorDrawable) row.findViewById(R.id.view_lessonColorLine).getBackground()).getColor());

        // For the lesson with no subject, the button carries the advertisement's content and opens
        // its url. Tapping the colour row opens no new dialog, so the latest dialog is still the
        // earlier one.
        monday.performItemClick(null, 0, 0);
        idle();
        info = activity.findFragmentInStack("FragmentLessonInfo").getView();
        click(info, "Курс");
        assertEquals("https://courses.example/c", shadowOf(activity).getNextStartedActivity().getDataString());
        android.app.Dialog colourDialog = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.linearLayout_color).performClick();
        idle();
        assertSame(colourDialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search that returns the first GridLayout found in the view tree, or null if
     * there is none.
     */
    private static GridLayout findGrid(View view) {
        if (view instanceof GridLayout) return (GridLayout) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridLayout grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        return null;
    }

    @Test
    public void updateCheckSavesServerChangesAndRedrawsSchedule() throws Exception {
        // Run before any group is selected, onStartJob returns false.
        assertFalse(Robolectric.buildService(CheckUpdateLessonsJobService.class).create().get().onStartJob(null));
        select(101, false);
        ActivityController<ActivityMain> controller = launch();
        ActivityMain activity = controller.get();
        JSONObject lesson = null;
        // Finds the first lesson in the shown week on Monday, so the changed subject lands in row
        // 0 of the Monday list.
        for (int i = 0; lesson == null; i++)
            if (lessonsOf(0).getJSONObject(i).getInt("week") == FragmentSchedule.selectedWeek && lessonsOf(0).getJSONObject(i).getInt("day") == 1)
                lesson = lessonsOf(0).getJSONObject(i);
        String subject = lesson.getString("subject");
        boolean odd = server().data().getBoolean("firstWeekIsOdd");
        boolean appOdd = AppVariables.getInstance().firstWeekIsOdd;
        try {
            // The server changes a subject and flips week parity. The immediate-check action must
            // then update the visible list, AppVariables and the database.
            lesson.put("subject", "Теория вероятностей");
            server().data().put("firstWeekIsOdd", !appOdd);
            CheckUpdateLessonsJobService service = Robolectric.buildService(CheckUpdateLessonsJobService.class).create().get();
            service.onStartCommand(new Intent(CheckUpdateLessonsJobService.ACTION_CHECK_LESSON_UPDATES_NOW), 0, 1);
            ListView monday = dayList(1);
            waitFor(() -> "Теория вероятностей".equals(((lorrivex.garsaro.Models.Lesson) monday.getAdapter().getItem(0)).subject));
            assertEquals(!appOdd, AppVariables.getInstance().firstWeekIsOdd);
            assertEquals("Теория вероятностей", ApplicationSchedule.dataBase.getLessons(ManageEntities.getSelectedEntity()).stream()
                    .filter(l -> l.week == FragmentSchedule.selectedWeek && l.day == 1).findFirst().get().subject);

            // A scheduled run returns true, makes exactly one request for group 101, and then
            // reports the job finished.
            int checks = server().requestCount("groups/101");
            assertTrue(service.onStartJob(null));
            waitFor(() -> server().requestCount("groups/101") == checks + 1);
            waitFor(() -> shadowOf(service).getIsJobFinished());
            // ACTION_START_SERVICE registers a periodic job every 360 minutes, which is 360 × 60 ×
            // 1000 = 21,600,000 ms.
            service.onStartCommand(new Intent(CheckUpdateLessonsJobService.ACTION_START_SERVICE), 0, 2);
            assertEquals(360 * 60 * 1000, ((android.app.job.JobScheduler) activity.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getIntervalMillis());
        } finally {
            // The server's subject and parity are restored even if a check above fails, so the
            // next test sees the original data.
            lesson.put("subject", subject);
            server().data().put("firstWeekIsOdd", odd);
        }

        // A change that reaches a restored schedule under the settings is drawn when it shows.
        shadowOf(activity).clickMenuItem(R.id.settings);
        settle();
        // Rotating while settings are open restores the activity with the schedule hidden beneath
        // them.
        ActivityMain restored = rotate(controller).get();
        settle();
        // The broadcast arrives while the schedule is not showing. After going back, the schedule
        // must be on top of the stack again.
        restored.sendBroadcast(new Intent(CheckUpdateLessonsJobService.ACTION_CHANGES_DETECTED).addCategory(Intent.CATEGORY_DEFAULT));
        settle();
        restored.onBackPressed();
        settle();
        assertEquals("FragmentSchedule", restored.menuFragments.get(R.id.menu_schedule).stack.peek());
    }
}
