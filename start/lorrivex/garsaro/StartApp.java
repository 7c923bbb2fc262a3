package lorrivex.garsaro;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import garsaro.R;
import schedulestub.ScheduleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It starts the schedule server stand-in, points the app at
 * it, creates ApplicationSchedule and ActivityMain as the manifest declares them and prints what
 * the first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ScheduleServer server = ScheduleServer.start();
        System.setProperty("garsaro.api", server.address());
        System.setProperty("garsaro.store", server.address());
        // SpotsDialog's endless animation would keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Schedule server stand-in: " + server.address());
        System.out.println("Title: " + activity.toolbar.getTitle());
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (item.isVisible())
                tabs.append(item.isChecked() ? " [" + item.getTitle() + "]" : " " + item.getTitle());
        }
        System.out.println("Tabs:" + tabs);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
