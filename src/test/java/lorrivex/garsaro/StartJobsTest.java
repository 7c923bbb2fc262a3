/*
 * Checks what ActivityMain does at start: the daily checks for new reviews and for a different
 * store version, and how the push token becomes the user id sent with feedback. Setting the
 * every-day mark to an old day before a launch makes that start count as the first of a new day.
 * Request counts read from the test server show how often each check reached it.
 */
package lorrivex.garsaro;

import android.provider.Settings;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Services.MessagingService;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import garsaro.R;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static String today() {
        return AppConstants.getDate(AppConstants.TimeTypes.dateFormatDay);
    }

    @Test
    public void newReviewsSinceLastCheckBadgeTheTabUntilTheListOpens() {
        select(101, false);
        // An old checked day makes this start run the daily checks, and the last-check time set
        // here decides which reviews count as new; the server data gives five.
        AppVariables.getInstance().everyDaySetChecked("2000-01-01");
        AppVariables.getInstance().lastCheckReviewDate = "2024-10-01T12:00:00";
        ActivityMain activity = launch().get();
        BottomNavigationItemView reviews = activity.findViewById(R.id.menu_review);
        waitFor(() -> reviews.findViewById(R.id.badge_text_view) != null);
        assertEquals("5", ((TextView) reviews.findViewById(R.id.badge_text_view)).getText().toString());
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.menu_review);
        // Opening the reviews tab removes the badge view and zeroes the counter.
        waitFor(() -> reviews.findViewById(R.id.badge_text_view) == null);
        assertEquals(0, AppVariables.getInstance().newReviewsCount);

        // A later day's start in the same process asks only for reviews since the list was opened.
        AppVariables.getInstance().everyDaySetChecked("2000-01-01");
        // checks holds the count before the second launch so the wait can see its new request;
        // idle() then lets the answer be applied before the counter is read.
        int checks = server().requestCount("rating/reviews/count");
        launch();
        waitFor(() -> server().requestCount("rating/reviews/count") > checks);
        idle();
        assertEquals(0, AppVariables.getInstance().newReviewsCount);
    }

    @Test
    public void differentStoreVersionPromptsUpdateOncePerDay() throws Exception {
        select(101, false);
        AppVariables.getInstance().everyDaySetChecked("2000-01-01");
        int checks = server().requestCount("details");
        launch();
        // idleFor moves the main looper's clock on 3.5 s so delayed start-up work runs; the day is
        // marked checked once the check finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        waitFor(() -> AppVariables.getInstance().everyDayIsChecked());
        // The store version in the server data differs from the app's, so a dialog with the update
        // title shows, after exactly one details request.
        assertFalse(withText(dialogView(), "Обновление").isEmpty());
        assertEquals(checks + 1, server().requestCount("details"));

        // A second activity the same day, even after 4 s, sends no further details request, as the
        // day is already marked checked.
        Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(checks + 1, server().requestCount("details"));
    }

    @Test
    public void sameStoreVersionGivesNoPrompt() throws Exception {
        select(101, false);
        AppVariables.getInstance().everyDaySetChecked("2000-01-01");
        // Saves the stored store version and puts the app's own version in its place; the finally
        // block restores it so later tests see the server data unchanged.
        String store = server().data().getJSONObject("store").getString("lorrivex.schedule.tpu");
        server().data().getJSONObject("store").put("lorrivex.schedule.tpu", AppVariables.getInstance().versionName);
        try {
            launch();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            waitFor(() -> AppVariables.getInstance().everyDayIsChecked());
            // Matching versions leave no dialog once the daily check is done.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server().data().getJSONObject("store").put("lorrivex.schedule.tpu", store);
        }
    }

    @Test
    public void pushTokenBecomesTheUserIdAndFallsBackToAndroidId() throws Exception {
        // The launch obtains a token first; onNewToken from the messaging service replaces it, and
        // feedback sent next carries that token as userId, read from the server's last entry.
        launch();
        waitFor(() -> ApplicationSchedule.firebaseToken != null);
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", ApplicationSchedule.firebaseToken);
        API.sendFeedback(null, "Другое", "Проверка");
        assertEquals("token-1", server().feedback().getJSONObject(server().feedback().length() - 1).getString("userId"));

        // With an empty token, onTokenSucces builds the id from ANDROID_ID in upper case, so
        // abc123 gives an id starting ABC123|.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        AppVariables.getInstance().onTokenSucces("");
        assertTrue(ApplicationSchedule.firebaseToken.startsWith("ABC123|"));
    }
}
