/*
 * Checks the paid home-screen widget: buying it from settings, its views and list rows, the buy
 * button's intent and the day it shows. Purchases come in through buy(), which hands one purchase
 * straight to the billing listener. Helpers play the launcher and the system: placeWidget hosts
 * the widget's views, rows asks the list's RemoteViewsService for its rows, jobPeriod runs the
 * started job services and reads the job's interval, and today shifts the default time zone, which
 * tearDown restores.
 */
package lorrivex.garsaro;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import garsaro.R;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Widget.WidgetMyProvider;
import lorrivex.garsaro.Widget.WidgetMyService;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Default time zone at class load, restored after each test because today() changes it for the
     * whole JVM.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        // Shadow of the app's AppWidgetManager, used to create widgets and get their views.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }


    /** Plays the store: the billing listener hears of a purchase of the widget. */
    private static void buy(int state, boolean acknowledged) {
        // settle() lets the work the listener queues finish before the test reads its results.
        Purchase purchase = new Purchase(AppConstants.APP_PURCHASE_WIDGET, state, "token", acknowledged);
        AppVariables.getInstance().onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase));
        settle();
    }

    /** Runs the started job services as the system would and gives the period of the job. */
    private long jobPeriod() {
        // Each start intent recorded for the app is replayed into a new job service; the first
        // pending job's interval is the period, e.g. 25 minutes once bought and 360 without a
        // purchase.
        for (Intent start : shadowOf(app).getAllStartedServices())
            Robolectric.buildService(CheckUpdateLessonsJobService.class, start).create().startCommand(0, 1);
        return app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getIntervalMillis();
    }

    /** Places a widget as a launcher does: its views live in a host view. */
    private View placeWidget() {
        // createWidget runs the provider for a new id; adding the view to an AppWidgetHostView
        // gives it a host parent, as on a launcher.
        int id = widgets.createWidget(WidgetMyProvider.class, R.layout.widget);
        View view = widgets.getViewFor(id);
        new AppWidgetHostView(app).addView(view);
        return view;
    }

    /** The widget's list rows as the launcher gets them from the list's service. */
    private List<RemoteViews> rows(View widget) {
        ListView list = widget.findViewById(R.id.listViewWidget);
        // The adapter's service intent is read from its private mIntent field; onCreate and
        // onDataSetChanged must run before getCount and getViewAt, as a launcher calls them.
        Intent intent = ReflectionHelpers.getField(list.getAdapter(), "mIntent");
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetMyService.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<RemoteViews> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) rows.add(factory.getViewAt(i));
        return rows;
    }

    private List<String> subjects(View widget) {
        List<String> subjects = new ArrayList<>();
        for (RemoteViews row : rows(widget))
            subjects.add(text(row.apply(app, null), R.id.textView_subject));
        return subjects;
    }

    /** The subjects the server holds for a group on a day of a week. */
    private static List<String> lessons(int group, int week, int day) throws Exception {
        // Finds the group with the given id and keeps, in stored order, the subjects whose week
        // and day match; an unknown group gives an empty list.
        List<String> subjects = new ArrayList<>();
        JSONArray groups = server.data().getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getInt("id") != group) continue;
            JSONArray all = groups.getJSONObject(i).getJSONArray("lessons");
            for (int j = 0; j < all.length(); j++) {
                JSONObject lesson = all.getJSONObject(j);
                if (lesson.getInt("week") == week && lesson.getInt("day") == day)
                    subjects.add(lesson.getString("subject"));
            }
        }
        return subjects;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertMainStarted() {
        // Each call takes one intent off the queue of started activities.
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Moves the default time zone whole days ahead until today is that day of that week. */
    private static void today(int day, int week) {
        // Tries offsets of 0 to 20 whole days, each making local time that many days ahead, and
        // fails if none gives the wanted day and week.
        for (int shift = 0; shift < 21; shift++) {
            TimeZone.setDefault(new SimpleTimeZone(shift * 86400000, "shifted"));
            if (AppConstants.getCurrentDayOfWeek() == day && AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd) == week) return;
        }
        fail("no such day ahead");
    }

    @Test
    public void j17_widgetPurchaseFromSettings() {
        select(101, false);
        ActivityMain activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        settle();
        // withText finds the title; the loop climbs to the first clickable ancestor, the
        // preference row, which takes the click.
        View row = withText(activity.getWindow().getDecorView(), "Виджет расписания").get(0);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        settle();
        Button button = activity.findViewById(R.id.button_buyWidget);
        assertEquals("КУПИТЬ", button.getText().toString());
        assertTrue(shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString().endsWith("widget_video.mp4"));

        // The click alone changes nothing: the label stays and the flag is false until the billing
        // listener hears of a purchase.
        button.performClick();
        settle();
        assertEquals("КУПИТЬ", button.getText().toString());
        assertFalse(AppVariables.getInstance().isWidgetWasPurchased);

        // Clearing broadcasts and started services makes index 0 and the next service the ones the
        // purchase sends.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearStartedServices();
        // An unacknowledged PURCHASED purchase unlocks the widget: success toast, thanks label, no
        // click listener, the stored flag, a widget update broadcast, a restart of the lessons job
        // service and a 25-minute period.
        buy(Purchase.PurchaseState.PURCHASED, false);
        assertEquals("Оплата виджета прошла успешно!", ShadowToast.getTextOfLatestToast());
        assertEquals("Спасибо за покупку!", button.getText().toString());
        assertFalse(button.hasOnClickListeners());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.key_pref_widget_was_purchased), false));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(CheckUpdateLessonsJobService.ACTION_RESTART_SERVICE, shadowOf(app).peekNextStartedService().getAction());
        assertEquals(25 * 60 * 1000L, jobPeriod());
    }

    @Test
    public void j18_homeScreenWidget() throws Exception {
        // The provider receiver must point its widget meta-data at widget_info.
        ComponentName provider = new ComponentName(app, WidgetMyProvider.class);
        assertEquals(R.xml.widget_info, app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        select(101, false);
        launch();
        View widget = placeWidget();
        // Waits until the launch sets firstWeekIsOdd, which the week computed below reads.
        waitFor(() -> AppVariables.getInstance().firstWeekIsOdd);
        // Before purchase the buy panel shows, and its button starts ActivityMain with the
        // buy-click action.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.linearLayout_buyWidget).getVisibility());
        widget.findViewById(R.id.button_buyWidget).performClick();
        Intent buyClick = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetMyProvider.ACTION_BUY_WIDGET_CLICK, buyClick.getAction());
        assertEquals(ActivityMain.class.getName(), buyClick.getComponent().getClassName());

        buy(Purchase.PurchaseState.PURCHASED, false);
        // After purchase the panel hides, the title is column 1 of allDays at day - 1 because days
        // count from 1, and the rows are the server's subjects for group 101 this week and day.
        int day = AppConstants.getCurrentDayOfWeek();
        int week = AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);
        assertEquals(View.GONE, widget.findViewById(R.id.linearLayout_buyWidget).getVisibility());
        assertEquals(AppConstants.allDays[day - 1][1], text(widget, R.id.textView_widgetInfo));
        assertEquals(lessons(101, week, day), subjects(widget));
        widget.findViewById(R.id.textView_widgetInfo).performClick();
        assertMainStarted();
        // The launcher shows a row as an item in the list, and a tap on it goes through the list.
        ListView list = widget.findViewById(R.id.listViewWidget);
        RemoteViews first = rows(widget).get(0);
        // The collection-child flag and the private mParent field make the applied row act as an
        // item of list, so performItemClick goes through the list's item handling.
        first.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View item = first.apply(app, list);
        ReflectionHelpers.setField(item, "mParent", list);
        list.performItemClick(item, 0, 0);
        assertMainStarted();
    }

    @Test
    public void buyButtonOfWidgetOpensPurchaseAtStartAndLater() {
        select(101, false);
        // The buy action opens FragmentWidgetPurchase at start once the looper is moved on 400 ms;
        // back closes it, and newIntent with the same intent opens it again.
        Intent click = new Intent(app, ActivityMain.class).setAction(WidgetMyProvider.ACTION_BUY_WIDGET_CLICK);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, click).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
        assertNotNull(controller.get().findFragmentInStack("FragmentWidgetPurchase"));
        controller.get().onBackPressed();
        settle();
        assertNull(controller.get().findFragmentInStack("FragmentWidgetPurchase"));
        controller.newIntent(click);
        settle();
        assertNotNull(controller.get().findFragmentInStack("FragmentWidgetPurchase"));
    }

    @Test
    public void purchaseRules() {
        select(101, false);
        launch();
        settle();
        // PENDING leaves the widget locked; an acknowledged PURCHASED unlocks it with no toast,
        // unlike the unacknowledged case in the settings test.
        buy(Purchase.PurchaseState.PENDING, false);
        assertFalse(AppVariables.getInstance().isWidgetWasPurchased);
        buy(Purchase.PurchaseState.PURCHASED, true);
        assertTrue(AppVariables.getInstance().isWidgetWasPurchased);
        assertEquals(0, ShadowToast.shownToastCount());
        // On the next start the store holds no purchase, so the widget is locked again.
        shadowOf(app).clearStartedServices();
        launch();
        settle();
        assertFalse(AppVariables.getInstance().isWidgetWasPurchased);
        assertEquals(360 * 60 * 1000L, jobPeriod());
    }

    @Test
    public void widgetDayRules() throws Exception {
        select(102, false);
        launch();
        View widget = placeWidget();
        waitFor(() -> AppVariables.getInstance().firstWeekIsOdd);
        buy(Purchase.PurchaseState.PURCHASED, false);
        // Day 6 of week 2 shows Monday with week 1's day 1 lessons, so the widget looks ahead to
        // next Monday; refreshWidget rebuilds the views for each new today.
        today(6, 2);
        WidgetMyProvider.refreshWidget(app);
        settle();
        assertEquals("Понедельник", text(widget, R.id.textView_widgetInfo));
        assertEquals(lessons(102, 1, 1), subjects(widget));
        // Day 4 of week 1 keeps Thursday but shows the no-lessons text, and a tap on it opens
        // ActivityMain.
        today(4, 1);
        WidgetMyProvider.refreshWidget(app);
        settle();
        assertEquals("Четверг", text(widget, R.id.textView_widgetInfo));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.textView_noLessons).getVisibility());
        widget.findViewById(R.id.textView_noLessons).performClick();
        assertMainStarted();
    }
}
