package lorrivex.garsaro;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowToast;

import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.ManageEntities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garsaro.R;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void firstStartOpensScheduleAndAsksForRole() {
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
        click(dialogView(), "Студент");
        waitFor(() -> activity.findViewById(android.R.id.list) != null && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 3);
        ListView list = activity.findViewById(android.R.id.list);
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.searchView).getActionView();
        search.setQuery("8к9", false);
        waitFor(() -> list.getCount() == 2);

        server().data().getJSONArray("groups").getJSONObject(1).put("id", 999);
        list.performItemClick(null, 1, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Код ошибки: 404"));
        assertNull(ManageEntities.getSelectedEntity());
        server().data().getJSONArray("groups").getJSONObject(1).put("id", 102);

        list.performItemClick(null, 0, 0);
        waitFor(() -> ManageEntities.getSelectedEntity() != null);
        Entity entity = ManageEntities.getSelectedEntity();
        assertEquals("8К91", entity.name);
        assertFalse(ApplicationSchedule.dataBase.getLessons(entity).isEmpty());
        waitFor(() -> "FragmentSchedule".equals(activity.menuFragments.get(R.id.menu_schedule).stack.peek()));
    }
}
