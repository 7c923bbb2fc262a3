/*
 * Checks the bottom navigation tabs of ActivityMain: notifications with error, retry and empty
 * states, bookmark notes, the shuttle map and the back stack each tab keeps. Notification tests
 * point the API property at a local address with nothing behind it to force the connection error,
 * and restore the test server's address in finally so later steps and tests reach it. recreate
 * saves state and rebuilds the activity, optionally resetting the harness as if the process had
 * died, to check that tab state and downloads survive.
 */
package lorrivex.garsaro;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lorrivex.garsaro.Values.AppVariables;

import garsaro.R;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Switches tab through the navigation view as a tap would, then idles so the fragment change
     * has run.
     */
    private static void openTab(ActivityMain activity, int tabId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(tabId);
        idle();
    }

    /**
     * Root of the activity window, searched by withText and click for visible strings.
     */
    private static View screen(ActivityMain activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void notificationsShowErrorThenMessagesOnRetry() {
        select(101, false);
        // With the API on a local port nothing answers, the notifications download fails and the
        // no-connection text appears.
        System.setProperty("garsaro.api", "http://127.0.0.1:9");
        ActivityMain activity = launch().get();
        try {
            openTab(activity, R.id.menu_notifications);
            waitFor(() -> !withText(screen(activity), "Нет подключения к интернету").isEmpty());
        } finally {
            System.setProperty("garsaro.api", server().address());
        }
        // With the address restored, retry loads three messages: a banner image in the first, a
        // link button in the second, and in the third a reply quoting the user's message with its
        // link button gone.
        click(screen(activity), "Повторить");
        waitFor(() -> activity.findViewById(android.R.id.list) != null && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 3);
        ListView list = activity.findViewById(android.R.id.list);
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_banner));
        assertEquals("Перейти по ссылке", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.button_openLink)).getText().toString());
        View quoted = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) quoted.findViewById(R.id.textView_content)).getText().toString().startsWith("Ваше сообщение: Когда появится"));
        assertEquals(View.GONE, quoted.findViewById(R.id.button_openLink).getVisibility());
    }

    /** Saves the state, ends the activity (and the process, with its statics) and restores it. */
    private static ActivityController<ActivityMain> recreate(ActivityController<ActivityMain> controller, boolean process) throws Exception {
        // saveInstanceState fills state before teardown, and the bundle goes to setup of a fresh
        // controller; settle() then runs the work the restored fragments start.
        android.os.Bundle state = new android.os.Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        if (process) reset();
        controller = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup(state);
        settle();
        return controller;
    }

    @Test
    public void notificationsComeBackAfterRecreation() throws Exception {
        select(101, false);
        System.setProperty("garsaro.api", "http://127.0.0.1:9");
        ActivityController<ActivityMain> controller = launch();
        try {
            ActivityMain first = controller.get();
            // The first activity shows the error; switching to schedule before recreation means
            // the notifications tab is opened only in the new activity.
            openTab(first, R.id.menu_notifications);
            waitFor(() -> !withText(screen(first), "Нет подключения к интернету").isEmpty());
            openTab(first, R.id.menu_schedule);
            // Opened while the new activity's download runs, the tab gets its result.
            controller = recreate(controller, false);
            ActivityMain rotated = controller.get();
            openTab(rotated, R.id.menu_notifications);
            waitFor(() -> !withText(screen(rotated), "Нет подключения к интернету").isEmpty());
        } finally {
            System.setProperty("garsaro.api", server().address());
        }
        // The error screen restored in a new process retries, and a rotation while loading keeps the result.
        controller = recreate(controller, true);
        click(screen(controller.get()), "Повторить");
        ActivityMain activity = recreate(controller, false).get();
        waitFor(() -> activity.findViewById(android.R.id.list) != null && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 3);
    }

    @Test
    public void notificationsOfAGroupWithoutMessagesSayNone() {
        // Group 103 has no messages, so the tab shows the no-notifications text instead of a list.
        select(103, false);
        ActivityMain activity = launch().get();
        openTab(activity, R.id.menu_notifications);
        waitFor(() -> !withText(screen(activity), "Уведомлений нет").isEmpty());
    }

    @Test
    public void newMessagesShakeTheTabUntilItIsOpened() {
        select(101, false);
        ActivityMain activity = launch().get();
        // New messages start an animation on the tab's item; opening the tab clears it and stores
        // 6 as the last notification id.
        waitFor(() -> activity.getBottomNavigationViewById(R.id.menu_notifications).getAnimation() != null);
        openTab(activity, R.id.menu_notifications);
        assertNull(activity.getBottomNavigationViewById(R.id.menu_notifications).getAnimation());
        assertEquals(Integer.valueOf(6), AppVariables.getInstance().lastNotificationId);
    }

    @Test
    public void notificationsWithoutEntityShowTheError() {
        // Without select() no group or teacher is chosen, so the tab shows that error at once,
        // with no wait.
        ActivityMain activity = launch().get();
        openTab(activity, R.id.menu_notifications);
        assertFalse(withText(screen(activity), "Не выбрана группа/преподаватель").isEmpty());
    }

    @Test
    public void notesAreAddedEditedAndDeleted() {
        ActivityMain activity = launch().get();
        openTab(activity, R.id.menu_bookmarks);
        ListView list = activity.findViewById(R.id.listView);
        // The second add holds only spaces and is dropped, leaving one note in both the list
        // adapter and the database.
        activity.findViewById(R.id.floatingActionButton_addBookmark).performClick();
        idle();
        ((EditText) dialogView().findViewById(R.id.editText_addBookmark)).setText("Купить тетрадь");
        click(dialogView(), "OK");
        activity.findViewById(R.id.floatingActionButton_addBookmark).performClick();
        idle();
        ((EditText) dialogView().findViewById(R.id.editText_addBookmark)).setText("   ");
        click(dialogView(), "OK");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Купить тетрадь", ApplicationSchedule.dataBase.getBookmarks().get(0).bookmark);

        // A tap on a row opens the same dialog filled with the note; saving edits that note in
        // place rather than adding a second.
        list.performItemClick(null, 0, 0);
        idle();
        EditText text = dialogView().findViewById(R.id.editText_addBookmark);
        assertEquals("Купить тетрадь", text.getText().toString());
        text.setText("Купить две тетради");
        click(dialogView(), "Сохранить");
        assertEquals("Купить две тетради", ApplicationSchedule.dataBase.getBookmarks().get(0).bookmark);
        assertEquals(1, ApplicationSchedule.dataBase.getBookmarks().size());

        // Delete in the row's dialog empties both the list and the database.
        list.performItemClick(null, 0, 0);
        idle();
        click(dialogView(), "Удалить");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ApplicationSchedule.dataBase.getBookmarks().isEmpty());
    }

    @Test
    public void shuttleMapLoads() {
        ActivityMain activity = launch().get();
        // Opening the shuttle tab makes its WebView load the map page.
        openTab(activity, R.id.menu_shuttle);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://shuttlemap.example/map/?from=apps", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksTabStacksHistoryThenScheduleThenCloses() {
        // Settings on the schedule tab, then bookmarks, shuttle and bookmarks again: reopening
        // bookmarks keeps one entry for it, so back later walks bookmarks, shuttle, schedule.
        select(101, false);
        ActivityController<ActivityMain> controller = launch();
        ActivityMain activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        openTab(activity, R.id.menu_bookmarks);
        openTab(activity, R.id.menu_shuttle);
        openTab(activity, R.id.menu_bookmarks);

        // Rotation: the state is saved, the activity destroyed and made again from that state.
        activity = rotate(controller).get();
        settle();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        // The selected tab survives rotation.
        assertEquals(R.id.menu_bookmarks, navigation.getSelectedItemId());

        // Back leaves bookmarks for shuttle, then shuttle for schedule, where settings is still on
        // top of that tab's stack; reselecting schedule pops it down to FragmentSchedule.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.menu_shuttle, navigation.getSelectedItemId());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.menu_schedule, navigation.getSelectedItemId());
        assertEquals("FragmentPreference", activity.menuFragments.get(R.id.menu_schedule).stack.peek());
        navigation.setSelectedItemId(R.id.menu_schedule);
        settle();
        assertEquals("FragmentSchedule", activity.menuFragments.get(R.id.menu_schedule).stack.peek());

        // Reselecting the reviews tab four screens deep returns to its first screen.
        ActivityMain shown = activity;
        openTab(activity, R.id.menu_review);
        waitFor(() -> shown.findViewById(R.id.relativeLayout_viewMore) != null);
        // View-more, the last review and a criteria value each push a screen above the list,
        // giving four on the stack.
        activity.findViewById(R.id.relativeLayout_viewMore).performClick();
        waitFor(() -> shown.findViewById(R.id.cardView_lastReview) != null);
        activity.findViewById(R.id.cardView_lastReview).performClick();
        waitFor(() -> shown.findViewById(R.id.include_item_criteria_for_reviews) != null);
        activity.findViewById(R.id.include_item_criteria_for_reviews).findViewById(R.id.textView_value).performClick();
        idle();
        assertEquals(4, activity.menuFragments.get(R.id.menu_review).stack.size());
        navigation.setSelectedItemId(R.id.menu_review);
        idle();
        assertEquals(java.util.List.of("FragmentParentListTeachers"), activity.menuFragments.get(R.id.menu_review).stack);
        // From the first reviews screen back goes straight to schedule, as it does from shuttle;
        // back on the schedule's first screen finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.menu_schedule, navigation.getSelectedItemId());
        openTab(activity, R.id.menu_shuttle);
        activity.onBackPressed();
        idle();
        assertEquals(R.id.menu_schedule, navigation.getSelectedItemId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
