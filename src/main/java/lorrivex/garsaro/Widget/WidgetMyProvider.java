/*
 * Draws the home-screen schedule widget and handles its broadcasts. updateWidget either shows a
 * purchase button or, once the widget is bought, a day title and either a no-lessons label or a
 * list whose rows come from WidgetMyService through setList; it then tells the list to reload its
 * data. refreshWidget lets other code force a redraw of every instance, and onReceive starts a
 * lessons check on ordinary updates and opens the main screen on list-click broadcasts.
 */
package lorrivex.garsaro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentDay;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;

import java.util.ArrayList;

import garsaro.R;

public class WidgetMyProvider extends AppWidgetProvider {

    // страничка покупки виджета была открыта из этого виджета
    public static final String ACTION_BUY_WIDGET_CLICK = "ACTION_BUY_WIDGET_CLICK";
    /**
     * Used as the extra key in row fill-in intents and matched as an action in onReceive.
     */
    static final String ACTION_LIST_CLICK = "ACTION_LIST_CLICK";
    /**
     * Set only by refreshWidget; marks a forced redraw so onReceive does not start a lessons
     * check.
     */
    static final String TAG_EXTRA_REFRESH_WIDGET = "TAG_EXTRA_REFRESH_WIDGET";

    public static void refreshWidget(final Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WidgetMyProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(TAG_EXTRA_REFRESH_WIDGET, true);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this widget is listed, so one call refreshes them all.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMyProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns ACTION_APPWIDGET_UPDATE into the onUpdate call that redraws the
        // widgets; the checks below only add side work.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            Log.d("UpdateSchedule", "WIDGET_PROVEDER onReceive()");
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                boolean isForceUpdate = intent.getBooleanExtra(TAG_EXTRA_REFRESH_WIDGET, false);
                // A scheduled update with no running job service triggers a one-off lessons check;
                // refreshes sent by refreshWidget skip it.
                if (!CheckUpdateLessonsJobService.isJobServiceOn(context) && !isForceUpdate)
                    CheckUpdateLessonsJobService.checkUpdateLessons(false, context);
            } else if (action.equals(ACTION_LIST_CLICK)) {
                Intent intent_final = new Intent(context, ActivityMain.class);
                // A receiver context has no activity task, so NEW_TASK is needed to start the
                // activity.
                intent_final.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_final);
            }
        }
    }

    private void setClicks(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.textView_noLessons, getStartActivityMainIntent(context));
        views.setOnClickPendingIntent(R.id.frameLayout_widget, getStartActivityMainIntent(context));
        views.setOnClickPendingIntent(R.id.textView_widgetInfo, getStartActivityMainIntent(context));
        // The template is what row fill-in intents from WidgetMyFactory are merged into.
        views.setPendingIntentTemplate(R.id.listViewWidget, getStartActivityMainIntent(context));
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetID) {
        // Initialised first so the getInstance() reads below see state built from this context.
        AppVariables.initInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        int curDay = AppConstants.getCurrentDayOfWeek();
        if (AppVariables.getInstance().isWidgetWasPurchased) {
            views.setViewVisibility(R.id.linearLayout_buyWidget, View.GONE);
            int curWeek = AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);
            Entity selectedEntity = ManageEntities.getSelectedEntity();
            ArrayList<Lesson> currentLessons = null;
            if (selectedEntity != null)
                currentLessons = FragmentDay.getLessonsForDay(selectedEntity.lessons, curWeek, curDay);

            // currentLessons is non-null only when selectedEntity is non-null, so selectedEntity
            // can be dereferenced in this branch.
            if (curDay == 6) {
                // суббота
                if (currentLessons != null && currentLessons.size() == 0) {
                    // смотрим пары на понедельник следующей недели
                    int tempWeek = 3 - curWeek;
                    currentLessons = FragmentDay.getLessonsForDay(selectedEntity.lessons, tempWeek, 1);
                    // Switching curDay to 1 makes the title below name Monday, matching the
                    // lessons shown.
                    curDay = 1;
                }
            }
            // curDay is 1-based, hence the -1; for Saturday (6) this reads row 5.
            views.setTextViewText(R.id.textView_widgetInfo, AppConstants.allDays[curDay-1][1]);
            // The list is used for every other case, including when there is no selected entity or
            // no lesson list; the factory then shows whatever it loads.
            if (selectedEntity != null && currentLessons != null && currentLessons.size() == 0) {
                // пар нет: показать пустой день
                views.setViewVisibility(R.id.textView_noLessons, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.textView_noLessons, View.GONE);
                setList(views, context, widgetID);
            }

            setClicks(context, views);
        } else {
            views.setViewVisibility(R.id.linearLayout_buyWidget, View.VISIBLE);
            Intent intentActivityMain = new Intent(context, ActivityMain.class);
            intentActivityMain.setAction(ACTION_BUY_WIDGET_CLICK);

            // Request code 123 keeps this PendingIntent apart from the request-code-0 ones made by
            // getStartActivityMainIntent.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 123, intentActivityMain, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.button_buyWidget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(widgetID, views);
        // Makes the list's factory run onDataSetChanged again, so rows follow the same day rules
        // computed here.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.listViewWidget);
    }

    /**
     * Request code 0 and the same target make every call yield an equivalent PendingIntent, so all
     * four click targets in setClicks share one.
     */
    public static PendingIntent getStartActivityMainIntent(Context context) {
        final Intent intent = new Intent(context, ActivityMain.class);
        return PendingIntent.getActivity(context,
                0, intent, 0);
    }

    void setList(RemoteViews rv, Context context, int widgetID) {
        Intent intent = new Intent(context, WidgetMyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // data makes the intent distinct for each widget
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.listViewWidget, intent);
    }

}
