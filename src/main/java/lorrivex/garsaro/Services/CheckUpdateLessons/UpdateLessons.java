/*
 * Background task that fetches the selected entity's schedule through its Update superclass and
 * saves whatever changed. A changed first-week parity or a differing entity is stored, then the
 * widget is refreshed and a broadcast tells MyBroadcastReceiver what changed; null in either value
 * means unchanged. jobDone runs after success, failure or cancellation, so a scheduled job is
 * reported finished either way.
 */
package lorrivex.garsaro.Services.CheckUpdateLessons;

import android.content.Context;
import android.content.Intent;

import lorrivex.garsaro.Fragments.TabSchedule.Updates.Update;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;
import lorrivex.garsaro.Widget.WidgetMyProvider;

import java.util.HashMap;

class UpdateLessons extends Update {

    Context context;
    /**
     * Set by the scheduled job; runs when this task ends or is cancelled.
     */
    Runnable jobDone;

    UpdateLessons(Entity entity, Context context) {
        super(entity);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // AppVariables must be initialised before the request is built and before onPostExecute
        // reads it.
        AppVariables.initInstance(context);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        if (API.checkHashMapSuccesful(hashMap)) {
            Entity newEntity = getEntityFromJson(hashMap.get("body"));
            // Проверяем, изменилась ли чётность первой недели
            Boolean newFirstWeekIsOdd = getFirstWeekIsOdd(hashMap.get("body"));
            // An unchanged value is replaced by null so that null means no change in the checks
            // below and in the broadcast.
            if (newFirstWeekIsOdd != AppVariables.getInstance().firstWeekIsOdd)
                AppVariables.getInstance().setFirstWeekIsOdd(newFirstWeekIsOdd);
            else
                newFirstWeekIsOdd = null;
            // Получение нового расписания
            if (newEntity != null && !Entity.isEquals(newEntity, entity))
                ManageEntities.setEntity(newEntity, true);
            else
                newEntity = null;
            // Example: the same parity and an equal entity leave both null, so neither the widget
            // nor the activity is touched.
            if (newFirstWeekIsOdd != null || newEntity != null) {
                // Обновление виджета чтобы он имел актуальные данные
                if (context != null)
                    WidgetMyProvider.refreshWidget(context);
                // Уведомление главной активиты если она есть
                sendInfoToActivity(newEntity, newFirstWeekIsOdd);
            }
        }
        // Runs whether or not the response succeeded, so the job is reported finished even after a
        // failed request.
        if (jobDone != null)
            jobDone.run();
    }

    @Override
    protected void onCancelled(HashMap<String, String> hashMap) {
        super.onCancelled(hashMap);
        if (jobDone != null)
            jobDone.run();
    }

    private void sendInfoToActivity(Entity newEntity, Boolean firstWeekIsOdd) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(CheckUpdateLessonsJobService.ACTION_CHANGES_DETECTED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Null extras are allowed; the receiver reads a null entity as no schedule change and
            // falls back to the stored parity.
            intent.putExtra(Entity.class.getSimpleName(), newEntity);
            intent.putExtra(CheckUpdateLessonsJobService.TAG_FIRST_WEEK_IS_ODD, firstWeekIsOdd);
            context.sendBroadcast(intent);
        }
    }
}
