/*
 * Runs the lesson-update check as a periodic JobScheduler job and also accepts start, restart and
 * check-now commands as a started service. onStartCommand either schedules the job (only if
 * absent, or replacing it) or starts an immediate check, and onStartJob starts one per run. Both
 * paths go through checkUpdateLessons, which keeps at most one UpdateLessons task in the static
 * field. For a job run, that task's jobDone callback reports completion to the scheduler when the
 * task ends or is cancelled.
 */
package lorrivex.garsaro.Services.CheckUpdateLessons;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;

public class CheckUpdateLessonsJobService extends JobService {

    public static final String TAG_FIRST_WEEK_IS_ODD = "TAG_FIRST_WEEK_IS_ODD";

    public static final String ACTION_START_SERVICE = "ACTION_START_SERVICE";
    public static final String ACTION_CHECK_LESSON_UPDATES_NOW = "ACTION_CHECK_LESSON_UPDATES_NOW";
    public static final String ACTION_RESTART_SERVICE = "ACTION_RESTART_SERVICE";
    public static final String ACTION_CHANGES_DETECTED = "ACTION_CHANGES_DETECTED";

    /**
     * Fixed job id derived from a constant string; String.hashCode is stable across runs, so
     * isJobServiceOn can find a job scheduled by an earlier process.
     */
    private static final int JOB_ID = "tpu".hashCode();

    /**
     * Sends an action to onStartCommand; any exception from startService, such as a start refused
     * while the app is in the background, is only logged.
     */
    public static void startJobService(Context context, String action) {
        Intent service = new Intent(context, CheckUpdateLessonsJobService.class);
        service.setAction(action);
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by job runs and immediate checks; starting a new check cancels the previous task.
     */
    private static UpdateLessons updateLessons;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // This runs on the main thread, as does the task's onPostExecute, so the callback assigned
        // below is in place before the task can finish.
        checkUpdateLessons(true, getApplicationContext());
        // With no entity no task runs, so the job is already done.
        if (ManageEntities.getSelectedEntity() == null)
            return false;
        // true tells the system the job is still running in the background task, which finishes
        // the job when it ends or is cancelled.
        updateLessons.jobDone = new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        };
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means the system does not retry this stopped run; later periodic runs are still
        // scheduled.
        return false;
    }

    /**
     * Scheduling with the same JOB_ID replaces any pending job, so calling this again applies the
     * period for the current purchase flag.
     */
    private void runScheduleJob(Context context) {
        AppVariables.initInstance(context);
        ComponentName serviceComponent = new ComponentName(context, CheckUpdateLessonsJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        if (AppVariables.getInstance().isWidgetWasPurchased)
            builder.setPeriodic(25 * 60 * 1000);    // 25 минут
        else
            builder.setPeriodic(360 * 60 * 1000);   // 6 часов
        // Not persisted, so the job does not survive a reboot until ACTION_START_SERVICE schedules
        // it again.
        builder.setPersisted(false);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.schedule(builder.build());
    }

    /**
     * Does nothing without a selected entity; otherwise cancel(true) may interrupt the running
     * request, and that older task's onCancelled then runs its own jobDone.
     */
    public static void checkUpdateLessons(boolean isJob, Context context) {
        AppVariables.initInstance(context);
        Entity entity = ManageEntities.getSelectedEntity();
        if (entity != null) {
            if (updateLessons != null) {
                updateLessons.cancel(true);
            }
            updateLessons = new UpdateLessons(entity, context);
            updateLessons.execute();
        }
    }

    /**
     * True only if a pending job with JOB_ID exists; false also when the scheduler service is
     * unavailable.
     */
    public static boolean isJobServiceOn(Context context) {
        boolean hasBeenScheduled = false;

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() != JOB_ID) continue;
                hasBeenScheduled = true;
                break;
            }

        return hasBeenScheduled;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service; such calls do nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_START_SERVICE)) {
                    if (!isJobServiceOn(getApplicationContext()))
                        runScheduleJob(getApplicationContext());
                } else if (action.equals(ACTION_CHECK_LESSON_UPDATES_NOW)) {
                    checkUpdateLessons(false, getApplicationContext());
                } else if (action.equals(ACTION_RESTART_SERVICE)) {
                    runScheduleJob(getApplicationContext());
                }
            }
        }
        // If the process is killed, the service is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }
}
