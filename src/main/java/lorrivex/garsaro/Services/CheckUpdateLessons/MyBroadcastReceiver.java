/*
 * Receives the ACTION_CHANGES_DETECTED broadcast sent by UpdateLessons and applies it to the
 * schedule fragment of the given activity, doing nothing when that fragment is absent.
 */
package lorrivex.garsaro.Services.CheckUpdateLessons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.AppVariables;

// получает намеренья, если обнаружатся изменения в расписании
public class MyBroadcastReceiver extends BroadcastReceiver {

    ActivityMain activityMain;

    public MyBroadcastReceiver(ActivityMain activityMain) {
        this.activityMain = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Entity entity = (Entity) intent.getSerializableExtra(Entity.class.getSimpleName());
        FragmentSchedule fragmentSchedule = FragmentSchedule.getInstance(activityMain);
        if (fragmentSchedule != null) {
            // A null entity means only the week parity changed, so the shown schedule is kept.
            if (entity != null)
                fragmentSchedule.setEntity(entity, true);
            // When the sender passed a null parity, meaning unchanged, the stored AppVariables
            // value is used as the default.
            boolean firstWeekIsOdd = intent.getBooleanExtra(CheckUpdateLessonsJobService.TAG_FIRST_WEEK_IS_ODD, AppVariables.getInstance().firstWeekIsOdd);
            fragmentSchedule.setFirstWeekIsOdd(firstWeekIsOdd);
        }
    }
}
