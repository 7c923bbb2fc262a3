package lorrivex.garsaro;

import android.support.design.widget.BottomNavigationView;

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
}
