/*
 * Supplies the rows of the widget's lesson list. onDataSetChanged reloads the lessons of the
 * selected entity for the current day and week into arrayList_lessons, and getCount and getViewAt
 * read that list to build one row per lesson. The list is the only state the callbacks share;
 * onCreate creates it, and the framework calls onCreate before the data and view callbacks. On
 * Saturday, if nothing is scheduled, it loads Monday of the other week instead.
 */
package lorrivex.garsaro.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentDay;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;

import java.util.ArrayList;

import garsaro.R;

public class WidgetMyFactory implements RemoteViewsService.RemoteViewsFactory {
    Context context;
    int widgetID;
    ArrayList<Lesson> arrayList_lessons;

    WidgetMyFactory(Context context, Intent intent) {
        this.context = context;
        // Taken from the adapter intent built by the provider's setList; if the extra is absent it
        // falls back to INVALID_APPWIDGET_ID.
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        arrayList_lessons = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        // Initialised first so that the getInstance() calls below read state built from this
        // context.
        AppVariables.initInstance(context);

        int curDay = AppConstants.getCurrentDayOfWeek();
        int curWeek = AppConstants.getCurrentWeek(AppVariables.getInstance().firstWeekIsOdd);

        // Cleared before the null check, so with no selected entity the list shows no rows rather
        // than the previous day's lessons.
        arrayList_lessons.clear();

        Entity selectedEntity = ManageEntities.getSelectedEntity();
        if (selectedEntity == null)
            return;

        ArrayList<Lesson> lessons = FragmentDay.getLessonsForDay(selectedEntity.lessons, curWeek, curDay);

        if (curDay == 6) {
            // no lessons on Saturday: show Monday of the next week
            if (lessons != null && lessons.size() == 0)
                lessons = FragmentDay.getLessonsForDay(selectedEntity.lessons, 3 - curWeek, 1);
        }

        if (lessons != null)
            arrayList_lessons = lessons;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return arrayList_lessons.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        // Guards against the framework asking for a row past the list's end; that position gets
        // the bare row layout.
        if (position < getCount()) {
            rv.setTextViewText(R.id.textView_subject, arrayList_lessons.get(position).subject);
            rv.setTextViewText(R.id.textView_teacher, arrayList_lessons.get(position).extra);
            rv.setTextViewText(R.id.textView_time, arrayList_lessons.get(position).start);
            rv.setTextViewText(R.id.textView_type, arrayList_lessons.get(position).type);
            rv.setTextViewText(R.id.textView_auditory, arrayList_lessons.get(position).auditory);

            Intent fillInIntent = new Intent();
            // The fill-in is merged into the template PendingIntent that setClicks puts on
            // listViewWidget, so tapping a row opens ActivityMain.
            fillInIntent.putExtra(WidgetMyProvider.ACTION_LIST_CLICK, position);
            rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its ID, which is what hasStableIds promises.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
