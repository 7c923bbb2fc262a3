package lorrivex.garsaro;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorrivex.garsaro.Fragments.TabSchedule.Updates.Update;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;
import schedulestub.ScheduleServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: one schedule server stand-in per run, the app's singletons
 * made anew for each test's Application, and waiting on the app's background work.
 */
public class AppHarness {
    public static ScheduleServer server;

    public static ScheduleServer server() {
        if (server == null) {
            server = ScheduleServer.start();
            System.setProperty("garsaro.api", server.address());
            System.setProperty("garsaro.store", server.address());
        }
        return server;
    }

    /**
     * Robolectric makes a new Application per test but keeps static fields, so the singleton is
     * made again on this test's context.
     */
    public static void reset() throws Exception {
        server();
        ShadowChoreographer.setPaused(true);
        Field field = AppVariables.class.getDeclaredField("appVariables");
        field.setAccessible(true);
        field.set(null, null);
        ApplicationSchedule.firebaseToken = null;
        AppVariables.initInstance(RuntimeEnvironment.getApplication());
        // The daily update and new-reviews checks are left to the tests that are about them.
        AppVariables.getInstance().everyDaySetChecked(AppConstants.getDate(AppConstants.TimeTypes.dateFormatDay));
    }

    /**
     * Saves a group or teacher as the app does after a download, through its own parser.
     */
    public static Entity select(int id, boolean isTeacher) {
        Update update = new Update(new Entity(id, null, null, null, isTeacher));
        HashMap<String, String> response = API.doGetRequest(update.getEntityUrl());
        Entity entity = update.getEntityFromJson(response.get("body"));
        ManageEntities.setEntity(entity, true);
        return entity;
    }

    /**
     * Rotation: the state is saved, the activity destroyed and made again from that state.
     */
    public static ActivityController<ActivityMain> rotate(ActivityController<ActivityMain> controller) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity(ActivityMain.class).setup(state);
    }

    public static ActivityController<ActivityMain> launch() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        settle();
        return controller;
    }

    /**
     * With the choreographer paused, frames (and the traversals that hold back posted work) run
     * only as the clock moves, so each step moves it by a frame or so.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Lets the frames after a start or a tap run out, as they do before the user's next tap.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++)
            idle();
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /**
     * The shown views under root whose text is exactly this.
     */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text, found);
    }

    public static void click(View root, String text) {
        List<TextView> found = withText(root, text);
        if (found.isEmpty()) fail("no view shows " + text);
        found.get(0).performClick();
        idle();
    }
}
