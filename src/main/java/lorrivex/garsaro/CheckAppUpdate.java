/*
 * Checks once, in the background, whether the app's store page lists a version different from the
 * running one, and if so offers to open the store listing. doInBackground fetches and scans the
 * page. onPostExecute then runs on the main thread, always records the day as checked, and shows
 * the dialog only on a positive result.
 */
package lorrivex.garsaro;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import com.github.javiersantos.bottomdialogs.BottomDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppUpdate extends AsyncTask<Void, Void, Boolean> {
    ActivityMain activityMain;
    String currentVersion, packageName;
    public CheckAppUpdate(ActivityMain activityMain, String currentVersion) {
        this.activityMain = activityMain;
        this.currentVersion = currentVersion;
        // Read once at construction and used both for the page request and for the market link.
        this.packageName = activityMain.getPackageName();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }



    @Override
    protected void onPostExecute(Boolean thereIsNewVersion) {
        super.onPostExecute(thereIsNewVersion);
        // The day is marked as checked even when the request fails or finds nothing; ActivityMain
        // reads this through everyDayIsChecked before starting its daily checks.
        AppVariables.getInstance().everyDaySetChecked(AppConstants.getSimpleDateFormat(AppConstants.TimeTypes.dateFormatDay).format(new Date()));

        if(thereIsNewVersion) {
            showDialog();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HashMap<String, String> requestResult = API.doGetRequest(AppConstants.GOOGLE_PLAY_LINK + packageName);

        if(requestResult != null && requestResult.get("body") != null) {
            String response = requestResult.get("body");
            if(response != null) {
                try {
                    // Matches text such as ">1.2.3</", with exactly one digit in each part;
                    // stripping the markers leaves "1.2.3".
                    Pattern p = Pattern.compile(">\\d\\.\\d\\.\\d</");
                    Matcher m = p.matcher(response);
                    int matcherCount = 0;
                    String s = null;
                    while(m.find()) {
                        s = m.group().replaceAll(">", "").replaceAll("</", "");
                        matcherCount++;
                    }

                    // A result counts only when exactly one match exists; zero or several matches
                    // return false. Any string difference counts as new, so "1.2.3" against
                    // "1.2.4" gives true.
                    if(matcherCount == 1) {
                        if(!currentVersion.equals(s)) {
                            return true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private void showDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(activityMain)
                .setTitle("Обновление")
                .setContent("Доступна новая версия. Обновить?")
                .setPositiveText("Да")
                .setNegativeText("Не сейчас")
                .setPositiveTextColorResource(android.R.color.white)
                .setPositiveBackgroundColor(AppConstants.colorPrimary)
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        activityMain.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    }
                });
        try{
            builder.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
