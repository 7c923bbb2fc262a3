/*
 * Drives the settings screen of the schedule tab under Robolectric and checks what its preferences
 * do elsewhere in the app. Each test resets the harness, selects an entity, launches ActivityMain
 * and opens settings through the options menu. The first test follows the end-time switch back to
 * the Monday list, the rows that open other screens or intents, and the theme change that finishes
 * and recreates the activity. The second fills the message form and checks its toasts and the
 * feedback the test server receives.
 */
package lorrivex.garsaro;

import android.content.Intent;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.TwoStatePreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.FragmentPreference;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import garsaro.R;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * idle() lets the queued fragment work run before findFragmentInStack is asked for the
     * settings fragment.
     */
    private static FragmentPreference openSettings(ActivityMain activity) {
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        return (FragmentPreference) activity.findFragmentInStack("FragmentPreference");
    }

    /**
     * Gives the tag on top of the schedule tab's back stack, which the tests compare with fragment
     * names.
     */
    private static String top(ActivityMain activity) {
        return activity.menuFragments.get(R.id.menu_schedule).stack.peek();
    }

    @Test
    public void settingsChangeEndTimeAndThemeAndOpenTheirRows() {
        select(101, false);
        ActivityMain activity = launch().get();
        // Toggling the end-time switch and pressing back returns to the schedule, whose first
        // Monday row must then match the two-times pattern, e.g. 08:30 - 10:05.
        FragmentPreference settings = openSettings(activity);
        ((TwoStatePreference) settings.findPreference(activity.getString(R.string.key_pref_show_end_time))).performClick();
        activity.onBackPressed();
        idle();
        // fragmentDays is static, so index 0 is read from the class; getView(0, null, ...) builds
        // the first row afresh from the adapter.
        ListView monday = FragmentSchedule.fragmentDays[0].getView().findViewById(R.id.listView);
        String time = ((TextView) monday.getAdapter().getView(0, null, monday).findViewById(R.id.textView_time)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        settings = openSettings(activity);
        // The teacher row pushes FragmentSelectEntity onto the schedule tab's stack with isTeacher
        // set in its arguments.
        settings.findPreference("select_teacher").performClick();
        idle();
        assertEquals("FragmentSelectEntity", top(activity));
        assertTrue(activity.findFragmentInStack("FragmentSelectEntity").getArguments().getBoolean("isTeacher"));
        // Back pops the select screen, so the later clicks act on the settings fragment still held
        // in settings.
        activity.onBackPressed();
        idle();
        // Rate and share start activities rather than fragments, so their intents are read off the
        // shadow's queue of started activities; share goes through a chooser.
        settings.findPreference("rate_app").performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?id=lorrivex.schedule.tpu"));
        settings.findPreference("share_apps").performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // callChangeListener runs the listener as a user pick would, and setValue stores the value
        // only if the listener accepts it. The theme change finishes the activity and starts a new
        // one; building that intent gives the recreated activity, whose theme id and cached
        // primary color must match the green theme.
        ListPreference theme = (ListPreference) settings.findPreference("theme");
        String green = activity.getString(R.string.theme_green);
        if (theme.callChangeListener(green))
            theme.setValue(green);
        assertTrue(activity.isFinishing());
        ActivityMain recreated = Robolectric.buildActivity(ActivityMain.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(R.style.ThemeGreen, AppVariables.getInstance().selectedThemeId);
        assertEquals(recreated.getResources().getColor(R.color.greenPrimary), AppConstants.colorPrimary);
    }

    @Test
    public void messageToAdministratorIsCheckedAndPosted() throws Exception {
        select(101, false);
        ActivityMain activity = launch().get();
        // The message's userId is later compared with this token, so the test waits until it is
        // set.
        waitFor(() -> ApplicationSchedule.firebaseToken != null);
        openSettings(activity).findPreference("send_message").performClick();
        idle();
        View form = activity.findFragmentInStack("FragmentSendMessage").getView();
        EditText text = form.findViewById(R.id.editText_message);
        Spinner subject = form.findViewById(R.id.spinner_subject);
        text.setText("В среду нет пары");
        // With text but no subject, sending only shows the choose-subject toast; with a subject
        // but empty text, it shows the enter-text toast.
        click(form, "Отправить");
        assertEquals("Выберите тему", ShadowToast.getTextOfLatestToast());
        subject.setSelection(1);
        text.setText("");
        click(form, "Отправить");
        assertEquals("Введите текст сообщения", ShadowToast.getTextOfLatestToast());

        // sent counts the feedback the server already holds, so index sent is the entry this
        // message adds.
        int sent = server().feedback().length();
        // Text of only spaces gets past the empty-text check, and the send ends in a toast with
        // the error prefix.
        text.setText("   ");
        click(form, "Отправить");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Ошибка! "));
        // A valid message adds one feedback entry, clears the text and resets the spinner to 0;
        // the entry carries the token as userId and spinner item 1 as its subject.
        text.setText("В среду нет пары");
        click(form, "Отправить");
        waitFor(() -> server().feedback().length() == sent + 1);
        waitFor(() -> text.getText().length() == 0);
        assertEquals(0, subject.getSelectedItemPosition());
        assertEquals(ApplicationSchedule.firebaseToken, server().feedback().getJSONObject(sent).getString("userId"));
        assertEquals("Ошибка в расписании", server().feedback().getJSONObject(sent).getString("subject"));
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Ошибка"));
    }
}
